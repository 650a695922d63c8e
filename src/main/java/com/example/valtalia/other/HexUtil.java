/*
 * Converts between byte arrays and uppercase hexadecimal text, two digits per byte.
 */
package com.example.valtalia.other;

public class HexUtil {

    public static String bytesToHex(byte bytes[]) {
        if (bytes == null)
            return null;
        if (bytes.length == 0)
            return "";
        StringBuffer sb = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps negative bytes into 0..255, so -1 prints as FF rather than
            // FFFFFFFF.
            String temps = Integer.toHexString(bytes[i] & 0xff);
            if (temps.length() < 2)
                sb.append(0);
            sb.append(temps.toUpperCase());
        }

        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bdata;
        hex = hex.toUpperCase().trim();
        // Odd-length input returns null, as does any character outside 0-9 and A-F.
        if (hex.length() % 2 != 0)
            return null;
        bdata = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i++) {
            int byteKey = 0;
            char c1 = hex.charAt(i);
            if (c1 >= 48 && c1 <= 57) {
                c1 -= 48;
                byteKey = c1 * 16;
            } else if (c1 >= 65 && c1 <= 70) {
                c1 -= 55;
                byteKey = c1 * 16;
            } else {
                return null;
            }
            // ++i consumes the low digit, so each pass handles one pair and i/2 below is the pair
            // index; "0A" gives 0*16 + 10 = 10.
            char c2 = hex.charAt(++i);
            if (c2 >= 48 && c2 <= 57) {
                c2 -= 48;
                byteKey += c2;
            } else if (c2 >= 65 && c2 <= 70) {
                c2 -= 55;
                byteKey += c2;
            } else {
                return null;
            }
            bdata[i / 2] = (byte) byteKey;
        }

        return bdata;
    }
}
