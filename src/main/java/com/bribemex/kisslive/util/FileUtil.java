/*
 * Static helpers for files under the app's external files directory: building cache and asset
 * paths, creating, copying, deleting, sizing and hashing files, and parsing names and extensions.
 * The writers (log, string, device ID, action records) run on an RxJava background scheduler and
 * drop their errors. Action records are appended to one file with "||" between them; once it
 * passes 2048 bytes, writeAction2File reads and deletes it through readActionFromFile and uploads
 * the parsed entries. Both action methods lock on the actionRecordFile string so that appends and
 * the read-and-delete do not overlap.
 */
package com.bribemex.kisslive.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.req.ReqBehavior;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import io.reactivex.functions.Consumer;

public class FileUtil
{
	private static final boolean debugMode = false;

	public static final String mSdRootPath;

	public static final String actionRecordFile;

	private static boolean haveFile = false;

	static {
		// Runs on first use of the class, so AppApplication.mContext must already be set by then;
		// every path below is built from this root.
		mSdRootPath = AppApplication.mContext.getExternalFilesDir(null).getAbsolutePath();
		// Also serves as the lock object for readActionFromFile and writeAction2File; because it
		// is one static final instance, both methods share the same monitor.
		actionRecordFile = mSdRootPath + "/sflog/ac";
	}

	/**
	 * Reports ready only when both files exist in the beauty directory and each is non-empty; a
	 * zero-length file counts as missing.
	 */
	public static boolean checkBeautyFile() {
		String beautyPath = getAppBeautyFile();
		File algoFile = new File(beautyPath, "face_beautification.mp3");
		File modelFile = new File(beautyPath, "v3.mp3");
		return algoFile.exists() && algoFile.length() > 0 && modelFile.exists() && modelFile.length() > 0;
	}

	public static boolean checkFileExist(String path) {
		File file = new File(path);
		if (file.exists() && file.length() > 0) return true;
		return false;
	}

	/**
	 * Returns false when the folder already exists, so a false result does not mean the folder is
	 * absent.
	 */
	public static boolean confirmFolderExist(String outpath) {
		File folder = new File(outpath);
		if (folder.exists()) return false;
		return folder.mkdirs();
	}

