/*
 * Helpers for local files: recursive deletion of files and folders, extension handling on file
 * names, recursive size totals, reading a file or asset into a UTF-8 string, and renaming by
 * replacing the target. deleteFile hands directories to deleteFolder, which recurses into itself,
 * and renameTo relies on deleteFile to clear the destination. The two string readers open a stream
 * and pass it to one private helper that reads it fully and closes it. Several methods catch
 * exceptions, print the stack trace and return a neutral value such as null, false or nothing.
 */
package cn.dranovel.other.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类.<br>
 */
@SuppressWarnings({"unused", "ConstantConditions", "JavadocBlankLines", "JavadocReference"})
public final class SimpleFileTools {

    private SimpleFileTools() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /**
     * 删除文件.<br><br>
     *
     * new File("/sdcard/phone").delete(); // 删除一个空的文件夹或者文件<br>
     * new File("/sdcard/phone").deleteOnExit(); // 是停止Java(JVM)的时候刪除 生成的临时文件, 也是删除一个空的文件夹或者文件.<br><br>
     *
     * file.delete(); 这是删除文件的方法, 但是不能删除文件夹<br>
     * 听说可以使用 new File("/sdcard/phone").delete(); 来删除文件和文件夹, 但是这种方式只能删除空的文件夹.<br><br>
     *
     * @param path 需要删除的文件或文件夹
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            // Nothing happens for a path that does not exist; a directory is removed with its
            // whole contents, not only when empty.
            if (file.exists()) {
                if (file.isFile()) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                } else {
                    deleteFolder(path, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件夹里面的文件菜单文件
     *
     * @param path 文件路径
     * @param isDeleteFolder 是否需要把自己一起删除掉
     */
    public static void deleteFolder(String path, boolean isDeleteFolder) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File folder = new File(path);
        // A path that is missing, is not a directory, or cannot be listed is left alone.
        if (!folder.exists() || !folder.isDirectory() || folder.listFiles() == null) {
            return;
        }

        // Children are removed depth first, so each subfolder is emptied before its own delete;
        // delete results are ignored, so a child that cannot be removed also leaves its parent
        // folder in place.
        for (File childFile : folder.listFiles()) {
            if (childFile.isFile()) {
                //noinspection ResultOfMethodCallIgnored
                childFile.delete();
            } else if (childFile.isDirectory()) {
                // 递归删除文件夹
                deleteFolder(childFile.getAbsolutePath(), true);
            }
        }
        // With isDeleteFolder false only the contents go and the folder itself remains.
        if (isDeleteFolder) {
            //noinspection ResultOfMethodCallIgnored
            folder.delete();
        }
    }

    /**
     * 获取文件扩展名
     *
     * @param filename 文件名称
     * @return 扩展名
     */
    public static String getExtensionName(String filename) {
        String extension = "";
        try {
            if (filename != null && filename.length() > 0) {
                int dot = filename.lastIndexOf('.');
                // The dot must exist and not be the last character: "a.tar.gz" gives "gz",
                // ".bashrc" gives "bashrc", and "name." or "name" give an empty string.
                if (dot > -1 && dot < (filename.length() - 1)) {
                    extension = filename.substring(dot + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extension != null ? extension : "";
    }

    /**
     * 去掉文件名的后缀名
     *
     * @param filename 文件名
     * @return 字符串
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // Everything from the last dot on is cut: "a.tar.gz" becomes "a.tar", ".bashrc"
            // becomes an empty string, and a name without a dot, or null, comes back unchanged.
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * 获取目录文件大小
     *
     * @param dir 目录
     * @return 文件大小
     */
    public static long getFolderSize(File dir) {
        // Sums the lengths of all plain files below dir by recursion; a path that is neither file
        // nor directory, such as a missing one, counts as zero, and dir must not be null.
        long size = 0;
        // 如果是文件
        if (dir.isFile()) {
            size += dir.length();
            return size;
        }
        // 如果是文件夹
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return size;
            }
            for (File file : files) {
                size += getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * 从 assets 文件夹下获取指定文件的字符串数据.<br><br>
     * <b>注意: 后台调用.会阻塞调用这个方法的线程.</b><br>
     *
     * @param fileName 文件相对 assets 文件夹的路径
     * @return 文件内容字符串
     */
    public static String getStringDataFromAssetsFile(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            // The helper closes the asset stream once it has been read.
            return getStringDataFromInputStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从指定文件获取数据.<br><br>
     * <b>注意: 后台调用.会阻塞调用这个方法的线程.</b><br>
     *
     * @param context 调用上下文
     * @param file 文件
     * @return 文件内容字符串
     *
     */
    public static String getStringDataFromFile(Context context, File file) {
        if (context == null || file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        try {
            InputStream is = new FileInputStream(file);
            return getStringDataFromInputStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从 Inputstream 获取字符串, 读取结束后会关闭输入流.
     *
     * @param is 输入流
     * @return 返回Inputstream里面的字符串
     */
    private static String getStringDataFromInputStream(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int len;
            // Bytes are gathered in 8 KiB chunks and decoded as UTF-8 only once at the end, so a
            // multibyte character split across two reads is still decoded whole.
            byte[] buf = new byte[1024 * 8];
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            return new String(baos.toByteArray(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The input stream is closed on every path, including after a read error, which is why
            // callers hand it over without closing it themselves.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * 文件重命名.<br>
     * 注意: 本来是想悄悄的对文件进行复制重新设置名字, 但是发现 java 里面使用文件的复制没有提供哪个方法能否保留文件属性的方式.
     * 为了妥一点防止出现未知问题还是直接删除原有文件为好.
     *
     * @param oldPath 老文件
     * @param newPath 新文件
     * @return true 重命名成功
     */
    public static boolean renameTo(String oldPath, String newPath) {
        try {
            if (TextUtils.isEmpty(oldPath)) {
                return false;
            }
            if (TextUtils.isEmpty(newPath)) {
                return false;
            }
            final File oldFile = new File(oldPath);
            // 重名名文件存在, 并且是文件
            if (!oldFile.exists() || !oldFile.isFile()) {
                return false;
            }
            final File newFile = new File(newPath);
            // An existing target is removed first, and deleteFile removes a directory target
            // together with its contents; if it still exists afterwards the rename is abandoned.
            if (newFile.exists()) {
                deleteFile(newPath);
            }
            if (newFile.exists()) {
                return false;
            }
            if (!oldFile.renameTo(newFile)) {
                return false;
            }
            // After a successful rename the old path normally no longer exists, so this call only
            // acts if something is still there.
            deleteFile(oldPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件夹.<br><br>
     *
     * @param path 需要删除的文件夹
     * @param isDeleteFolder 是否需要把自己一起删除掉
     */
    public static void deleteFolder(File path, boolean isDeleteFolder) {
        if (path == null) {
            return;
        }
        try {
            // Delegates to the String overload using the File's path, additionally catching any
            // exception it throws.
            deleteFolder(path.getPath(), isDeleteFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String lastPathComponent(String parentPath) {
        return "";
    }

    public static String pathExtension(String removeFile) {
        return "";
    }

    public static String stringByDeletingPathExtension(String deleteFile) {
        return "";
    }
}
