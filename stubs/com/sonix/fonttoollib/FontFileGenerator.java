package com.sonix.fonttoollib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * Stand-in for the Sonix font tool (a vendor jar that is not served): renders the OSD text's
 * characters at the given pixel size and writes them as one-bit glyphs to the output file. Per
 * character: its UTF-16 code (2 bytes), width and height (1 byte each), then the rows, each padded
 * to whole bytes, most significant bit leftmost. The chip name is kept but every chip gets this
 * layout.
 */
public class FontFileGenerator {

    private String chip;
    private int size;
    private String outPutFile;
    private String text;

    public void setChip(String chip) {
        this.chip = chip;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setOutPutFile(String path) {
        this.outPutFile = path;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Writes the file; false when there is no text, size or file, or the write fails. */
    public boolean generateFile() {
        if (text == null || text.isEmpty() || size <= 0 || outPutFile == null) {
            return false;
        }
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setColor(Color.WHITE);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(outPutFile))) {
            for (char c : text.toCharArray()) {
                int width = Math.max(1, Math.min(255, (int) Math.ceil(paint.measureText(String.valueOf(c)))));
                Bitmap glyph = Bitmap.createBitmap(width, size, Bitmap.Config.ARGB_8888);
                new Canvas(glyph).drawText(String.valueOf(c), 0, size - paint.descent(), paint);
                out.writeShort(c);
                out.writeByte(width);
                out.writeByte(size);
                for (int y = 0; y < size; y++) {
                    int bits = 0;
                    for (int x = 0; x < width; x++) {
                        bits = bits << 1 | (Color.alpha(glyph.getPixel(x, y)) > 127 ? 1 : 0);
                        if (x % 8 == 7 || x == width - 1) {
                            out.writeByte(bits << (7 - x % 8));
                            bits = 0;
                        }
                    }
                }
                glyph.recycle();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
