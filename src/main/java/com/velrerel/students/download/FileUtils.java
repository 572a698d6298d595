/*
 * Download helpers: reading a remote file's size from its Content-Length, deleting .apk files in a
 * directory, and closing a stream while ignoring errors.
 */
package com.velrerel.students.download;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载相关的文件工具类
 */
public class FileUtils {

	/**
	 * 获取网络文件的大小
	 * @param path 文件地址
	 * @return 文件字节数
	 * @throws IOException
	 */
	public static long getFileSize(String path) throws IOException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		try {
			// getContentLength returns -1 when the length is unknown or above Integer.MAX_VALUE,
			// and that value is widened to long as it is.
			return conn.getContentLength();
		} finally {
			// finally disconnects even when reading the header throws.
			conn.disconnect();
		}
	}

	/**
	 * 删除目录中旧的安装包
	 * @param dir 下载目录
	 */
	public static void clearDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read, and then nothing
		// is deleted.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only regular files whose names end in .apk are deleted, and subdirectories are left
			// alone.
			if (file.isFile() && file.getName().endsWith(".apk")) {
				file.delete();
			}
		}
	}

	/**
	 * 关闭流
	 * @param stream
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				// An IOException from close is discarded, so this call never throws it.
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
