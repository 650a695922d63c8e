/*
 * Parses little-endian binary packets held in a fixed byte array, advancing readPos past each
 * field it reads. Callers fill data, directly or through copyFrom, then rewind with reset or
 * setPosition and read fields in packet order. Each typed read copies its bytes out and decodes
 * them with the static helpers. Reading past the end of the array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.example.valtalia.network;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class PacketReader {
    public PacketReader(int size)
    {
        data = new byte[size];
    }
    public byte[] data = null;
    /**
     * Copies the first len bytes and rewinds to the start. len must not exceed the length of
     * either array.
     */
    public int copyFrom(byte[] buf, int len)
    {
        for(int i = 0; i < len; i++){
            data[i] = buf[i];
        }
        readPos = 0;

        return 0;
    }

    /**
     * Shifts bytes in from index 3 down to index 0, so byte 0 ends up least significant. For
     * example, {0x01,0x02,0x00,0x00} gives 0x0201 = 513.
     */
    public static int bytesToInt(byte[] data){
        int ret = 0;

        for (int i = 3; i >= 0; i--) {
            ret = (ret << 8) | (data[i] & 0xFF);
        }
        return ret;
    }
    /**
     * Same order over two bytes. {0xFF,0xFF} gives -1 once cast to short.
     */
    public static short bytesToShort(byte[] data){
        short ret = 0;

        for (int i = 1; i >= 0; i--) {
            ret = (short)((short)(ret << 8) | (data[i] & 0xFF));
        }
        return ret;
    }
    /**
     * Assembles four little-endian bytes into raw IEEE 754 bits. For example,
     * {0x00,0x00,0x80,0x3F} gives 1.0f.
     */
    public static float bytesToFloat(byte[] data)
    {
        float ret;
        int bits = 0;
        for(int i = 0; i < 4; i++)
        {
            bits |=  (data[i] & 0xFF) << (i * 8);
        }
        ret = Float.intBitsToFloat(bits);
        return  ret;
    }
    static byte[]  copyRange(byte[] buf, int offset, int len)
    {
        byte[] ret = new byte[len];
        for(int i = 0; i < len; i++)
        {
            ret[i] = buf[offset + i];
        }
        return  ret;
    }
    public PacketReader()
    {
        readPos = 0;
    }

    public void setPosition(int pos) { readPos = pos;}

    int readPos;

    public int readInt(){
        int value = bytesToInt(copyRange(data, readPos, 4));
        readPos += 4;
        return  value;
    }

    public byte[] readBytes(int count)
    {
        byte[] ret = copyRange(data, readPos, count);
        readPos += count;
        return  ret;
    }


    public short readShort()
    {
        short value = bytesToShort(copyRange(data, readPos, 2));
        readPos += 2;
        return value;
    }
    public byte readByte()
    {
        byte value = data[readPos];
        readPos += 1;
        return value;
    }
    public float readFloat()
    {
        float value = bytesToFloat(copyRange(data, readPos, 4));
        readPos += 4;
        return value;
    }

    /**
     * Little-endian two-byte char; a negative byte gets 256 added, so each byte reads 0..255.
     */
    public char bytesToChar(byte[] data)
    {
        int value = 0;
        if(data[1] >= 0)
        {
            value += data[1];
        }
        else
        {
            value += 256;
            value += data[1];
        }
        value *= 256;
        if(data[0] >= 0)
        {
            value += data[0];
        }
        else
        {
            value += 256;
            value += data[0];
        }
        return  (char)value;
    }
    /**
     * Collects bytes from readPos up to a zero byte and decodes them as UTF-8; a terminator must
     * exist within data. With n <= 0, the position moves past the string and its terminator.
     * Otherwise it moves exactly n bytes, which suits fixed-width fields.
     */
    public String readString(byte[] buf, int n)
    {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int i = 0;
        while(true)
        {
            byte ch = data[readPos + i];

            if(ch == 0)
            {
                break;
            }
            output.write(ch);
            i++;
        }
        String str = null;
        try {
           str =  output.toString("UTF-8");
        }catch (UnsupportedEncodingException e)
        {
        }catch (Throwable e)
        {
        }

        if (n <= 0)
        {
            readPos += i + 1;
        }
        else
        {
            readPos += n;
        }
        return str;
    }
    public String readStringAt(int n)
    {
        return  readString(data, n);
    }
    int reset()
    {
        readPos = 0;
        return 0;
    }

}
