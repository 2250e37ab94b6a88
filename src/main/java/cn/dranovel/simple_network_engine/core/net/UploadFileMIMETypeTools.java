/*
 * Maps a file path's extension to a MIME type for uploads, matching a few audio and image
 * extensions case-insensitively and falling back to application/octet-stream.
 */
package cn.dranovel.simple_network_engine.core.net;

import android.text.TextUtils;

import java.io.File;

/**
 * 针对文件上传MIME全称的处理类
 */
public final class UploadFileMIMETypeTools {
    /**
     * Throws so that even reflective construction of this static helper fails.
     */
    private UploadFileMIMETypeTools() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /**
     * 根据文件路径, 获取文件扩展名称
     *
     * @param filePath 文件路径
     * @return 扩展名; 没有扩展名时返回原路径
     */
    public static String getExtensionName(String filePath) {
        if ((filePath != null) && (filePath.length() > 0)) {
            int dot = filePath.lastIndexOf('.');
            // Requires a character after the last dot: "a.png" gives "png", while "a." or a path
            // with no dot returns the whole path unchanged.
            if ((dot > -1) && (dot < (filePath.length() - 1))) {
                return filePath.substring(dot + 1);
            }
        }
        return filePath;
    }

    public static String getMIMEType(File file) {
        // Because a path without a usable extension comes back whole, a file named "photo" reaches
        // the default branch and maps to octet-stream.
        String extensionName = getExtensionName(file.getPath()).toLowerCase();
        if(TextUtils.isEmpty(extensionName)){
            return "application/octet-stream";//为未知类型, 接近于二进制流才对.
        }
        String mime = "";

        switch (extensionName){
            case "mp3":
                mime = "audio/mp3";
                break;
            case "png":
                mime = "image/png";
                break;
            case "gif":
                mime = "image/gif";
                break;
            case "jpg":
            case "jpeg":
                mime = "image/jpeg";
                break;
            default:
                mime = "application/octet-stream";//为未知类型, 接近于二进制流才对.
                break;
        }
        return mime;
    }
}
