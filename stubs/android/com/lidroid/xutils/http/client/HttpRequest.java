// Stand-in for xUtils 2's HttpRequest, only for its nested HttpMethod enum;
// the real library is not served by Maven Central.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
