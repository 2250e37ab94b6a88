/*
 * Static helpers that load images from file, content, http(s), raw-resource or asset URIs, shrink
 * them by decoder subsampling and Matrix scaling, correct orientation from EXIF data, and encode
 * them to compressed bytes. The path-based compress methods decode twice: first bounds only, to
 * read the size and pick an inSampleSize, then the pixels. Both reads go through decodeImage and
 * openInputStream, which open a fresh stream on each call. The decoded bitmap then goes through a
 * Matrix scale (plus an EXIF rotation on the min-side path) before bitmapToByteArray encodes it.
 * The path-based and Bitmap-based compress methods recycle the bitmaps they create and call
 * System.gc(), checking identity first because the scaling step can hand back its input.
 */
package cn.dranovel.other.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import cn.dranovel.simple_network_engine.other.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 图片工具类，
 * 1：可以对图片进行压缩，即在尽量保证图片质量的前提下，尽可能的缩小图片大小
 * 2：可以对图片进行缩放，即按照某个标准将图片的尺寸缩放至我们需要的大小
 */
public final class ImageTools {

    private final static String TAG = ImageTools.class.getSimpleName();

    /**
     * IMAGE_MAX_PIXELS_NONE is also the "no limit" marker for minSideLength in
     * computeInitialSampleSize, so -1 disables either bound.
     */
    public interface Constants {

        /**
         * 没有最大像素限制
         */
        int IMAGE_MAX_PIXELS_NONE = -1;

        String SCHEME_HTTP = "http";

        String SCHEME_FILE = "file";

        String SCHEME_HTTPS = "https";

        String SCHEME_RESOURCE = "resource";

        String SCHEME_RESOURCE_FULL = SCHEME_RESOURCE + "://";

        String SCHEME_ASSETS = "assets";

        String SCHEME_THUMBNAILS = "thumbnails";

        String SCHEME_THUMBNAILS_FULL = SCHEME_THUMBNAILS + "://";


        /**
         * Both timeouts are in milliseconds, 20 seconds each, and are applied to the URLConnection
         * in openRemoteInputStream.
         */
        int IMAGE_CONNECT_TIMEOUT = 20 * 1000;
        int IMAGE_READ_TIMEOUT = 20 * 1000;

    }

    /**
     * 这是一个工具类, 不能创建对象.
     */
    private ImageTools() {
        // Throwing here also stops creation through reflection, not only through normal code.
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }


