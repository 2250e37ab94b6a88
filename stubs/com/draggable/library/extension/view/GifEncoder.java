// Stand-in for the image viewer's GifEncoder: writes bitmaps as the frames of an animated GIF.
package com.draggable.library.extension.view;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GifEncoder {
    private OutputStream out;
    private int loopCount;
    private int delayMillis;
    private boolean started;
    private int width;
    private int height;

    public void open(OutputStream out) {
        this.out = out;
        this.started = false;
    }

    /** 0 repeats without end. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** Delay of the frames added next, in milliseconds. */
    public void setFrameDelay(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    /** The first frame sets the picture size; later frames are drawn from the top-left corner, cut to that size. */
    public void addFrame(Bitmap frame) throws IOException {
        if (!started) {
            width = frame.getWidth();
            height = frame.getHeight();
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(width);
            writeShort(height);
            out.write(new byte[]{0, 0, 0});
            out.write(new byte[]{0x21, (byte) 0xff, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{3, 1});
            writeShort(loopCount);
            out.write(0);
            started = true;
        }
        int w = Math.min(width, frame.getWidth());
        int h = Math.min(height, frame.getHeight());
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] palette = new int[256];
        byte[] indexed = quantize(pixels, palette);
        out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
        writeShort(Math.max(0, delayMillis / 10));
        out.write(new byte[]{0, 0});
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        out.write(0x87);
        for (int color : palette) {
            out.write((color >> 16) & 0xff);
            out.write((color >> 8) & 0xff);
            out.write(color & 0xff);
        }
        writeLzw(indexed);
    }

    public void finish() throws IOException {
        out.write(0x3b);
        out.flush();
        out.close();
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /** Picks the 256 most used 12-bit colours and maps every pixel to the nearest of them. */
    private static byte[] quantize(int[] pixels, int[] palette) {
        int[] counts = new int[4096];
        for (int p : pixels) {
            counts[bin(p)]++;
        }
        Integer[] order = new Integer[4096];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> counts[b] - counts[a]);
        for (int i = 0; i < 256; i++) {
            int b = order[i];
            palette[i] = ((b >> 8) * 17) << 16 | (((b >> 4) & 15) * 17) << 8 | (b & 15) * 17;
        }
        byte[] nearest = new byte[4096];
        for (int b = 0; b < 4096; b++) {
            if (counts[b] == 0) {
                continue;
            }
            int best = 0;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < 256; i++) {
                int dr = ((palette[i] >> 16) & 0xff) - (b >> 8) * 17;
                int dg = ((palette[i] >> 8) & 0xff) - ((b >> 4) & 15) * 17;
                int db = (palette[i] & 0xff) - (b & 15) * 17;
                int distance = dr * dr + dg * dg + db * db;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
            nearest[b] = (byte) best;
        }
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            indexed[i] = nearest[bin(pixels[i])];
        }
        return indexed;
    }

    private static int bin(int argb) {
        return ((argb >> 20) & 15) << 8 | ((argb >> 12) & 15) << 4 | ((argb >> 4) & 15);
    }

    /** GIF's variable-width LZW with 8-bit symbols, written in sub-blocks of at most 255 bytes. */
    private void writeLzw(byte[] data) throws IOException {
        final int clear = 256;
        final int end = 257;
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        int[] acc = {0, 0};
        Map<Integer, Integer> table = new HashMap<>();
        int next = 258;
        int codeSize = 9;
        emit(packed, acc, clear, codeSize);
        int prefix = -1;
        for (byte value : data) {
            int k = value & 0xff;
            if (prefix < 0) {
                prefix = k;
                continue;
            }
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            emit(packed, acc, prefix, codeSize);
            if (next < 4096) {
                table.put(prefix << 8 | k, next++);
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                emit(packed, acc, clear, codeSize);
                table.clear();
                next = 258;
                codeSize = 9;
            }
            prefix = k;
        }
        if (prefix >= 0) {
            emit(packed, acc, prefix, codeSize);
            if (next >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }
        emit(packed, acc, end, codeSize);
        if (acc[1] > 0) {
            packed.write(acc[0] & 0xff);
        }
        out.write(8);
        byte[] bytes = packed.toByteArray();
        for (int pos = 0; pos < bytes.length; pos += 255) {
            int n = Math.min(255, bytes.length - pos);
            out.write(n);
            out.write(bytes, pos, n);
        }
        out.write(0);
    }

    private static void emit(ByteArrayOutputStream packed, int[] acc, int code, int size) {
        acc[0] |= code << acc[1];
        acc[1] += size;
        while (acc[1] >= 8) {
            packed.write(acc[0] & 0xff);
            acc[0] >>>= 8;
            acc[1] -= 8;
        }
    }
}
