/*
 * Uploads local files to one of two object stores: Amazon S3 through a TransferUtility, or an OBS
 * bucket using temporary credentials that the server issues. The four-argument public upload picks
 * the store from CommonInfoProvider.hwOBS. The five-argument overload first asks the server for a
 * storage directory, keeps it in cloudStorageFilePathFromServer, and then delegates to the
 * four-argument one. On the OBS path, credentials are cached per user and type; expired ones are
 * refreshed through getHWOBSInfo, which re-enters uploadHwCloud with isFromServerNow set. Object
 * keys are built as createAWSFileDir plus createAWSFileName, and every outcome reaches the caller
 * through UploadCallback.
 */
package com.bribemex.kisslive.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.dranovel.other.utils.OtherTools;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespGetCloudStorageFilePath;
import com.bribemex.kisslive.net.bean.resp.RespHWOBS;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil;
import com.obs.services.ObsClient;
import com.obs.services.model.PutObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class UploadUtil {

    /**
     * Gives a 17-digit timestamp down to milliseconds; createAWSFileName uses it as the start of
     * every generated object name.
     */
    private static String timePattern = "yyyyMMddHHmmssSSS";
    /**
     * Fallback directory prefix, used when the server gave no path. The trailing slash lets the
     * prefix be joined directly to a file name.
     */
    private static String datePattern = "yyyy/MM/dd/";

    /**
     * The name is the timestamp, then a random number zero-padded to two digits, then a dot and
     * the extension. nextInt(99) yields 0 to 98, so r1 = 7 turns a timestamp T into "T07.png". The
     * timestamp is placed into the format pattern itself, which works because it holds only
     * digits.
     */
    public static String createAWSFileName(String extension) {
        String time = DateUtil.formatTime(System.currentTimeMillis(), timePattern);
        Random random = new Random();
        int r1 = random.nextInt(99);
        return String.format(Locale.ENGLISH, time + "%02d." + extension, r1);
    }

    /**
     * Picks a bucket by case-insensitive extension. Audio goes to the audio bucket and txt, zip
     * and log go to the file bucket. Images, videos, an empty string and any unknown extension
     * keep the default image bucket, so "MP3" maps to audio and "" maps to image.
     */
    public static String getBucketName(String extension) {
        String bucketName = "image.media-host.example";
        if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension) ||
                "jpe".equalsIgnoreCase(extension) || "png".equalsIgnoreCase(extension) ||
                "gif".equalsIgnoreCase(extension)) {
            bucketName = "image.media-host.example";
        } else if ("mp4".equalsIgnoreCase(extension) || "3gp".equalsIgnoreCase(extension) ||
                "avi".equalsIgnoreCase(extension)) {
            bucketName = "image.media-host.example";
        }
        else if ("aac".equalsIgnoreCase(extension) || "amr".equalsIgnoreCase(extension) ||
                "wav".equalsIgnoreCase(extension) || "mp3".equalsIgnoreCase(extension)) {
            bucketName = "audio.media-host.example";
        }
        else if ("txt".equalsIgnoreCase(extension) || "zip".equalsIgnoreCase(extension) ||
                "log".equalsIgnoreCase(extension)) {
            bucketName = "file.media-host.example";
        }
        return bucketName;
    }

    /**
     * These lazily built clients are instance fields, so each UploadUtil object creates and reuses
     * its own.
     */
    private AmazonS3Client sS3Client;
    private TransferUtility sTransferUtility;
    private AWSCredentialsProvider sMobileClient;
    /**
     * Directory fetched from the server for the current upload. When empty, createAWSFileDir falls
     * back to a date-based directory.
     */
    private String cloudStorageFilePathFromServer = "";


    /**
     * Built once per instance. It is given the application context rather than the caller's
     * context, so the cached provider does not hold on to an Activity.
     */
    private AWSCredentialsProvider getCredProvider(Context context) {
        if (sMobileClient == null) {
            sMobileClient = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    "ap-southeast-1:YOUR_IDENTITY_POOL_ID",
                    Regions.AP_SOUTHEAST_1
            );
        }
        return sMobileClient;
    }

    /**
     * Takes the text after the last slash, then the text after the last dot. An extension longer
     * than four characters is discarded, and anything outside the known list becomes "png".
     * Examples: "/a/clip.MP4" gives "MP4" with its case kept, "/a.b/file" gives "png" because dots
     * in directory names are ignored, and "x.jpeg2" gives "png".
     */
    public static String getFileExtensionFromPath(String path) {
        String extension = "";
        if (path != null && path.length() > 0) {
            int firstSlashIndex = path.lastIndexOf("/");
            String fileName;
            if (firstSlashIndex >= 0) {
                fileName = path.substring(firstSlashIndex + 1);
            } else {
                fileName = path;
            }
            int point = fileName.lastIndexOf('.');
            // The second bound makes a trailing dot such as "name." yield an empty extension
            // instead of an empty substring past the end.
            if (point > -1 && point < fileName.length() - 1) {
                extension = fileName.substring(point + 1);
            }
            if (extension.length() > 4) {
                extension = "";
            }
        }
        // The whitelist mirrors the groups in getBucketName, so every returned extension maps to a
        // deliberate bucket.
        if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension) ||
                "jpe".equalsIgnoreCase(extension) || "png".equalsIgnoreCase(extension) ||
                "gif".equalsIgnoreCase(extension)) {
            return extension;
        } else if ("mp4".equalsIgnoreCase(extension) || "3gp".equalsIgnoreCase(extension) ||
                "avi".equalsIgnoreCase(extension)) {
            return extension;
        } else if ("aac".equalsIgnoreCase(extension) || "amr".equalsIgnoreCase(extension) ||
                "wav".equalsIgnoreCase(extension) || "mp3".equalsIgnoreCase(extension)) {
            return extension;
        } else if ("txt".equalsIgnoreCase(extension) || "zip".equalsIgnoreCase(extension) ||
                "log".equalsIgnoreCase(extension)) {
            return extension;
        } else {
            return "png";
        }
    }

    /**
     * Fetches temporary OBS credentials for the given type on an IO thread and receives the result
     * on the main thread. It caches them under infoCacheKey and then retries uploadHwCloud with
     * isFromServerNow true, so the fresh entry is not judged expired and fetched again in a loop.
     * An API error, a network error or any exception while caching ends in callback.onError.
     */
    private void getHWOBSInfo(final String type, String infoCacheKey, final String path, final UploadCallback callback) {
        DebugLog.e("SROKCFMYCWUH", "_");
        DebugLog.e("SROKCFMYCWUH", "请求 [hw/getSign] 接口 --> type = " + type + ", path = " + path + " --> begin");
        AppApi.getHWOBS(type)
                .compose(RxSchedulersHelper.threadOnIOMain())
                .subscribe(new DefaultSubscriber<RespHWOBS>(false, RespHWOBS.class.getSimpleName()) {

                    @Override
                    public void onSuccess(RespHWOBS respHWOBS) {
                        if (null != respHWOBS) {
                            // RespHWOBS 中的 expiration 是秒
                            respHWOBS.expiration = respHWOBS.expiration * 1000;
                        }
                        DebugLog.e("SROKCFMYCWUH", "请求 [hw/getSign] 接口 --> onSuccess : ");
                        if (DebugLog.logIsOpen && null != respHWOBS) {
                            DebugLog.e("SROKCFMYCWUH", "bucketName = " + respHWOBS.bucketName);
                            DebugLog.e("SROKCFMYCWUH", "endpoint = " + respHWOBS.endpoint);
                            DebugLog.e("SROKCFMYCWUH", "expiration = " + respHWOBS.expiration);
                            DebugLog.e("SROKCFMYCWUH", "SessionToken = ***");
                            DebugLog.e("SROKCFMYCWUH", "AccessKeyId = " + respHWOBS.AccessKeyId);
                            DebugLog.e("SROKCFMYCWUH", "SecretAccessKey = ***");
                        }
                        try {
                            // A null response makes this line throw, so the catch below reports
                            // onError instead of caching nothing.
                            DebugLog.e("SROKCFMYCWUH", "过期时间戳 = " + OtherTools.formatUTC(respHWOBS.expiration, "yyyy-MM-dd HH:mm:ss"));
                            InfoCacheUtil.infoCacheWrite(respHWOBS, infoCacheKey);
                            uploadHwCloud(type, path, callback, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != callback) {
                                callback.onError();
                            }
                        }
                    }

                    @Override
                    public void onApiError(int reason, String message, Object obj) {
                        DebugLog.e("SROKCFMYCWUH", "请求 [hw/getSign] 接口 --> onApiError : code = " + reason + ", message = " + message);
                        if (null != callback) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onNetError(String message) {
                        DebugLog.e("SROKCFMYCWUH", "请求 [hw/getSign] 接口 --> onNetError : message = " + message);
                        if (null != callback) {
                            callback.onError();
                        }
                    }
                });
    }


    /**
     * S3 path. For "Audio" and "Image", the key is the directory plus a generated name, and the
     * bucket follows the extension. Any other type is treated as a log upload: it goes to the
     * default bucket under "iOS/log/<userId>/" with a timestamped name, ending in ".zip" when the
     * path contains "zip" and in ".log" otherwise.
     */
    private void upload(Context context, String type, String path, final UploadCallback callback) {
        try {
            String bucketName;
            String fileName;
            TransferObserver transferObserver;
            if ("Audio".equals(type) || "Image".equals(type)) {
                // fileName first holds the extension; it is reassigned to the full object key
                // before the listener captures it.
                fileName = UploadUtil.getFileExtensionFromPath(path);
                String awsFileName = UploadUtil.createAWSFileName(fileName);
                awsFileName = this.createAWSFileDir() + awsFileName;
                bucketName = getBucketName(fileName);
                TransferUtility transferUtility = getTransferUtility(context);
                transferObserver = transferUtility.upload(bucketName, awsFileName, new File(path));
                fileName = awsFileName;
            } else {
                bucketName = getBucketName("");
                if (path.contains("zip")) {
                    fileName = "iOS/log/" + UserAccountProvider.instance().getUserId() + "/" + "NIMlog_" + System.currentTimeMillis() + ".zip";
                } else {
                    fileName = "iOS/log/" + UserAccountProvider.instance().getUserId() + "/" + "Agoralog_" + System.currentTimeMillis()
                            + ".log";
                }
                TransferUtility transferUtility = getTransferUtility(context);
                transferObserver = transferUtility.upload(bucketName, fileName, new File(path));
            }
            // The anonymous listener can only capture effectively final locals, hence these copies
            // of the bucket and key.
            final String finalBucketName = bucketName;
            final String finalFileName = fileName;
            transferObserver.setTransferListener(new TransferListener() {

                @Override
                public void onError(int id, Exception ex) {
                    LogHelper.e("上传文件：id=" + id + ",ex=" + ex.toString());

                    if (null != callback) {
                        callback.onError();
                    }
                }

                @Override
                public void onStateChanged(int id, TransferState newState) {
                    // Success is reported only on COMPLETED. Other state changes are ignored here,
                    // and failures reach the caller through onError.
                    if (newState == TransferState.COMPLETED) {
                        if (null != callback) {
                            callback.onCompleted(finalBucketName, finalFileName);
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Uses float division; for example, 512 of 1024 bytes gives 50. Values of 100
                    // are not forwarded, leaving onCompleted as the final signal.
                    int percent = (int) ((bytesCurrent / (float) bytesTotal) * 100);
                    if (null != callback && percent < 100) {
                        callback.onProgress(percent);
                    }
                }

            });
        } catch (Exception e) {
            // This path covers failures thrown while the transfer is being set up, for example
            // while building the TransferUtility. Such failures show a toast, then call onError
            // synchronously on the caller's thread.
            TopLevelKt.toastNow(R.string.upload_failed);
            e.printStackTrace();
            if (null != callback) {
                callback.onError();
            }
        }
    }


    /**
     * The whole upload runs on the single-thread pool, so uploads run one after another. Any toast
     * and callback is posted back to the main handler. isFromServerNow tells whether the cached
     * credentials were written just now by getHWOBSInfo.
     */
    private void uploadHwCloud(String type, String path, final UploadCallback callback, boolean isFromServerNow) {

        DebugLog.e("SROKCFMYCWUH", "_");
        DebugLog.e("SROKCFMYCWUH", "_");

        DebugLog.e("SROKCFMYCWUH", "uploadHwCloud --> type = " + type + ", path = " + path + ", isFromServerNow = " + isFromServerNow);

        try {

            ThreadManager.getSinglePool().execute(() -> {

                DebugLog.e("SROKCFMYCWUH", "_");
                DebugLog.e("SROKCFMYCWUH", "_");
                DebugLog.e("SROKCFMYCWUH", "uploadHwCloud --> type = " + type + ", path = " + path + " --> 切到子线程 -->");

                // The cache key is per user and per type; user 42 uploading "Image" reads
                // "42_HWOBS_Image".
                String infoCacheKey = UserAccountProvider.instance().getUserId() + "_HWOBS_" + type;
                RespHWOBS respHWOBS;
                boolean isOverdue = false;

                try {
                    respHWOBS = (RespHWOBS) InfoCacheUtil.infoCacheRead(RespHWOBS.class, infoCacheKey);
                    if (DebugLog.logIsOpen) {
                        DebugLog.e("SROKCFMYCWUH", "respHWOBS.expiration = " + OtherTools.formatUTC(respHWOBS.expiration, "yyyy-MM-dd HH:mm:ss"));
                    }
                    // Expiry is checked only for credentials that were not just fetched. A fresh
                    // entry skips the check, which prevents a second getHWOBSInfo round trip.
                    if (!isFromServerNow && respHWOBS.expiration < System.currentTimeMillis()) {
                        DebugLog.e("SROKCFMYCWUH", "已经过期,需要请求 [/hw/getSign] 接口 -->");
                        isOverdue = true;
                    }
                } catch (Exception e) {
                    // Any failure while reading or checking the cache replaces the entry with a
                    // new RespHWOBS object and reports the error on the main thread.
                    try {
                        InfoCacheUtil.infoCacheWrite(new RespHWOBS(), infoCacheKey);
                    } catch (Exception e2) {

                    }
                    if (callback != null) {
                        ViewUtil.getMainHandler().post(() -> {
                            TopLevelKt.toastNow(R.string.upload_failed);
                            callback.onError();
                        });
                    }
                    return;
                }

                // Expired credentials are refreshed first; getHWOBSInfo then calls back into
                // uploadHwCloud once the new values are cached.
                if (isOverdue) {
                    getHWOBSInfo(type, infoCacheKey, path, callback);
                } else {
                    ObsClient obsClient = null;
                    try {
                        String extension = UploadUtil.getFileExtensionFromPath(path);
                        String fileName = UploadUtil.createAWSFileName(extension);
                        String pathName = createAWSFileDir() + fileName;
                        if (DebugLog.logIsOpen) {
                            DebugLog.e("SROKCFMYCWUH", "extension = " + extension);
                            DebugLog.e("SROKCFMYCWUH", "fileName = " + fileName);
                            DebugLog.e("SROKCFMYCWUH", "pathName = " + pathName);
                            DebugLog.e("SROKCFMYCWUH", "bucketName = " + respHWOBS.bucketName);
                            DebugLog.e("SROKCFMYCWUH", "endpoint = " + respHWOBS.endpoint);
                            DebugLog.e("SROKCFMYCWUH", "SessionToken = ***");
                            DebugLog.e("SROKCFMYCWUH", "AccessKeyId = " + respHWOBS.AccessKeyId);
                            DebugLog.e("SROKCFMYCWUH", "SecretAccessKey = ***");
                        }
                        // The client uses the cached temporary key pair, session token and
                        // endpoint. It is closed at the end of the try or in the catch.
                        obsClient = new ObsClient(respHWOBS.AccessKeyId, respHWOBS.SecretAccessKey, respHWOBS.SessionToken, respHWOBS.endpoint);

                        // 会抛出异常
                        obsClient.putObject(respHWOBS.bucketName, pathName, new File(path));

                        PutObjectRequest request = new PutObjectRequest();

                        request.setBucketName(respHWOBS.bucketName);

                        request.setObjectKey(pathName);

                        request.setFile(new File(path));

                        // Holds the latest percentage, set inside the main-thread runnable. A
                        // value of 100 or more reports onCompleted with the bucket and key;
                        // anything lower goes to onProgress. On this path, completion is signalled
                        // by the listener, not by putObject returning.
                        final AtomicInteger progress = new AtomicInteger();
                        request.setProgressListener(status -> {
                            if (null != callback) {
                                ViewUtil.getMainHandler().post(() -> {
                                    progress.set(status.getTransferPercentage());
                                    if (progress.get() >= 100) {
                                        callback.onCompleted(respHWOBS.bucketName, pathName);
                                    } else {
                                        callback.onProgress(progress.get());
                                    }
                                });
                            }
                        });

                        // 会抛出异常
                        obsClient.putObject(request);

                        // 会抛出异常
                        obsClient.close();
                    } catch (Exception e) {
                        // Any upload failure closes the client, ignoring close errors. It also
                        // replaces the cached credentials with a new RespHWOBS object and reports
                        // onError with a toast on the main thread.
                        DebugLog.e("SROKCFMYCWUH", "_");
                        DebugLog.e("SROKCFMYCWUH", "_");
                        DebugLog.e("SROKCFMYCWUH", "上传云储存抛出异常 = ", e);
                        if (obsClient != null) {
                            try {
                                obsClient.close();
                            } catch (Exception e3) {

                            }
                        }
                        try {
                            InfoCacheUtil.infoCacheWrite(new RespHWOBS(), infoCacheKey);
                        } catch (Exception e2) {

                        }
                        if (callback != null) {
                            ViewUtil.getMainHandler().post(() -> {
                                TopLevelKt.toastNow(R.string.upload_failed);
                                callback.onError();
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // This runs on the caller's thread and covers failures from submitting the task to the
            // pool.
            TopLevelKt.toastNow(R.string.upload_failed);
            if (null != callback) {
                callback.onError();
            }
        }
    }

    /**
     * onProgress gets a percentage. onCompleted gets the bucket and object key the caller needs to
     * reference the upload. onError carries no details. On the OBS path all three arrive on the
     * main thread.
     */
    public interface UploadCallback {

        void onProgress(int progress);

        void onCompleted(String bucket, String fileName);

        void onError();
    }


    /**
     * Gets an instance of the AmazonS3 client singleton.
     * If there is not yet an instance of the client then one is
     * created and then stored in a field of this class.
     *
     * @param context An Android context
     * @return The AWS S3 client instance
     */
    public AmazonS3Client getS3Client(Context context) {
        if (sS3Client == null) {
            sS3Client = new AmazonS3Client(getCredProvider(context));
            // The region comes from the "Region" field of the "S3TransferUtility" object in the
            // AWS configuration. On a JSONException the client is left without setRegion being
            // called.
            try {
                String region = new AWSConfiguration(context)
                        .optJsonObject("S3TransferUtility")
                        .getString("Region");
                sS3Client.setRegion(Region.getRegion(region));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sS3Client;
    }

    /**
     * Gets an instance of a S3 transfer utility which is
     * constructed using the given Context.
     *
     * @param context An Android context
     * @return a S3 transfer utility
     */
    public TransferUtility getTransferUtility(Context context) {
        // Built once and reused. It takes the client from getS3Client, so both share the same
        // Cognito credentials.
        if (sTransferUtility == null) {
            sTransferUtility = TransferUtility.builder()
                    .context(context)
                    .s3Client(getS3Client(context))
                    .awsConfiguration(new AWSConfiguration(context))
                    .build();
        }
        return sTransferUtility;
    }


    /**
     * Chooses the backend on each call. This overload does not reset
     * cloudStorageFilePathFromServer, so a directory fetched by an earlier five-argument call on
     * this instance still applies.
     */
    public void upload(Context context, String path, final UploadCallback callback, String type) {

        if (CommonInfoProvider.hwOBS) {
            uploadHwCloud(type, path, callback, false);
        } else {
            upload(context, type, path, callback);
        }

    }

    /**
     * Asks the server for the directory of the given business type and stores the returned
     * content. It then delegates to the four-argument upload; if the directory request fails, no
     * upload starts and onError is called.
     */
    public void upload(Context context, final String path, final UploadCallback callback, final String type, Constants.CloudStorageBusinessTypeEnum csbte) {

        DebugLog.e("SROKCFMYCWUH", "_");
        DebugLog.e("SROKCFMYCWUH", "_");
        DebugLog.e("SROKCFMYCWUH", "upload --> type = " + type + ", path = " + path);

        DebugLog.e("SROKCFMYCWUH", "请求 [file/getPath] 接口 --> being");

        // Cleared before the request, so a directory left over from an earlier call is never used
        // while the request runs or after it fails.
        cloudStorageFilePathFromServer = "";

        UserApi.getCloudStorageFilePath(csbte)
                .subscribe(new DefaultSubscriber<RespGetCloudStorageFilePath>() {

                    @Override
                    public void onSuccess(RespGetCloudStorageFilePath result) {
                        DebugLog.e("SROKCFMYCWUH", "请求 [file/getPath] 接口 --> onSuccess : content = " + result.content);
                        cloudStorageFilePathFromServer = result.content;
                        upload(context, path, callback, type);
                    }

                    @Override
                    public void onApiError(int reason, String message, Object obj) {
                        DebugLog.e("SROKCFMYCWUH", "请求 [file/getPath] 接口 --> onApiError : code = " + reason + ", message = " + message);
                        if (null != callback) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onNetError(String message) {
                        DebugLog.e("SROKCFMYCWUH", "请求 [file/getPath] 接口 --> onNetError : message = " + message);
                        if (null != callback) {
                            callback.onError();
                        }
                    }

                });
    }

    /**
     * Copies the content behind a URI into a new UUID-named file in the app-private
     * "SampleImagesDir" directory and returns that file. Both streams are closed in finally
     * blocks, even when the copy throws.
     */
    public File copyContentUriToFile(Context context, Uri uri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        try {
            File file = new File(context.getDir("SampleImagesDir", Context.MODE_PRIVATE), UUID.randomUUID().toString());
            file.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                int read = 0;
                byte[] buffer = new byte[2046];
                // Copies chunks until read returns -1 at the end of the stream, writing only the
                // bytes actually read each time.
                while ((read = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            return file;
        } finally {
            is.close();
        }
    }

    /**
     * Fills a row map describing one transfer. The progress is computed in double, so 256 of 1024
     * bytes gives 25 and "25%", with sizes formatted by getBytesString.
     */
    public void fillMap(Map<String, Object> map, TransferObserver observer, boolean isChecked) {
        int progress = (int) ((double) observer.getBytesTransferred() * 100 / observer.getBytesTotal());
        map.put("id", observer.getId());
        map.put("checked", isChecked);
        map.put("fileName", observer.getAbsoluteFilePath());
        map.put("progress", progress);
        map.put("bytes", getBytesString(observer.getBytesTransferred()) + "/" + getBytesString(observer.getBytesTotal()));
        map.put("state", observer.getState());
        map.put("percentage", progress + "%");
    }

    /**
     * Divides by 1024 at least once and stops at the first unit where the value is below 512. For
     * example, 300 bytes gives "0.29 KB", and 1048576 bytes passes 1024 KB and gives "1.00 MB".
     * From 512 TB upward, it returns an empty string. The decimal separator follows the default
     * locale.
     */
    public String getBytesString(long bytes) {
        String[] quantifiers = new String[]{"KB", "MB", "GB", "TB"};
        double speedNum = bytes;
        for (int i = 0; i < quantifiers.length; i++) {
            speedNum /= 1024;
            if (speedNum < 512) {
                return String.format("%.2f", speedNum) + " " + quantifiers[i];
            }
        }
        return "";
    }

    /**
     * Returns the server directory as given when it is non-empty, without adding a slash.
     * Otherwise it returns today's date formatted as "yyyy/MM/dd/".
     */
    public String createAWSFileDir() {
        return TextUtils.isEmpty(cloudStorageFilePathFromServer) ? DateUtil.formatTime(System.currentTimeMillis(), datePattern) :
                cloudStorageFilePathFromServer;
    }

}
