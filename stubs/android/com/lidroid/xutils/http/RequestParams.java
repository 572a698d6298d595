// Stand-in for xUtils 2's RequestParams: the body parameters of a request, text or File
// (a File makes HttpUtils send multipart); the real library is not served by Maven Central.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** 按加入顺序保存的参数，值为String或File */
	public final List<String> names = new ArrayList<String>();
	public final List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value == null ? "" : value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}
}
