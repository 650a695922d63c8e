/*
 * Rearranges raw YUV 4:2:0 frames: a w*h luma plane followed by w*h/2 chroma bytes, held either as
 * interleaved pairs or as two planes of w*h/4 bytes. The converters copy luma unchanged and
 * reorder only chroma: they switch pair order, split pairs into planes, merge planes into pairs,
 * or swap the two planes. rotateImage and rotateNv turn a whole frame a quarter turn.
 */
package com.example.valtalia.other;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YuvConverter {

    /**
     * splitToPlanar writes into this one shared array and returns it, so each call overwrites the
     * last result; a frame's w*h*3/2 bytes must fit in its 307200.
     */
    public static byte[] buffer = new byte[307200];

    

    public static byte[] swapChromaPairs(byte[] data,int w,int h) {
        byte[] output;

        output = new byte[w * h * 3 / 2];
        if (data == null || output == null) {

            output = null;
        } else {
            System.arraycopy(data, 0, output, 0, w * h);
            for (int i = 0; i < w * h; i++) {
                output[i] = data[i];
            }
            // Swaps the two bytes of each chroma pair, so a b becomes b a, stepping two at a time
            // over the (w*h)/2 chroma bytes.
            for (int i = 0; i < (w * h) / 2; i += 2) {
                output[(w * h) + i + 1] = data[(w * h) + i];
            }
            for (int i = 0; i < (w * h) / 2; i += 2) {
                output[(w * h) + i] = data[(w * h) + i + 1];
            }

        }

        return output;
    }

    public static byte[] splitToPlanar(byte[] data,int w,int h) {
        byte[] output;

        output = buffer;

        ByteBuffer y = ByteBuffer.wrap(output, 0, w * h);
        ByteBuffer u = ByteBuffer.wrap(output, w * h, w * h / 4);
        ByteBuffer v = ByteBuffer.wrap(output, w * h + w * h / 4,
                w * h / 4);

        y.put(data, 0, w * h);

        // Even chroma offsets go to the plane at w*h + w*h/4 and odd ones to the plane at w*h;
        // data.length minus w*h must not exceed w*h/2, or the puts overflow their wrapped regions.
        for (int i = w * h; i < data.length; i += 2) {
            v.put(data[i]);
            u.put(data[i + 1]);
        }

        return output;
    }

    public static byte[] swapChromaPlanes(byte[] data,int w,int h) {
        byte[] output;

        output = new byte[data.length];
        for (int i = 0; i < w * h; i++) {
            output[i] = data[i];
        }
        // With q = (w/2)*h/2, the first q chroma bytes are taken from the second plane and the
        // next q from the first, swapping the planes; any bytes past w*h + 2q stay zero.
        for (int i = w * h; i < w * h + ((w / 2) * h / 2); i++) {
            output[i] = data[((w / 2) * h / 2) + i];
        }
        for (int i = w * h + ((w / 2) * h / 2); i < w * h + ((w / 2) * h / 2)
                * 2; i++) {
            output[i] = data[i - ((w / 2) * h / 2)];
        }

        return output;
    }

    /**
     * 对于NV12格式的裸数据存在PLANER PLANER 分离 转为NV21格式
     *
     * @param data
     * @return
     */
    public static byte[] convertPlanarA(byte[] data,int w,int h) {
        byte[] output = new byte[data.length];

        System.arraycopy(data, 0, output, 0, w * h);
        int indexY = w * h;
        int indexU = w * h;
        int indexV = w * h + w * h / 4;
        // Merges two planes into pairs, second-plane byte first: for w=4, h=2 the output chroma is
        // data[10], data[8], data[11], data[9].
        for (int i = 0; i < w * h / 4; i++) {
            output[indexY + i * 2] = data[indexV + i];
            output[indexY + i * 2 + 1] = data[indexU + i];
        }

        return output;
    }

    public static byte[] swapUvPlanes(byte[] data,int w,int h) {
        byte[] output = new byte[data.length];

        // Same plane swap as swapChromaPlanes but with plane size w*h/4, which differs from
        // (w/2)*h/2 when w is odd, e.g. 5x4 gives 5 against 4.
        System.arraycopy(data, 0, output, 0, w * h);
        System.arraycopy(data, w * h, output, w * h + w * h / 4, w * h
                / 4);
        System.arraycopy(data, w * h + w * h / 4, output, w * h, w * h
                / 4);

        return output;
    }

    public static byte[] convertPlanarB(byte[] data,int w,int h) {
        byte[] output;

        output = new byte[data.length];
        System.arraycopy(data, 0, output, 0, w * h);
        int indexY = w * h;
        int indexU = w * h;
        int indexV = w * h + w * h / 4;
        for (int i = 0; i < w * h / 4; i++) {
            output[indexY + i * 2] = data[indexV + i - 32 - 320];
            output[indexY + i * 2 + 1] = data[indexU + i - 32 - 320];
        }
        System.arraycopy(data, 0, output, 0, w * h);
        indexY = w * h;
        indexU = w * h;
        indexV = w * h + w * h / 4;
        // This pass rewrites every chroma byte written above, giving the same interleaving as
        // convertPlanarA.
        for (int i = 0; i < w * h / 4; i++) {
            output[indexY + i * 2] = data[indexV + i];
            output[indexY + i * 2 + 1] = data[indexU + i];
        }

        return output;
    }

    /**
     * 将UV交错的半平面数据拆分为U、V分离的平面格式
     *
     * @param data
     * @return
     */
    public static byte[] convertToI420(byte[] data,int w,int h) {
        byte[] output = new byte[w * h * 3 / 2];
        int frameSize = w * h;

        if (data == null || output == null) {
            output = null;
        } else {
            for (int i = 0; i < frameSize; i++) {
                output[i] = data[i];
            }
            int indexU = 0;
            // Even chroma offsets fill the plane at frameSize and odd ones the plane at
            // frameSize*5/4, so chroma a b c d becomes a c then b d.
            for (int i = 0; i < frameSize / 2; i += 2) {
                output[indexU + frameSize] = data[i + frameSize];
                indexU++;
            }
            int indexV = 0;
            for (int i = 1; i < frameSize / 2; i += 2) {
                output[frameSize * 5 / 4 + indexV] = data[i + frameSize];
                indexV++;
            }
        }

        return output;
    }

    public static byte[] rotateImage(byte[] src, byte[] pdata, int width, int height) {
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int tempindex = 0;

        // Reads each column from the rightmost, top to bottom, as an output row; this turns the
        // frame a quarter turn counterclockwise and swaps width and height. For width 4, height 2
        // the output starts pdata[3], pdata[7].
        for (int i = width - 1; i >= 0; i--) {
            for (int j = 0; j < height; j++) {
                src[tempindex++] = pdata[width * j + i];
            }
        }
        // Each chroma plane gets the same rotation at half width and half height; src must hold
        // width*height*3/2 bytes and pdata must be planar.
        byte[] tempbyte = new byte[width * height / 4];

        System.arraycopy(pdata, width * height, tempbyte, 0, width * height / 4);

        for (int i = halfWidth - 1; i >= 0; i--) {
            for (int j = 0; j < halfHeight; j++) {
                src[tempindex++] = tempbyte[halfWidth * j + i];
            }
        }

        tempbyte = new byte[width * height / 4];
        System.arraycopy(pdata, width * height * 5 / 4, tempbyte, 0, width * height / 4);
        for (int i = halfWidth - 1; i >= 0; i--) {
            for (int j = 0; j < halfHeight; j++) {
                src[tempindex++] = tempbyte[halfWidth * j + i];
            }
        }
        return src;
    }

    public static byte[] rotateNv(byte[] input, int width, int height) {
        byte[] output = new byte[width * height * 3 / 2];
        int i = 0;
        // Reads each column from the bottom up, left column first, a quarter turn clockwise.
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                output[i] = input[width * y + x];
                i++;
            }
        }

        // Chroma is filled from the end backward, taking pairs from the right and keeping each
        // pair's byte order, which gives the same clockwise turn; width must be even for the pairs
        // to line up.
        i = width * height * 3 / 2 - 1;
        for (int x = width - 1; x > 0; x = x - 2) {
            for (int y = 0; y < height / 2; y++) {
                output[i] = input[(width * height) + (width * y) + x];
                i--;
                output[i] = input[(width * height) + (width * y) + (x - 1)];
                i--;
            }
        }

        return output;
    }

    public static boolean hasOmxCodec() {

        boolean found = false;
        File xmlfile = new File("/system/etc/media_codecs.xml");
        FileInputStream fis = null;
        try {
            // A missing or unreadable file is ignored and leaves fis null.
            fis = new FileInputStream(xmlfile);
        } catch (Exception e1) {
        }
        // 解析部分永不执行，结果恒为false
        if (false) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory
                        .newInstance();
                XmlPullParser xmlpullparser = factory.newPullParser();
                xmlpullparser.setInput(fis, "UTF-8");
                int evtType = xmlpullparser.getEventType();
                while (evtType != XmlPullParser.END_DOCUMENT) {
                    String nodeName = xmlpullparser.getName();
                    switch (evtType) {
                        case XmlPullParser.START_TAG:
                            if ("MediaCodec".equals(nodeName)) {
                                if (xmlpullparser.getAttributeValue(0).startsWith("OMX.") && !xmlpullparser.getAttributeValue(0).startsWith("OMX.google.")) {
                                    found = true;
                                }

                            }

                            break;
                        default:
                            break;
                    }
                    evtType = xmlpullparser.next();
                }
            } catch (Exception e) {
            }
        }
        return found;

    }

}
