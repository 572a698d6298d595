// Stand-in for xUtils 2's HttpUtils: a small working HTTP client over HttpURLConnection; the real
// library is not served by Maven Central. Each request runs on its own background thread; the callback's
// onStart, onSuccess and onFailure are posted to the main looper. POST sends the body parameters
// form-encoded (UTF-8), or multipart/form-data when one of them is a File. A non-2xx status or an
// IOException reaches onFailure. download() GETs into a file, resuming with a Range header when
// autoResume is set and the file exists (autoRename is ignored: the file keeps the name given).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
	}

	/**
	 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this stub
	 * returns nothing, so a request cannot be stopped once it has started.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		start(callBack, new Request<T>() {
			@SuppressWarnings("unchecked")
			public T run() throws Exception {
				HttpURLConnection conn = open(url);
				conn.setRequestMethod(method.name());
				if (method == HttpRequest.HttpMethod.POST && params != null)
					writeBody(conn, params);
				return (T) new String(readAll(check(conn)), "UTF-8");
			}
		});
	}

	/**
	 * xUtils 2 reports download progress through RequestCallBack.onLoading and returns an
	 * HttpHandler. This stub calls no progress method and returns nothing.
	 */
	public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		start(callBack, new Request<File>() {
			public File run() throws Exception {
				File file = new File(target);
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				HttpURLConnection conn = open(url);
				boolean resume = autoResume && file.exists() && file.length() > 0;
				if (resume)
					conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
				if (resume && conn.getResponseCode() == 416)
					return file; // 已下载完整
				InputStream in = check(conn);
				OutputStream out = new FileOutputStream(file, resume && conn.getResponseCode() == 206);
				try {
					copy(in, out);
				} finally {
					out.close();
					in.close();
				}
				return file;
			}
		});
	}

	private interface Request<T> {
		T run() throws Exception;
	}

	private <T> void start(final RequestCallBack<T> callBack, final Request<T> request) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					final T result = request.run();
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (final Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** 非2xx状态抛出HttpException，否则返回响应体 */
	private static InputStream check(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300)
			throw new HttpException(code + " " + conn.getResponseMessage());
		return conn.getInputStream();
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		boolean multipart = false;
		for (Object value : params.values)
			if (value instanceof File)
				multipart = true;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (multipart) {
			String boundary = "----xutils" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (int i = 0; i < params.names.size(); i++) {
				Object value = params.values.get(i);
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.names.get(i) + "\"";
				if (value instanceof File) {
					head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
					body.write(head.getBytes("UTF-8"));
					InputStream in = new FileInputStream((File) value);
					try {
						copy(in, body);
					} finally {
						in.close();
					}
				} else {
					body.write((head + "\r\n\r\n" + value).getBytes("UTF-8"));
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.names.size(); i++) {
				if (i > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(params.names.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) params.values.get(i), "UTF-8"));
			}
			body.write(sb.toString().getBytes("UTF-8"));
		}
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		try {
			body.writeTo(out);
		} finally {
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}
}