    /**
     * <p/>
     * 描述：Bitmap转换为字节数组<br/>
     *
     * @param format    the format to compress the image as.看下Bitmap类是否有什么静态变量来指定.
     * @param bitmap    bitmap对象
     * @param quality   hint to the compressor, 0-100. 0 meaning compress for small size,
     *                  100 meaning compress for max quality. Some formats, like PNG which is
     *                  lossless, will ignore the quality setting
     * @param isRecycle 是否回收该图片.true,回收; false, 不回收.
     * @return image bytes
     */
    public static byte[] bitmapToByteArray(Bitmap.CompressFormat format,
                                           Bitmap bitmap, int quality, boolean isRecycle) throws Exception {
        // The whole encoded image is held in memory. Closing a ByteArrayOutputStream has no
        // effect, so the try/catch below only guards the declared exception.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        // Recycling before toByteArray still works because compress has already written every
        // encoded byte into baos.
        if (isRecycle) {
            bitmap.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p/>
     * 描述：压缩图片，内部会自动调用System.gc()<br/>
     */
    public static byte[] compressedImageWithMaxSideLength(String imagePath, int maxSideLength, Bitmap.CompressFormat format,
                                                          int quality) throws Exception {
        DebugLog.e(TAG, "-------------->  开始进行图片压缩, \nimagePath = " + imagePath
                + ", \nmaxSideLength = " + maxSideLength);
        // 1：只获取图片的信息，不获取图片内容，主要是为了获取图片的大小 (目的是为了对图片的大小进行压缩)
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // With inJustDecodeBounds the decoder only fills outWidth/outHeight and returns null, so
        // bitmap is null until the second decode below.
        ops.inJustDecodeBounds = true;
        Bitmap bitmap = decodeImage(imagePath, ops);
        int width = ops.outWidth;
        int height = ops.outHeight;

        DebugLog.e(TAG, "-------------->  原图尺寸 ## width = " + width + " # height = " + height);

        // 2：如果图片尺寸大于设定的尺寸，那么对图片的尺寸进行缩放
        if (width > maxSideLength || height > maxSideLength) {
            // 计算最终缩放的尺寸
            int tempWidth;
            int tempHeight;
            // Worked case: 4000x3000 with maxSideLength 1000 gives tempWidth 1000 and tempHeight
            // 3000*1000/4000 = 750, keeping the aspect ratio.
            if (width > height) {//横图
                tempWidth = maxSideLength;
                tempHeight = height * tempWidth / width;
            } else if (width < height) {//竖图
                tempHeight = maxSideLength;
                tempWidth = width * tempHeight / height;
            } else {//方图
                tempWidth = tempHeight = maxSideLength;
            }

            // Continuing 4000x3000 to 1000x750: minSide 750 and maxPixels 750000 give lowerBound
            // ceil(sqrt(12000000/750000)) = 4 and upperBound min(5, 4) = 4, so the sample size is
            // 4 and the decode yields 1000x750.
            ops.inSampleSize = computeSampleSize(ops, Math.min(tempWidth, tempHeight), tempWidth * tempHeight);
        } else {
            // 图片尺寸没有大于设定的尺寸, 则什么都不做
            ops.inSampleSize = 1;
        }

        DebugLog.e(TAG, "-------------->  图片采样率 ## inSampleSize: " + ops.inSampleSize);

        /**
         *  3: 对图片进行缩放
         *  缩放的目的是：将图片的尺寸进行合理的缩小，可以降低图片在传输过程中的总大小
         *  inJustDecodeBounds 为false, 即对图片内容进行解码，decodeStream返回的是图片
         *  我们只控制采样率，从而达到缩放图片的目的，inSampleSize 将解析后的宽高等数据按倍数缩小
         */
        ops.inJustDecodeBounds = false;

        DebugLog.e(TAG, "-------------->  开始进行尺寸放缩.");

        // A new stream is opened here because the bounds-only pass consumed and closed the first
        // one.
        bitmap = decodeImage(imagePath, ops);
        DebugLog.e(TAG, "-------------->  放缩结果 ## width: " + bitmap.getWidth() + " # height: "
                + bitmap.getHeight() + " ## size = " + OtherTools.getBitmapSize(bitmap));


        DebugLog.e(TAG, "-------------->  开始进行质量压缩.");

        // 4:将图片进行质量压缩，尽可能的保证图片质量
        byte[] bytes = compressedImageWithMaxSideLength(bitmap, maxSideLength, format, quality);
        DebugLog.e(TAG, String.format("-------------->  质量压缩结果 : 图片原始大小=%s, 压缩之后的图片大小=%s", new File(imagePath).length(),
                bytes.length));

        // Recycling here is the caller's job because the Bitmap overload leaves its input alone;
        // bytes is an independent copy.
        bitmap.recycle();
        System.gc();
        return bytes;
    }

    /**
     * <p/>
     * 描述：压缩图片, 先按最小边进行尺寸放缩并校正图片方向, 然后以JPEG格式进行质量压缩, 内部会自动调用System.gc()<br/>
     */
    public static byte[] compressedImageWithMinSideLength(String imagePath, int minSideLength) throws Exception {
        DebugLog.e(TAG, "-------------->  开始进行图片压缩, \nimagePath = " + imagePath
                + ", \nminSideLength = " + minSideLength);
        // 1：只获取图片的尺寸信息
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        decodeImage(imagePath, ops);
        int width = ops.outWidth;
        int height = ops.outHeight;

        DebugLog.e(TAG, "-------------->  原图尺寸 ## width = " + width + " # height = " + height);

        // 2：如果图片的两条边都大于设定的尺寸，那么计算采样率
        if (width > minSideLength && height > minSideLength) {
            if (width > height) {//横图
                width = minSideLength;
            } else if (width < height) {//竖图
                height = minSideLength;
            } else {//方图
                width = minSideLength;
                height = width;
            }

            // Only one side is replaced by minSideLength. Only the side limit is used, so both
            // decoded sides stay at or above minSideLength. For example, 4000x3000 with 1000
            // gives a sample size of 3.
            ops.inSampleSize = computeInitialSampleSize(ops, minSideLength, Constants.IMAGE_MAX_PIXELS_NONE);
        } else {
            ops.inSampleSize = 1;
        }

        DebugLog.e(TAG, "-------------->  图片采样率 ## inSampleSize: " + ops.inSampleSize);

        // 3: 按采样率解码图片
        ops.inJustDecodeBounds = false;

        DebugLog.e(TAG, "-------------->  开始进行尺寸放缩.");

        // The short side may still be above minSideLength after subsampling; the next step scales
        // it to exactly minSideLength.
        Bitmap bitmap = decodeImage(imagePath, ops);
        DebugLog.e(TAG, "-------------->  放缩结果 ## width: " + bitmap.getWidth() + " # height: "
                + bitmap.getHeight() + " ## size = " + OtherTools.getBitmapSize(bitmap));

        // The EXIF angle is read from imagePath itself, because the decoded Bitmap carries no
        // orientation data.
        DebugLog.e(TAG, "-------------->  开始进行图片方向校正.");

        // 4: 按最小边缩放并校正图片方向
        Bitmap scaledBitmap = getScaleImageByDegreeWithMinSideLengthAndOriginalImagePath(bitmap, minSideLength, imagePath);
        DebugLog.e(TAG, "-------------->  图片方向校正结果 ## width: " + scaledBitmap.getWidth() + " # height: "
                + scaledBitmap.getHeight() + " ## size = " + OtherTools.getBitmapSize(scaledBitmap));

        // Output is always JPEG at quality 80. The last argument is false because both bitmaps are
        // recycled below after the identity check.
        DebugLog.e(TAG, "-------------->  开始进行质量压缩.");

        // 5: 质量压缩
        byte[] bytes = bitmapToByteArray(Bitmap.CompressFormat.JPEG, scaledBitmap, 80, false);
        DebugLog.e(TAG, String.format("-------------->  质量压缩结果 : 图片原始大小=%s, 压缩之后的图片大小=%s", new File(imagePath).length(),
                bytes.length));

        bitmap.recycle();
        // createBitmap in the scaling step can return its input unchanged, so recycling both
        // without this check would recycle the same object twice.
        if (scaledBitmap != bitmap) {
            scaledBitmap.recycle();
        }
        System.gc();
        return bytes;
    }


    /**
     * Returns a raw divisor with no power-of-two rounding. lowerBound is the smallest divisor that
     * keeps w*h/size² within maxNumOfPixels, and upperBound is the largest that keeps both sides
     * at or above minSideLength.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == Constants.IMAGE_MAX_PIXELS_NONE) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

        int upperBound = (minSideLength == Constants.IMAGE_MAX_PIXELS_NONE) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // Example: 4000x3000 with minSide 750 and maxPixels 100000 gives lowerBound
        // ceil(sqrt(120)) = 11 and upperBound 4, so 11 is returned and the pixel cap wins over the
        // side limit.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // When only the pixel cap is set, lowerBound is the answer. When a side limit is set,
        // upperBound wins, even if a pixel cap is also given.
        if ((maxNumOfPixels == Constants.IMAGE_MAX_PIXELS_NONE) &&
                (minSideLength == Constants.IMAGE_MAX_PIXELS_NONE)) {
            return 1;
        } else if (minSideLength == Constants.IMAGE_MAX_PIXELS_NONE) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 计算图片采样率, 结果不大于8时取2的幂, 否则向上取8的倍数.
     *
     * @param options        已解析出图片尺寸的Options
     * @param minSideLength  最小边长度, -1 表示不限制
     * @param maxNumOfPixels 最大像素数, -1 表示不限制
     * @return 采样率
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {

        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Small sizes round up to the next power of two (3 becomes 4, 5 becomes 8). Larger ones
        // round up to a multiple of 8 (9 and 10 both become 16), so the result is never below the
        // initial size.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }


    /**
     * Returns null for null, recycled or empty bitmaps. Otherwise it returns a new square
     * ARGB_8888 bitmap whose side is the input's shorter side, and the input is not recycled.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0
                || bitmap.getHeight() == 0) {
            return null;
        }

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        int width = Math.min(sourceWidth, sourceHeight);

        // Centers the square crop. For 300x200 the side is 200, left is 50 and top is 0, so src is
        // (50,0)-(250,200).
        int left = (int) ((sourceWidth - width) / 2f);
        int top = (int) ((sourceHeight - width) / 2f);

        Rect src = new Rect(left, top, left + width, top + width);
        RectF dst = new RectF(0, 0, width, width);

        // the output bitmap
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        // bitmap draw tool
        Canvas canvas = new Canvas(output);
        // style
        Paint paint = new Paint();
        // use anti alias
        paint.setAntiAlias(true);
        // clear canvas
        canvas.drawARGB(0, 0, 0, 0);
        // paint color
        paint.setColor(0xff424242);

        // The circle only marks which pixels to keep; its color is irrelevant. With SRC_IN set
        // next, the bitmap is drawn only where the circle already has alpha, so the corners stay
        // transparent.
        canvas.drawCircle(dst.centerX(), dst.centerY(), width / 2f, paint);
        // only display the top layer
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // draw
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }

    /**
     * <p/>
     * 描述：获取图片的方向<br/>
     *
     * @param path 图片路径, 与 decodeImage 一样可以是 file、content 等 uri
     */
    private static int getImageSpinAngle(String path) {
        // Any failure to open or parse the stream is logged and yields 0. EXIF values other than
        // the three pure rotations, including the mirrored ones, also map to 0.
        int result = 0;
        // Try-with-resources closes the stream on every path. A null stream from openInputStream
        // is skipped at close, and the resulting failure is caught below.
        try (InputStream stream = openInputStream(Uri.parse(path))) {
            ExifInterface exifInterface = new ExifInterface(stream);
            int flag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (flag) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (Throwable e) {
            DebugLog.e(TAG, e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * 不管图片是横向的还是竖向的，总是最小边放缩到我们想要的minSideLength
     *
     * @param minSideLength      图片最小边的目标长度
     * @param originalImagePath  原图的路径，为了获取图片的方向
     */
    private static Bitmap getScaleImageByDegreeWithMinSideLengthAndOriginalImagePath(
            Bitmap bitmap, int minSideLength, String originalImagePath) throws Exception {
        // The scale uses the shorter side, so it lands on exactly minSideLength. Example:
        // 1333x1000 with 750 scales by 0.75 to about 1000x750. If either side is already at or
        // below minSideLength, there is no scaling.
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        DebugLog.e(TAG, "getImage original ## width: " + originalWidth + " # height: "
                + originalHeight);

        Matrix matrix = null;
        if (minSideLength > 0) {
            matrix = new Matrix();
            if (originalWidth > minSideLength && originalHeight > minSideLength) {
                if (originalWidth > originalHeight) {//图片是横的
                    matrix.postScale(minSideLength / (float) originalHeight,
                            minSideLength / (float) originalHeight);
                } else {
                    matrix.postScale(minSideLength / (float) originalWidth,
                            minSideLength / (float) originalWidth);
                }
            }
        }
        // An empty path skips rotation, which is how the public scale methods use this without
        // EXIF.
        if (!TextUtils.isEmpty(originalImagePath)) {
            // 矫正图片方向
            if (matrix == null) {
                matrix = new Matrix();
            }
            int degree = getImageSpinAngle(originalImagePath);
            // postRotate is applied after the scale, and createBitmap places the rotated result at
            // the origin, so 90 or 270 degrees swaps the output width and height.
            matrix.postRotate(degree);
        }

        // With a null matrix (no scaling, no path), this can return the input bitmap itself, which
        // is why callers compare identity before recycling.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, originalWidth,
                originalHeight, matrix, true);


        DebugLog.e(TAG, "getOriginal changed ## width: " + result.getWidth() + " # height: "
                + result.getHeight());

        return result;
    }

    /**
     * <p/>
     * 描述：缩放图片,按照图片的原始比例进行按比缩小<br/>
     * 备注：这个方法同 getScaleImageByDegreeWithMinSideLengthAndOriginalImagePath 有些不同，
     * 这个方法传入的参数 maxSideLength 是用于如果原始图片的最大边大于该值才进行按比缩小，
     * 否则不进行按比缩小
     *
     * @param bitmap        原始的bitmap对象
     * @param maxSideLength 用于如果原始图片的最大边大于该值则会进行按比缩小, 即# 压缩后的图片的长和宽 都 小于等于 这个传入的maxSideLength值
     * @return the bitmap of scaled
     */
    public static Bitmap getScaleImageWithMaxSideLength(
            Bitmap bitmap, int maxSideLength) throws Exception {

        // Each invalid input returns null rather than throwing; compressedImageWithMaxSideLength
        // turns that null into an empty array.
        if (bitmap == null) {
            return null;
        }

        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }

        if (maxSideLength <= 0) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        DebugLog.e(TAG, "-------------->  原图尺寸 ## width = " + width + " # height = " + height);

        if (width > maxSideLength || height > maxSideLength) {
            // 计算最终缩放的尺寸
            int tempWidth;
            int tempHeight;
            // Example: 2000x1000 with max 800 gives tempWidth 800 and tempHeight 400. The 400 is
            // passed on as the short-side target, so the scale factor 0.4 yields 800x400.
            if (width > height) {//横图
                tempWidth = maxSideLength;
                tempHeight = height * tempWidth / width;
            } else if (width < height) {//竖图
                tempHeight = maxSideLength;
                tempWidth = width * tempHeight / height;
            } else {//方图
                tempWidth = tempHeight = maxSideLength;
            }

            // 按缩放后的最小边进行缩放
            return getScaleImageByDegreeWithMinSideLengthAndOriginalImagePath(bitmap, Math.min(tempWidth, tempHeight), "");
        }

        // No copy is made when the image already fits, so callers get back their own object.
        return bitmap;
    }

    /**
     * <p/>
     * 描述：按比缩小图片, 使图片的最小边缩放到minSideLength<br/>
     */
    public static Bitmap getScaleImageWithMinSideLength(
            Bitmap bitmap, int minSideLength) throws Exception {
        return getScaleImageByDegreeWithMinSideLengthAndOriginalImagePath(bitmap, minSideLength, "");
    }

    /**
     * <p/>
     * 描述：缩小图片大小,先对图片尺寸进行缩小，然后进行质量压缩.<br/>
     *
     * @param bitmap        该方法不会主动回收这个传入的图片对象.
     * @param maxSideLength 图片最大边的最大长度
     * @param format        the format to compress the image as.看下Bitmap类是否有什么静态变量来指定.
     * @param quality       hint to the compressor, 0-100. 0 meaning compress for small size,
     *                      100 meaning compress for max quality. Some formats, like PNG which is
     *                      lossless, will ignore the quality setting
     * @return the image byte array
     */
    public static byte[] compressedImageWithMaxSideLength(Bitmap bitmap, int maxSideLength,
                                                          Bitmap.CompressFormat format, int quality) throws Exception {

        // null here means invalid input or a non-positive maxSideLength, reported as an empty
        // array rather than an exception.
        Bitmap bm = getScaleImageWithMaxSideLength(bitmap, maxSideLength);
        if (bm == null) {
            return new byte[0];
        }

        byte[] b = bitmapToByteArray(format, bm, quality, false);
        // The caller's bitmap is never recycled; only a scaled copy produced above is released.
        if (bm != bitmap) {
            bm.recycle();
        }
        System.gc();
        return b;
    }

    /**
     * <p/>
     * 描述：缩小图片大小,先对图片尺寸进行缩小，然后进行质量压缩.<br/>
     *
     * @param imageBuf      图片数据
     * @param maxSideLength 图片最大边的最大长度
     * @param format        the format to compress the image as.看下Bitmap类是否有什么静态变量来指定.
     * @param quality       hint to the compressor, 0-100. 0 meaning compress for small size,
     *                      100 meaning compress for max quality. Some formats, like PNG which is
     *                      lossless, will ignore the quality setting
     * @return the image byte array
     */
    public static byte[] compressedImageWithMaxSideLength(byte[] imageBuf, int maxSideLength,
                                                          Bitmap.CompressFormat format, int quality) throws Exception {
        if (imageBuf == null || imageBuf.length <= 0) {
            return new byte[0];
        }

        // decodeByteArray returns null for data it cannot decode, which then flows through the
        // null check in the Bitmap overload and yields an empty array.
        return compressedImageWithMaxSideLength(BitmapFactory.decodeByteArray(imageBuf, 0, imageBuf.length), maxSideLength, format, quality);
    }

    /**
     * 描述：根据传入的uri生成对应的InputStream<br/>
     */
    private static InputStream openInputStream(Uri uri) throws Exception {
        InputStream stream = null;

        // A path with no scheme, such as "/sdcard/a.jpg", is treated as a local file. For file
        // URIs only the path part is opened.
        String scheme = uri.getScheme();
        if (scheme == null || Constants.SCHEME_FILE.equals(scheme)) {
            stream = openFileInputStream(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            stream = openContentInputStream(uri);
        } else if (Constants.SCHEME_HTTP.equals(scheme) || Constants.SCHEME_HTTPS.equals(scheme)) {
            stream = openRemoteInputStream(uri);
        } else if (Constants.SCHEME_RESOURCE.equals(scheme)) {
            stream = openResourceStream(uri);
        } else if (Constants.SCHEME_ASSETS.equals(scheme)) {
            stream = openAssetsStream(uri);
        } else {
            // An unknown scheme with an empty path, such as "xyz:abc", is opened as a file named
            // by the whole string. Otherwise null is returned, and decodeImage passes it to the
            // decoder.
            if (!TextUtils.isEmpty(scheme) && TextUtils.isEmpty(uri.getPath())) {
                stream = openFileInputStream(uri.toString());
            }
        }

        return stream;
    }

    /**
     * The stream is closed in finally even when decoding throws, and the null check covers schemes
     * openInputStream does not handle.
     */
    private static Bitmap decodeImage(String imagePath, BitmapFactory.Options ops) throws Exception {
        InputStream stream = openInputStream(Uri.parse(imagePath));
        try {
            return BitmapFactory.decodeStream(stream, null, ops);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    private static InputStream openRemoteInputStream(Uri uri) throws Exception {
        URL url = new URL(uri.toString());
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(Constants.IMAGE_CONNECT_TIMEOUT);
        connection.setReadTimeout(Constants.IMAGE_READ_TIMEOUT);

        // getContent is cast to InputStream. getContentLength is stored alongside and is -1 when
        // the server sends no length.
        return new RemoteInputStream((InputStream) connection.getContent(),
                connection.getContentLength());
    }

    private static InputStream openAssetsStream(Uri uri) throws Exception {
        return ApplicationSingleton.getInstance.getApplication().getAssets().open(uri.getPath().substring(1));
    }

    private static InputStream openResourceStream(Uri uri) throws Exception {
        int id = Integer.parseInt(uri.getHost());
        return ApplicationSingleton.getInstance.getApplication().getResources().openRawResource(id);
    }

    private static InputStream openContentInputStream(Uri uri) throws Exception {
        ContentResolver contentResolver = ApplicationSingleton.getInstance.getApplication().getContentResolver();
        return contentResolver.openInputStream(uri);
    }

    private static InputStream openFileInputStream(String path) throws Exception {
        return new FileInputStream(path);
    }

    /**
     * Wraps the connection stream so the content length travels with it. Only read() and close()
     * are forwarded, so bulk reads use InputStream's default loop over read().
     */
    private static class RemoteInputStream extends InputStream {
        private InputStream input;
        private int contentLength;

        public RemoteInputStream(InputStream input, int contentLength) {
            this.input = input;
            this.contentLength = contentLength;
        }

        public int getContentLength() {
            return contentLength;
        }

        @Override
        public int read() throws IOException {
            return input.read();
        }

        @Override
        public void close() throws IOException {
            input.close();
        }
    }

    // --------------放缩图片
    // --------------------------------------------------------------------------------------
    private static Bitmap rotatingImage(int angle, Bitmap bitmap) {
        // 旋转
        Matrix matrix = new Matrix();
        // createBitmap sizes the output to the rotated bounds, so 90 degrees turns a 200x100
        // bitmap into 100x200.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleImageSize(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The axes scale independently, so the aspect ratio is not kept. 200x100 to 100x100 gives
        // scaleX 0.5 and scaleY 1.0.
        float scaleX = (float) w / (float) width;
        float scaleY = (float) h / (float) height;
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
