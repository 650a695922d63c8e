/*
 * Blurs a bitmap's red, green and blue channels in two sliding-window passes and keeps each
 * pixel's alpha. The row pass writes averaged channels into three per-pixel arrays. The column
 * pass reads those arrays and writes the result back into the pixel array, which is then stored
 * into the bitmap. Samples are weighted in a triangle, from 1 at the window edges up to radius + 1
 * at the centre. Running sums make each step cost the same whatever the radius.
 */
package com.example.valtalia.other;

import android.graphics.Bitmap;

public class StackBlur {

    /**
     * Box blur pass in two directions: rows first into per-channel sums, then columns back into
     * the pixel array. When inPlace is true the input bitmap itself is overwritten; otherwise a
     * mutable copy is blurred and returned.
     */
    public static Bitmap blur(Bitmap input, int radius, boolean inPlace) {
        Bitmap working;
        if (inPlace)
            working = input;
        else
            working = input.copy(input.getConfig(), true);

        // The copy above is made before this check. A radius below 1 returns null and leaves input
        // unchanged.
        if (radius < 1) {
            return null;
        }

        int w = working.getWidth();
        int h = working.getHeight();
        int[] pix = new int[w * h];
        working.getPixels(pix, 0, w, 0, 0, w, h);
        int maxX = w - 1;
        int maxY = h - 1;
        int pixels = w * h;
        int samples = radius + radius + 1;
        int[] rSums = new int[pixels];
        int[] gSums = new int[pixels];
        int[] bSums = new int[pixels];
        // Sized for the longer side because it holds column indexes in the row pass and row
        // offsets in the column pass.
        int[] xRows = new int[Math.max(w, h)];
        // div becomes (radius + 1) squared, the sum of the weights; radius 2 gives 1 + 2 + 3 + 2 +
        // 1 = 9.
        int div = (samples + 1) >> 1;
        div *= div;
        // A weighted sum is at most 255 * div, which is below the table size, so lookup[sum] gives
        // the average without a division per pixel. The table grows with the square of the radius.
        int[] lookup = new int[div * 256];
        for (int i = 0; i < (div * 256); ++i) {
            lookup[i] = (i / div);
        }
        // Ring buffer holding the red, green and blue of each sample in the window.
        int[][] seq = new int[samples][3];
        int radiusPlusOne = radius + 1;
        int rowOffset = 0;
        int center_offset = 0;
        for (int y = 0; y < h; ++y) {
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            int inR = 0;
            int inG = 0;
            int inB = 0;
            int outR = 0;
            int outG = 0;
            int outB = 0;
            // Primes the window for x = 0. Offsets left of the row repeat the first pixel and
            // offsets past maxX repeat the last. Samples right of centre start in the in sums; the
            // centre and those left of it start in the out sums.
            for (int i = -radius; i <= radius; ++i) {
                int x = pix[center_offset + Math.min(maxX, Math.max(i, 0))];
                int[] sir = seq[i + radius];
                sir[0] = (x & 0xff0000) >> 16;
                sir[1] = (x & 0x00ff00) >> 8;
                sir[2] = (x & 0x0000ff);

                int rbs = radiusPlusOne - Math.abs(i);
                sumR += sir[0] * rbs;
                sumG += sir[1] * rbs;
                sumB += sir[2] * rbs;
                if (i > 0) {
                    inR += sir[0];
                    inG += sir[1];
                    inB += sir[2];
                } else {
                    outR += sir[0];
                    outG += sir[1];
                    outB += sir[2];
                }
            }
            int sequence = radius;
            // Each step stores the average and removes the left half from the sum. It then evicts
            // the oldest slot and loads the pixel radius + 1 to the right into it. It adds the
            // right half, and finally moves the new centre from the in sums to the out sums.
            for (int x = 0; x < w; ++x) {
                rSums[center_offset] = lookup[sumR];
                gSums[center_offset] = lookup[sumG];
                bSums[center_offset] = lookup[sumB];
                sumR -= outR;
                sumG -= outG;
                sumB -= outB;
                int[] sir = seq[(sequence - radius + samples) % samples];
                outR -= sir[0];
                outG -= sir[1];
                outB -= sir[2];
                // The clamped right-edge column depends only on x, so it is computed on the first
                // row and reused for every later row.
                if (y == 0) {
                    xRows[x] = Math.min(x + radius + 1, maxX);
                }
                int p = pix[rowOffset + xRows[x]];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                inR += sir[0];
                inG += sir[1];
                inB += sir[2];
                sumR += inR;
                sumG += inG;
                sumB += inB;
                sequence++;
                sequence %= samples;
                sir = seq[sequence % samples];
                outR += sir[0];
                outG += sir[1];
                outB += sir[2];
                inR -= sir[0];
                inG -= sir[1];
                inB -= sir[2];
                center_offset++;
            }
            rowOffset += w;
        }
        for (int x = 0; x < w; x++) {
            int inR = 0;
            int inG = 0;
            int inB = 0;
            int outR = 0;
            int outG = 0;
            int outB = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            // yy starts radius rows above the top; Math.max(0, yy) reads row 0 for those rows.
            int yy = -radius * w;
            for (int i = -radius; i <= radius; ++i) {
                int s = Math.max(0, yy) + x;
                int[] sir = seq[i + radius];
                sir[0] = rSums[s];
                sir[1] = gSums[s];
                sir[2] = bSums[s];
                int rbs = radiusPlusOne - Math.abs(i);
                sumR += rSums[s] * rbs;
                sumG += gSums[s] * rbs;
                sumB += bSums[s] * rbs;
                if (i > 0) {
                    inR += sir[0];
                    inG += sir[1];
                    inB += sir[2];
                } else {
                    outR += sir[0];
                    outG += sir[1];
                    outB += sir[2];
                }
                // Stops stepping at the last row, so an image shorter than the radius repeats row
                // maxY. Example: h = 2 with radius 3 samples rows 0, 0, 0, 0, 1, 1, 1.
                if (i < maxY) {
                    yy += w;
                }
            }
            center_offset = x;
            int sequence = radius;
            for (int y = 0; y < h; ++y) {
                pix[center_offset] = ((pix[center_offset] & 0xff000000) | (lookup[sumR] << 16) | (lookup[sumG] << 8) | lookup[sumB]);
                sumR -= outR;
                sumG -= outG;
                sumB -= outB;
                int[] sir = seq[(sequence - radius + samples) % samples];
                outR -= sir[0];
                outG -= sir[1];
                outB -= sir[2];
                // xRows now holds the array offset of row y + radius + 1, clamped to maxY.
                if (x == 0) {
                    xRows[y] = Math.min(y + radiusPlusOne, maxY) * w;
                }
                int p = x + xRows[y];
                sir[0] = rSums[p];
                sir[1] = gSums[p];
                sir[2] = bSums[p];
                inR += sir[0];
                inG += sir[1];
                inB += sir[2];
                sumR += inR;
                sumG += inG;
                sumB += inB;
                sequence++;
                sequence %= samples;
                sir = seq[sequence];
                outR += sir[0];
                outG += sir[1];
                outB += sir[2];
                inR -= sir[0];
                inG -= sir[1];
                inB -= sir[2];
                center_offset += w;
            }
        }
        working.setPixels(pix, 0, w, 0, 0, w, h);
        return working;
    }
}
