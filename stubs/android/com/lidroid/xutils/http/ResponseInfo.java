// Stand-in for xUtils 2's ResponseInfo: carries the reply body (String) or the saved File;
// the real library is not served by Maven Central.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
