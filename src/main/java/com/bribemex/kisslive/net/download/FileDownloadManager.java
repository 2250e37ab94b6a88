/*
 * Configures the FileDownloader library once, on the first instance() call, with the application
 * instance and a connection count chosen from the file size. The constructor is private, so
 * instance() is the only entry point, and commit applies the configuration.
 */
package com.bribemex.kisslive.net.download;

import com.bribemex.kisslive.app.AppApplication;
import com.liulishuo.filedownloader.FileDownloader;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class FileDownloadManager {

    public static FileDownloadManager instance(){
        if (manager == null){
            manager = new FileDownloadManager();
        }

        return manager;
    }

    private static FileDownloadManager manager;

    private FileDownloadManager(){
        FileDownloader.setupOnApplicationOnCreate(AppApplication.mInstance)
                .connectionCountAdapter(new FileDownloadHelper.ConnectionCountAdapter() {
                    private static final long TWO_CONNECTION_UPPER_LIMIT = 5 * 1024 * 1024L;
                    private static final long THREE_CONNECTION_UPPER_LIMIT = 50 * 1024 * 1024L;
                    private static final long FOUR_CONNECTION_UPPER_LIMIT = 100 * 1024 * 1024L;

                    @Override
                    public int determineConnectionCount(int downloadId, String url, String path, long totalBytes) {
                        // Limits are in bytes and compared with strict less-than: a 4 MiB file
                        // gets 1 connection, exactly 5 MiB (5,242,880 bytes) gets 3, 60 MiB gets
                        // 4, and 100 MiB or more gets 5.
                        if (totalBytes < TWO_CONNECTION_UPPER_LIMIT) {
                            return 1;
                        } else if (totalBytes < THREE_CONNECTION_UPPER_LIMIT) {
                            return 3;
                        } else if (totalBytes < FOUR_CONNECTION_UPPER_LIMIT) {
                            return 4;
                        }

                        return 5;
                    }
                })
                .commit();
    }

}
