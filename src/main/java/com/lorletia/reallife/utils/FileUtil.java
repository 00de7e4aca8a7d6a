/*
 * Empties a folder recursively and copies files through commons-io.
 */
package com.lorletia.reallife.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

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
		// listFiles returns null when the path is missing or is not a directory, and then nothing
		// is deleted.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are emptied first because File.delete does not remove a non-empty
				// directory; the delete results are not checked.
				deleteLastFromFloder(file.getPath());
			}
			file.delete();
		}
	}

	/**
	 * 复制文件
	 */
	public static void copyFile(File source, File target) throws IOException {
		// commons-io copies the contents and throws IOException on failure.
		FileUtils.copyFile(source, target);
	}
}
