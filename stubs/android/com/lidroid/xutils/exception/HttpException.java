// Stand-in for xUtils 2's HttpException: the error handed to RequestCallBack.onFailure;
// the real library is not served by Maven Central.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
