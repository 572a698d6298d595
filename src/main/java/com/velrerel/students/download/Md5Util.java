/*
 * Computes a file's MD5 as lowercase hex. computeFileMd5 first checks that the file can be opened,
 * then digestFile hashes it in 4096-byte chunks and toHex writes each byte as two hex digits. A
 * missing or unreadable file, a read error or an empty file all give null.
 */
package com.velrerel.students.download;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

@SuppressLint("DefaultLocale") public class Md5Util {

	public static String computeFileMd5(String filePath) {
		File file = new File(filePath);

		InputStream inputStream = null;

		try {
			// Opened and closed at once only to confirm the file is readable before hashing.
			inputStream = new FileInputStream(file);
			inputStream.close();
		} catch (Exception e) {
			System.out.println("error");
			return null;
		}

		// Null here means an empty file or an exception during hashing.
		byte[] digest = digestFile(filePath);

		if (digest == null) {
			System.out.println("error");
			return null;
		}

		return toHex(digest);
	}

	/**
	 * 二进制转换为16进制，但字节不足两个长度时，会在前面补零，例如一个字节被转换为2个字符的时候，假设值为1，那么正常情况下会输出
	 * ‘1’，但实际上，还是会输出'01'。
	 * @param bytes
	 * @return
	 */
	private static String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// & 0xFF reads the byte as unsigned: -1 becomes 255, "ff"; 10 becomes "a" and is
			// padded to "0a".
			if (Integer.toHexString(bytes[i] & 0xFF).length() == 1) {
				hex.append("0").append(Integer.toHexString(bytes[i] & 0xFF));
			} else {
				hex.append(Integer.toHexString(bytes[i] & 0xFF));
			}
		}
		return hex.toString();
	}

	public static byte[] digestFile(String filePath) {
		byte[] digest = null;
		int bytesRead = 0;
		boolean readFailed = false;

		byte[] buffer = new byte[4096];// 设置缓存
		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(filePath);// 创建一个字节输入流

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");// 获取MD5算法类，如果没有就抛出异常NoSuchAlgorithmException
			
			// 读取文件流，空文件视为读取失败
			bytesRead = inputStream.read(buffer);
			// Only a first read returning more than zero bytes leads to a digest; the loop then
			// feeds each chunk until read returns -1.
			if (bytesRead > 0) {
				for (; bytesRead > 0; bytesRead = inputStream.read(buffer)) {
					messageDigest.update(buffer, 0, bytesRead);
				}
			} else {
				readFailed = true;
			}

			if (!readFailed) {
				digest = messageDigest.digest();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeStream(inputStream);
		}

		return digest;
	}

}
