/*
 * Writes each listed file into one zip archive under its bare file name. The stream is closed in
 * finally, and any failure is reported as false.
 */
package com.dz.financing.utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class CompressUtils {

	/**
	 * 把多个文件压缩到zipPath，成功返回true
	 */
	public static boolean zip(String[] files, String zipPath) {
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
			try {
				for (String path : files) {
					File file = new File(path);
					// Only the name is kept, so two paths with the same file name collide;
					// ZipOutputStream then throws and the method returns false.
					zos.putNextEntry(new ZipEntry(file.getName()));
					FileUtils.copyFile(file, zos);
					zos.closeEntry();
				}
			} finally {
				zos.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