	/**
	 * Creates missing parent directories and the target, then overwrites it in 8 KB chunks; any
	 * exception, including a missing src, yields false.
	 */
	public static boolean copyFile(File src, File target) {
		try {
			// 实例化文件目录
			if (!target.exists())
			{
				String name = target.getCanonicalPath();
				if (name.lastIndexOf(File.separator) >= 0)
				{
					String path = name.substring(0, name.lastIndexOf(File.separator));
					File folder = new File(path);
					if (!folder.exists())
					{
						folder.mkdirs();
					}
				}
				target.createNewFile();
			}
			try (InputStream in = new FileInputStream(src);
				 FileOutputStream out = new FileOutputStream(target))
			{
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * 创建新文件
	 *
	 * @return 是否创建成功
	 */
	public static boolean createFile(File file)
	{
		try
		{
			if (!file.exists())
			{
				// The canonical path's last separator splits off the parent directory, which is
				// created before createNewFile so that nested targets work.
				String name = file.getCanonicalPath();
				if (name.lastIndexOf(File.separator) >= 0)
				{
					String path = name.substring(0, name.lastIndexOf(File.separator));
					File folder = new File(path);
					if (!folder.exists())
					{
						folder.mkdirs();
					}
				}
				file.createNewFile();
				return true;
			}else {
				// An existing file gives false, so callers such as save and saveMsgToFile ignore
				// the result and open the file anyway.
				return false;
			}
		}catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * 创建图片uri
	 */
	public static Uri createImageUri(Activity context) {
		ContentValues values = new ContentValues();
		// The display name is the current time in milliseconds; RELATIVE_PATH is only set on
		// Android Q and later, so older devices use MediaStore's default location.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
		}
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
		Uri contentUri = MediaStore.Images.Media.getContentUri("external");
		return context.getContentResolver().insert(contentUri, values);
	}

	/**
	 * 删除文件或文件夹
	 */
	public static void deleteFile(File file) {
		// Depth-first: children are deleted before their directory, because a non-empty directory
		// cannot be deleted.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
			try {
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (file.exists()) {
				try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes every file in the tree but leaves dir and all its subdirectories in place, empty.
	 */
	public static void deleteFolderFile(File dir) {
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					deleteFolderFile(file);
				} else {
					file.delete();
				}
			}
		}
	}

	public static String getAudioCachePath() {
		try {
			return getAppRootDirectory() + "/audio/";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * External cache is used when storage is mounted or built in and the directory is available;
	 * otherwise the internal cache directory is returned.
	 */
	public static String getDiskCachePath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			File externalCacheDir = context.getExternalCacheDir();
			if (externalCacheDir != null) {
				return externalCacheDir.getPath();
			}
		}
		return context.getCacheDir().getPath();
	}


	/**
	 * 字符串后缀名
	 */
	public static String getFileExtension(String path) {
		// Returns the text after the last dot in upper case, e.g. "a/b.mp4" gives "MP4"; index > 0
		// means a name starting with its only dot, such as ".nomedia", gives "".
		if (TextUtils.isEmpty(path)) return "";
		int index = path.lastIndexOf('.');
		if (index > 0) {
			return path.substring(index + 1).toUpperCase();
		} else {
			return "";
		}
	}

	/**
	 * 获取文件后缀名
	 */
	public static String getFileExtensionFromUrl(String url) {
		if (url != null && url.length() > 0) {
			// Only the last path segment is considered, and extensions longer than four characters
			// give "", e.g. "x/y.jpeg" gives "jpeg" but "x/y.jpg?v=1" yields "jpg?v=1", which is
			// too long, so "".
			int slash = url.lastIndexOf("/");
			if (slash >= 0) {
				url = url.substring(slash + 1);
			}
			String ext = "";
			int dotPos = url.lastIndexOf('.');
			if (0 <= dotPos && dotPos < url.length() - 1) {
				ext = url.substring(dotPos + 1);
			}
			// 计算后缀名长度 如果大于4 则为空
			if (ext.length() <= 4) {
				return ext;
			}
		}
		return "";
	}

	public static String getFileName(String pathAndName) {
		// 截掉文件路径，得到文件名
		String fileName = pathAndName;
		if (!TextUtils.isEmpty(pathAndName)) {
			int start = pathAndName.lastIndexOf(File.separator);
			// start > 0 leaves a path whose only separator is at index 0 unchanged, e.g. "/a" is
			// returned as "/a".
			if (start > 0) {
				fileName = pathAndName
						.substring(start + 1, pathAndName.length());
			}
		}
		return fileName;
	}

	/**
	 * 得到文件名
	 */
	public static String getFileNameFromPath(String filepath) {
		if (filepath != null && filepath.length() > 0) {
			int index = filepath.lastIndexOf('/');
			// A trailing slash, as in "dir/", fails the index check, so the whole input is
			// returned.
			if (index > -1 && index < filepath.length() - 1) {
				return filepath.substring(index + 1);
			}
		}
		return filepath;
	}

	/**
	 * 去除文件后缀名
	 */
	public static String getFileNameNoEx(String filePath) {
		if (filePath != null && filePath.length() > 0) {
			// The last dot anywhere in the string is used, so "dir.v1/file" becomes "dir".
			int dot = filePath.lastIndexOf('.');
			if (dot > -1 && dot < filePath.length()) {
				return filePath.substring(0, dot);
			}
		}
		return filePath;
	}

	/**
	 * Sums file lengths recursively; if file is not a directory, listFiles gives null, the
	 * exception is caught and 0 is returned.
	 */
	public static long getFileSize(File file) {
		long size = 0;
		try {
			File fileList[] = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFileSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 获取文件夹大小
	 */
	public static long getFilesSize(File[] files) {
		long fileSize = 0;
		for (File aFile : files) {
			fileSize += aFile.isDirectory() ? getFileSize(aFile) : aFile.length();
		}
		return fileSize;
	}

	/**
	 * 格式化字节数据
	 */
	public static String getFormatSize(double size) {
		// Each step divides by 1024 and stops at the first unit below 1, e.g. 1536 gives 1.5 KB,
		// shown as "1.50KB"; values under 1024 are printed raw, e.g. "512.0Byte".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = BigDecimal.valueOf(kiloByte);
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = BigDecimal.valueOf(megaByte);
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = BigDecimal.valueOf(gigaByte);
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = BigDecimal.valueOf(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	/**
	 * 获取图片缓存地址
	 */
	public static String getImageCachePath() {
		String imgPath = "";
		try {
			// Unlike the audio and video path getters, this one also creates the directory; the
			// result ends with a slash.
			imgPath = getAppRootDirectory() + "/images/";
			File f = new File(imgPath);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			imgPath = "";
		}
		return imgPath;
	}

	public static String getMd5ByFile(File file)
			throws FileNotFoundException {
		String value = null;
		FileInputStream in = new FileInputStream(file);
		try {
			// The whole file is memory-mapped read-only and hashed in one update; the digest is
			// read as a positive BigInteger and printed in base 16.
			MappedByteBuffer byteBuffer = in.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			BigInteger bi = new BigInteger(1, md5.digest());
			value = bi.toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * 获取视频缓存地址
	 */
	public static String getVideoCachePath() {
		try {
			return getAppRootDirectory()+"/video/";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean hasExtentsion(String filename) {
		int dotPos = filename.lastIndexOf('.');
		// True only when a dot exists and is not the final character, so "a." gives false and
		// ".bashrc" gives true.
		if (0 <= dotPos && dotPos < filename.length() - 1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isAudio(String fileExt) {
		if (TextUtils.isEmpty(fileExt)) return false;
		if ("amr".equalsIgnoreCase(fileExt) || "aac".equalsIgnoreCase(fileExt)
				|| "mp3".equalsIgnoreCase(fileExt) || "wav".equalsIgnoreCase(fileExt)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isImage(String fileExt) {
		if (TextUtils.isEmpty(fileExt)) return false;
		if ("jpg".equalsIgnoreCase(fileExt) || "jpeg".equalsIgnoreCase(fileExt)
				|| "png".equalsIgnoreCase(fileExt) || "gif".equalsIgnoreCase(fileExt)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSupportedFormat(String fileExt) {
		// Matching ignores case; a null fileExt matches nothing and gives false.
		String[] type = new String[]{"Ogg", "3GP", "ASF", "AV1", "TS",
				"MKV", "MP4", "WMA", "WAV", "M4A", "MP3", "AAC", "ADTS"};
		for (int i = 0; i < type.length; i++) {
			if (type[i].equalsIgnoreCase(fileExt)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isVideo(String fileExt) {
		if (TextUtils.isEmpty(fileExt)) return false;
		if ("mp4".equalsIgnoreCase(fileExt) || "avi".equalsIgnoreCase(fileExt)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 读取本地保存的操作数据
	 */
	public static String readActionFromFile(){
		String originData = "";
		synchronized (actionRecordFile){
			File file =new File(actionRecordFile);
			// An existing file under 1024 bytes gives null, so callers must check for null; a
			// missing file fails in Okio.source, and "" is returned.
			if(file.exists()&&file.length()<1024){
				return null;
			}
			BufferedSource src = null;
			try {
				src = Okio.buffer(Okio.source(file));
				originData = src.readUtf8();
				// The file is deleted right after a successful read while the lock is held, so
				// each record is handed out once.
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(src!=null){
					try {
						src.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return originData;
		}
	}

	/**
	 * Lines are stored in a HashSet, so duplicate lines collapse and the original order is lost; a
	 * null stream gives null.
	 */
	public static Set<String> readFile2ListStr(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		InputStreamReader inputStreamReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(inputStreamReader);
		Set<String> resultIdList = new HashSet<>();
		String line = "";
		while ((line = bufReader.readLine()) != null)
			resultIdList.add(line);
		in.close();
		bufReader.close();
		return resultIdList;
	}

	public static String readUniqueDeviceIdByOKIO(String filePath){
		File file =new File(filePath);
		String originData = "";
		BufferedSource src = null;
		try {
			src = Okio.buffer(Okio.source(file));
			originData = src.readUtf8();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(src!=null){
				try {
					src.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A missing, unreadable or empty file yields a new 32-character upper-case hex ID, which
		// is not written back; callers persist it with writeUniqueDeviceIdByOKIO.
		if(TextUtils.isEmpty(originData)){
			originData = UUID.randomUUID().toString().replace("-","").toUpperCase();
		}
		return originData;
	}

	/**
	 * The File for newName is returned whether or not renameTo succeeded.
	 */
	public static File renameFile(File originFile,String newName){
		File newFile = new File(newName);
		originFile.renameTo(newFile);
		return newFile;
	}

	public static void save(File file,InputStream in){
		FileOutputStream output = null;
		try {
			// Called for its parent-directory creation; FileOutputStream then truncates any
			// existing file before the 1 MB buffered copy, and the input stream is left open for
			// the caller.
			createFile(file);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024*1024];
			int count = 0;
			while ((count = in.read(buffer)) > 0) {
				output.write(buffer, 0, count);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(output!=null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void saveMsgToFile(final String fileName,final String content){
		Observable.create(new ObservableOnSubscribe<Void>() {
			@Override
			public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
				BufferedSink bufferedSink = null;
				try {
					String filePath = mSdRootPath+"/sflog/"+fileName;
					File cacheFile = new File(filePath);
					if(!cacheFile.exists()){
						createFile(cacheFile);
					}else {
						// Once the log exceeds 1 MB it is renamed with the current millisecond
						// time appended, and a fresh file is started at the same path.
						if (cacheFile.length()>1024*1024){
							cacheFile.renameTo(new File(filePath + System.currentTimeMillis()));
							cacheFile = new File(filePath);
							if(!cacheFile.exists()){
								createFile(cacheFile);
							}
						}
					}
					// Appends each message followed by "\r"; exceptions are swallowed, so a failed
					// write leaves no trace.
					bufferedSink = Okio.buffer(Okio.appendingSink(cacheFile));
					bufferedSink.writeUtf8(content);
					bufferedSink.writeUtf8("\r");
				}catch (Exception e){
				}finally {
					if(bufferedSink!=null){
						bufferedSink.close();
					}
				}
			}
		}).compose(RxSchedulersHelper.threadOnIOMain()).subscribe(new Consumer<Void>() {
			@Override
			public void accept(Void aVoid) throws Exception {

			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {

			}
		});
	}


	/**
	 * 将操作记录写入到文件
	 */
	public static void writeAction2File(String action){
		// The append and the size check run under the actionRecordFile lock; the flatMap stage
		// runs after the lock is released and reacquires it inside readActionFromFile.
		Observable.just(action)
				.map(targetStr -> {
					synchronized (actionRecordFile){
						File file1 =new File(actionRecordFile);
						if(!file1.exists()) {
							haveFile = createFile(file1);
						}
						BufferedSink bufferedSink = null;
						try {
							bufferedSink = Okio.buffer(Okio.appendingSink(file1));
							bufferedSink.writeUtf8(targetStr);
							bufferedSink.writeUtf8("||");
						}catch (Exception e){

						}finally {
							if(bufferedSink!=null){
								bufferedSink.close();
							}
						}
						// Over 2048 bytes triggers an upload; that also passes
						// readActionFromFile's 1024-byte floor, so the read does not return null
						// here.
						if (new File(actionRecordFile).length()>2048){
							return true;
						}else {
							return false;
						}
					}
				}).flatMap(uploadReady -> {
					if (uploadReady){
						String recordText = readActionFromFile();
						if (!TextUtils.isEmpty(recordText)){
							// Splits on the literal "||" written after each record; the trailing
							// delimiter leaves an empty last piece, which the isEmpty check skips.
							String[] records = recordText.split("\\|\\|");
							if (records.length>0){
								// The file was already removed by readActionFromFile under the lock,
								// so records read here are not read again on the next upload.
								List<ReqBehavior.Option> options = new ArrayList<>();
								for (String item : records){
									if (!TextUtils.isEmpty(item)){
										ReqBehavior.Option option = GsonManager.parseJson2Bean(item, ReqBehavior.Option.class);
										options.add(option);
									}
								}
								if (!options.isEmpty()){
									return AppApi.uploadBehaviorBatch(options);
								}else {
									// Each path with nothing to upload emits an empty
									// BaseResponseEntity so that the chain still completes.
									return Observable.just(new BaseResponseEntity());
								}
							}else {
								return Observable.just(new BaseResponseEntity());
							}
						}else {
							return Observable.just(new BaseResponseEntity());
						}
					}else {
						return Observable.just(new BaseResponseEntity());
					}
				}).compose(RxSchedulersHelper.threadOnIOMain())
				.subscribe(uEntity -> {

				},throwable -> {

				});
	}

	/**
	 * 把String数据写入本地文件
	 */
	public static boolean writeStringToFile(final String content,final String filename){
		// Okio.sink truncates, so the file ends up holding only content. The method returns true
		// before the background write has run, so the result says nothing about success.
		Observable.create(new ObservableOnSubscribe<Void>() {
			@Override
			public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
				// createFile creates the sflog directory on first write; Okio.sink then replaces
				// the file's contents.
				String filePath = mSdRootPath+"/sflog/"+filename;
				BufferedSink bufferedSink = null;
				File file = new File(filePath);
				if(!file.exists()) {
					createFile(file);
				}
				try {
					bufferedSink = Okio.buffer(Okio.sink(file));
					bufferedSink.writeUtf8(content);
				}catch (Exception e){
				}finally {
					if(bufferedSink!=null){
						bufferedSink.close();
					}
				}
			}
		}).compose(RxSchedulersHelper.threadOnIOMain())
		.subscribe(new Consumer<Void>() {
			@Override
			public void accept(Void aVoid) throws Exception {

			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {

			}
		});
		return true;
	}

	public static void writeUniqueDeviceIdByOKIO(String uniqueCode,String filePath){
		Observable.create(emitter -> {
			File file =new File(filePath);
			if(!file.exists()){
				// If the file cannot be created, the stream completes without writing.
				if(!createFile(file)){
					emitter.onComplete();
					return;
				}
			}
			BufferedSink sink = null;
			try {
				// Okio.sink truncates, so the file holds only the latest ID.
				sink = Okio.buffer(Okio.sink(file));
				sink.writeUtf8(uniqueCode);
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				if(sink!=null){
					try {
						sink.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			emitter.onComplete();
		}).compose(RxSchedulersHelper.threadOnIOMain()).subscribe(o -> {

		}, e -> {});
	}

	public static boolean copyFile(String src, String target) {
		return copyFile(new File(src), new File(target));
	}

	public static String getAppBeautyFile() {
		return getAppRootDirectory() + "/beauty";
	}

	public static String getAppCacheDir() {
		return AppApplication.mContext.getExternalCacheDir().getPath();
	}

	public static String getAppRootDirectory() {
		return mSdRootPath;
	}
}
