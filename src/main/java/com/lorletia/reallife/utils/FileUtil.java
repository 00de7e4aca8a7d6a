package com.lorletia.reallife.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具
 */
public class FileUtil {

	/**
	 * 删除文件夹中的所有内容(保留文件夹本身)
	 */
	public static void deleteLastFromFloder(String folder) {
		File dir = new File(folder);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteLastFromFloder(file.getPath());
			}
			file.delete();
		}
	}

	/**
	 * 复制文件
	 */
	public static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
