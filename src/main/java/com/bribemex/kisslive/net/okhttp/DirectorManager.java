/*
 * Static helpers that make folders and files on disk and pick where the HTTP cache lives.
 * createDir and createFile make the parent folders of a path. getCommonHttpCacheDir builds an
 * HTTP_CACHE folder under the path that getDiskCachePath chooses, using the context held by
 * NetConfig.
 */
package com.bribemex.kisslive.net.okhttp;

import android.content.Context;
import android.os.Environment;

import com.bribemex.kisslive.net.util.NetConfig;

import java.io.File;
import java.io.IOException;

public class DirectorManager {

	/**
	 * Resolved once, when the class loads, from the external storage root.
	 */
	public static String mSdRootPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/" + "Yuebaobao/";

	/**
	 * 创建目录
	 */
	public static boolean createDir(File f) {

		if (!f.exists()) {
			String path = null;
			try {
				path = f.getCanonicalPath();

				// Only the parent of f is created, never f itself; e.g. /a/b/c leads to mkdirs on
				// /a/b.
				if (path.lastIndexOf(File.separator) >= 0) {
					String dirPath = path.substring(0,
							path.lastIndexOf(File.separator));
					File dir = new File(dirPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}

		}

		return true;

	}

	public static boolean createFile(File f) {

		try {
			if (!f.exists()) {
				String path = f.getCanonicalPath();

				if (path.lastIndexOf(File.separator) >= 0) {
					String dirPath = path.substring(0,
							path.lastIndexOf(File.separator));
					File dir = new File(dirPath);
					if (!dir.exists()) {
						dir.mkdirs(); // 创建文件夹
					}
				}

				f.createNewFile();
				return true;
			} else {
				// False means the file already existed; the catch below also gives false on any
				// exception.
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 获取普通Http缓存目录
	 *
	 */
	public static File getCommonHttpCacheDir() {
		File dir = new File(getDiskCachePath(NetConfig.getContext()), "HTTP_CACHE");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getDiskCachePath(Context context) {
		// Uses the external cache directory when storage is mounted or not removable, and falls
		// back to the internal cache when getExternalCacheDir returns null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			if (context.getExternalCacheDir() != null) {
				return context.getExternalCacheDir().getPath();
			} else {
				return context.getCacheDir().getPath();
			}
		} else {
			return context.getCacheDir().getPath();
		}
	}
}
