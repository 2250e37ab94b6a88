// Stand-in for SVGAPlayer's SVGAParser: reads SVGA 2 files (zlib-deflated or zipped protobuf MovieEntity) in the background.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.opensource.svgaplayer.utils.log.SVGALogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {
    /** Called on the main thread; a caller may take a lambda for onComplete alone. */
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        /**
         * onError has an empty default here so a lambda can stand for the callback, while the
         * library's ParseCompletion declares both methods abstract.
         */
        default void onError() {
        }
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "SVGAParser");
        thread.setDaemon(true);
        return thread;
    });

    private static final SVGAParser SHARED = new SVGAParser(null);

    private volatile Context context;

    public SVGAParser(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static SVGAParser shareParser() {
        return SHARED;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void decodeFromAssets(final String name, ParseCompletion callback) {
        decode(() -> context.getAssets().open(name), callback);
    }

    public void decodeFromURL(final URL url, ParseCompletion callback) {
        decode(url::openStream, callback);
    }

    /** The stream is read to its end and closed. */
    public void decodeFromInputStream(final InputStream inputStream, String cacheKey, ParseCompletion callback) {
        // cacheKey is ignored in this stub, while the library uses it to store and look up the
        // decoded file in its cache.
        decode(() -> inputStream, callback);
    }

    private void decode(Source source, ParseCompletion callback) {
        EXECUTOR.execute(() -> {
            SVGAVideoEntity entity = null;
            try (InputStream in = source.open()) {
                entity = parse(readAll(in));
            } catch (Exception e) {
                SVGALogger.error("SVGAParser", "decode failed", e);
            }
            final SVGAVideoEntity result = entity;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    callback.onComplete(result);
                } else {
                    callback.onError();
                }
            });
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static SVGAVideoEntity parse(byte[] data) throws IOException {
        Map<String, Bitmap> images = new HashMap<>();
        byte[] movie = null;
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String name = entry.getName();
                    if (name.equals("movie.binary")) {
                        movie = readAll(zip);
                    } else if (name.endsWith(".png")) {
                        putImage(images, name.substring(name.lastIndexOf('/') + 1, name.length() - 4), readAll(zip));
                    }
                }
            }
            // A zip without movie.binary fails here, while the library also accepts SVGA 1.x zips
            // described by a movie.spec JSON file.
            if (movie == null) {
                throw new IOException("zip holds no movie.binary");
            }
        } else {
            try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
                movie = readAll(in);
            }
        }
        return readMovie(new Proto(movie, 0, movie.length), images);
    }

    private static void putImage(Map<String, Bitmap> images, String key, byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            images.put(key, bitmap);
        }
    }

    /** MovieEntity: 2 = params, 3 = images (map of key to PNG bytes), 4 = sprites. */
    private static SVGAVideoEntity readMovie(Proto p, Map<String, Bitmap> images) throws IOException {
        float width = 0f;
        float height = 0f;
        int fps = 0;
        int frames = 0;
        List<SVGAVideoEntity.Sprite> sprites = new ArrayList<>();
        while (p.more()) {
            int tag = p.tag();
            if (tag == (2 << 3 | 2)) {
                Proto params = p.message();
                while (params.more()) {
                    int t = params.tag();
                    switch (t >>> 3) {
                        case 1: width = params.float32(t); break;
                        case 2: height = params.float32(t); break;
                        case 3: fps = (int) params.varint(t); break;
                        case 4: frames = (int) params.varint(t); break;
                        default: params.skip(t);
                    }
                }
            } else if (tag == (3 << 3 | 2)) {
                Proto entry = p.message();
                String key = null;
                byte[] value = null;
                while (entry.more()) {
                    int t = entry.tag();
                    if (t == (1 << 3 | 2)) {
                        key = entry.string();
                    } else if (t == (2 << 3 | 2)) {
                        value = entry.bytes();
                    } else {
                        entry.skip(t);
                    }
                }
                if (key != null && value != null) {
                    putImage(images, key, value);
                }
            } else if (tag == (4 << 3 | 2)) {
                sprites.add(readSprite(p.message()));
            } else {
                p.skip(tag);
            }
        }
        if (width <= 0f || height <= 0f || frames <= 0) {
            throw new IOException("movie has no size or frames");
        }
        return new SVGAVideoEntity(width, height, fps, frames, images, sprites);
    }

    /** SpriteEntity: 1 = image key, 2 = frames; FrameEntity: 1 = alpha, 2 = layout, 3 = transform. */
    private static SVGAVideoEntity.Sprite readSprite(Proto p) throws IOException {
        SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
        sprite.frames = new ArrayList<>();
        while (p.more()) {
            int tag = p.tag();
            if (tag == (1 << 3 | 2)) {
                sprite.imageKey = p.string();
            } else if (tag == (2 << 3 | 2)) {
                Proto f = p.message();
                SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
                while (f.more()) {
                    int t = f.tag();
                    if (t >>> 3 == 1) {
                        frame.alpha = f.float32(t);
                    } else if (t == (2 << 3 | 2)) {
                        float[] layout = floats(f.message(), 4);
                        frame.x = layout[0];
                        frame.y = layout[1];
                        frame.width = layout[2];
                        frame.height = layout[3];
                    } else if (t == (3 << 3 | 2)) {
                        float[] m = floats(f.message(), 6);
                        frame.transform.setValues(new float[]{m[0], m[2], m[4], m[1], m[3], m[5], 0f, 0f, 1f});
                    } else {
                        f.skip(t);
                    }
                }
                sprite.frames.add(frame);
            } else {
                p.skip(tag);
            }
        }
        return sprite;
    }

    /** Reads float fields 1..count of a message; absent fields stay 0. */
    private static float[] floats(Proto p, int count) throws IOException {
        float[] values = new float[count];
        while (p.more()) {
            int t = p.tag();
            int field = t >>> 3;
            if (field >= 1 && field <= count) {
                values[field - 1] = p.float32(t);
            } else {
                p.skip(t);
            }
        }
        return values;
    }

    /** Protocol buffer wire-format reader over a slice of a byte array. */
    private static final class Proto {
        private final byte[] buf;
        private int pos;
        private final int end;

        Proto(byte[] buf, int pos, int end) {
            this.buf = buf;
            this.pos = pos;
            this.end = end;
        }

        boolean more() {
            return pos < end;
        }

        int tag() throws IOException {
            return (int) rawVarint();
        }

        private long rawVarint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = buf[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }

        long varint(int tag) throws IOException {
            if ((tag & 7) != 0) {
                throw new IOException("field " + (tag >>> 3) + " is not a varint");
            }
            return rawVarint();
        }

        float float32(int tag) throws IOException {
            if ((tag & 7) != 5) {
                throw new IOException("field " + (tag >>> 3) + " is not a float");
            }
            int bits = fixed(4);
            return Float.intBitsToFloat(bits);
        }

        private int fixed(int size) throws IOException {
            if (end - pos < size) {
                throw new IOException("truncated fixed field");
            }
            int value = 0;
            for (int i = 0; i < size && i < 4; i++) {
                value |= (buf[pos + i] & 0xff) << (8 * i);
            }
            pos += size;
            return value;
        }

        private int length() throws IOException {
            long len = rawVarint();
            if (len < 0 || len > end - pos) {
                throw new IOException("bad length");
            }
            return (int) len;
        }

        Proto message() throws IOException {
            int len = length();
            Proto sub = new Proto(buf, pos, pos + len);
            pos += len;
            return sub;
        }

        byte[] bytes() throws IOException {
            int len = length();
            byte[] out = new byte[len];
            System.arraycopy(buf, pos, out, 0, len);
            pos += len;
            return out;
        }

        String string() throws IOException {
            return new String(bytes(), StandardCharsets.UTF_8);
        }

        void skip(int tag) throws IOException {
            switch (tag & 7) {
                case 0: rawVarint(); break;
                case 1: fixed(8); break;
                case 2: int len = length(); pos += len; break; // the length's own bytes are read before pos moves on
                case 5: fixed(4); break;
                default: throw new IOException("unknown wire type " + (tag & 7));
            }
        }
    }
}
