package com.example.valtalia.other;

import android.graphics.Bitmap;

/**
 * Turns a decoded I420 frame (the Y plane, then U and V at half width and height, as the renderer
 * uploads it) into an ARGB bitmap.
 */
public class BitmapConverter {

    /** The frame as a bitmap, or null when the data is missing or shorter than width*height*3/2. */
    public static Bitmap toBitmap(byte[] yuv, int width, int height) {
        // I420 needs width*height luma bytes plus two quarter-size chroma planes, e.g. 4x2 needs 8
        // + 2 + 2 = 12 bytes.
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
            return null;
        }
        int frameSize = width * height;
        int chromaWidth = width / 2;
        int uStart = frameSize;
        int vStart = frameSize + frameSize / 4;
        int[] argb = new int[frameSize];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each chroma sample covers a 2x2 block of pixels, e.g. pixel (3, 1) reads chroma
                // sample 1 of row 0.
                int chroma = (y / 2) * chromaWidth + x / 2;
                int luma = (yuv[y * width + x] & 0xFF) - 16;
                int u = (yuv[uStart + chroma] & 0xFF) - 128;
                int v = (yuv[vStart + chroma] & 0xFF) - 128;
                // Fixed-point BT.601 with coefficients scaled by 256; luma below 16 counts as
                // black, and +128 rounds before the shift.
                int c = 298 * Math.max(luma, 0);
                int r = clamp((c + 409 * v + 128) >> 8);
                int g = clamp((c - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((c + 516 * u + 128) >> 8);
                argb[y * width + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
