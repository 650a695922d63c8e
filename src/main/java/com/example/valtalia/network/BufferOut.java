package com.example.valtalia.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds a command payload for the drone: values are written one after another in little-endian
 * order, as the device's C structs lay them out (PacketReader reads the replies the same way).
 * m_nPos is the number of bytes written, the length to send.
 */
public class BufferOut {

    /**
     * Fixed capacity: a write past the end throws ArrayIndexOutOfBoundsException instead of
     * growing.
     */
    public byte[] m_pBuffer;
    public int m_nPos;

    public BufferOut(int capacity) {
        m_pBuffer = new byte[capacity];
        m_nPos = 0;
    }

    public void SetbyteToByteBuffer(byte value) {
        m_pBuffer[m_nPos++] = value;
    }

    public void SetShortToByteBuffer(short value) {
        SetbyteToByteBuffer((byte) value);
        // Low byte first: 0x1234 is written as 0x34, then 0x12.
        SetbyteToByteBuffer((byte) (value >> 8));
    }

    public void SetIntToByteBuffer(int value) {
        // Low byte first: 0x01020304 gives 04 03 02 01.
        for (int i = 0; i < 4; i++) {
            SetbyteToByteBuffer((byte) (value >> (8 * i)));
        }
    }

    /** A fixed-width text field: the UTF-8 bytes, cut or padded with zeros to fieldLen. */
    public void SetStringToByteBuffer(String value, int fieldLen) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        // Longer text is cut to fieldLen. Shorter text leaves the rest untouched, which is zero
        // only in a fresh buffer. m_nPos always moves by fieldLen.
        System.arraycopy(bytes, 0, m_pBuffer, m_nPos, Math.min(bytes.length, fieldLen));
        m_nPos += fieldLen;
    }

    public void SetByteArrayToByteBuffer(byte[] bytes) {
        System.arraycopy(bytes, 0, m_pBuffer, m_nPos, bytes.length);
        m_nPos += bytes.length;
    }

    @Override
    public String toString() {
        return "BufferOut" + Arrays.toString(Arrays.copyOf(m_pBuffer, m_nPos));
    }
}
