/*
 * Static file helpers. copyDatabase copies a bundled asset into a directory once, fileExists
 * checks a path, and saveBitmap writes a full-quality JPEG and creates missing parent directories.
 * I/O errors are printed and swallowed, so saveBitmap's return value is the only failure signal a
 * caller gets.
 */
package com.velrerel.students.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与图片工具类
 */
public class BitmapUtils {

	/**
	 * 将assets中的数据库拷贝到指定目录，已存在则不拷贝
	 * @param context 上下文
	 * @param dirPath 目标目录
	 * @param fileName 数据库文件名
	 */
	public static void copyDatabase(Context context, String dirPath, String fileName) {
		File dir = new File(dirPath);
		File dbFile = new File(dir, fileName);
		// Any existing file with that name is kept as is, so repeated calls copy the asset only
		// once.
		if (dbFile.exists()) {
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getAssets().open(fileName);
			os = new FileOutputStream(dbFile);
			byte[] buffer = new byte[8192];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Each stream is closed only if it was opened. A failed close is ignored.
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 判断文件是否存在
	 * @param path 文件路径
	 * @return
	 */
	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 保存图片到指定路径
	 * @param bitmap 图片
	 * @param path 保存路径
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality 100 keeps the most detail. compress's own false result is passed back to the
			// caller.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
