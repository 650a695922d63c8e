package com.example.valtalia.other;

public class RtpPacketUtil {

    /**
     * 64 bit, big endian
     */
    public static final int NTP_TIME_OFFSET = 10;

    /**
     * high 2 bit: frame type, low 6 bit: frame flags
     */
    public static final int FLAGS_OFFSET = 18;

    /**
     * 64 bit, big endian
     */
    public static final int TIMESTAMP_START_INDEX = 2;
    /**
     * nal type of an FU-A fragment; the real type is then in the low 5 bits
     * of the following FU header
     * S E R| type    |
     */
    public static final int FU_A_TYPE = 0x1c;  // 28
    /**
     * NAL header
     * 0 1 2 3 4 5 6 7
     * F NRI|   type  |
     */
    public static final int HEADER_OFFSET = 0x13;
    /**
     * The NAL header byte sits at index 19 (0x13), so the payload copied after a start code begins
     * with that header byte.
     */
    public static final int PAYLOAD_OFFSET = HEADER_OFFSET;
    public static final int NAL_SPS = 0x07;
    public static final int NAL_PPS = 0x08;
    public static final int NAL_SEI = 0x06;


    /**
     * 获得 nal type
     */
    public static int getNalType(byte[] nal_header) {
        // The low 5 bits of the NAL header give the type; for FU-A the type is read from the next
        // byte, so arrays must hold at least HEADER_OFFSET + 2 bytes.
        int nal_type = (nal_header[HEADER_OFFSET] & 0x1f);
        if (nal_type == FU_A_TYPE) {
            nal_type = (nal_header[HEADER_OFFSET + 1] & 0x1f);
        }
        return nal_type;
    }


    /**
     * get the 64-bit time stamp
     */
    public static long getTimestamp(byte[] pkt) {
        // Bytes 2..9 are read most significant first; masking with 0xffL keeps negative bytes from
        // sign-extending into the upper bits.
        return (pkt[TIMESTAMP_START_INDEX + 0] & 0xffL) << 56 |
                (pkt[TIMESTAMP_START_INDEX + 1] & 0xffL) << 48 |
                (pkt[TIMESTAMP_START_INDEX + 2] & 0xffL) << 40 |
                (pkt[TIMESTAMP_START_INDEX + 3] & 0xffL) << 32 |
                (pkt[TIMESTAMP_START_INDEX + 4] & 0xffL) << 24 |
                (pkt[TIMESTAMP_START_INDEX + 5] & 0xffL) << 16 |
                (pkt[TIMESTAMP_START_INDEX + 6] & 0xffL) << 8 |
                (pkt[TIMESTAMP_START_INDEX + 7] & 0xffL);
    }

    /**
     * here we can get ntp time info
     */
    public static long getNtpTime(byte[] pkt) {
        // Reads bytes 10..17 as one big-endian value, right after the 8-byte timestamp field.
        return (pkt[NTP_TIME_OFFSET] & 0xffL) << 56 |
                (pkt[NTP_TIME_OFFSET + 1] & 0xffL) << 48 |
                (pkt[NTP_TIME_OFFSET + 2] & 0xffL) << 40 |
                (pkt[NTP_TIME_OFFSET + 3] & 0xffL) << 32 |
                (pkt[NTP_TIME_OFFSET + 4] & 0xffL) << 24 |
                (pkt[NTP_TIME_OFFSET + 5] & 0xffL) << 16 |
                (pkt[NTP_TIME_OFFSET + 6] & 0xffL) << 8 |
                (pkt[NTP_TIME_OFFSET + 7] & 0xffL);
    }

    /**
     * write start code 00 00 00 01 followed by the payload into dest
     *
     * @return length written to dest
     */
    public static int prependStartCode(byte[] original, int length, byte[] dest) {
        // Returns 0 without writing when the packet is shorter than 19 bytes, exceeds the array,
        // or the payload plus 4 start-code bytes does not fit dest.
        if (original == null || dest == null || length < PAYLOAD_OFFSET || length > original.length
                || dest.length < 4 || length - PAYLOAD_OFFSET > dest.length - 4) {
            return 0;
        }
        dest[0] = 0;
        dest[1] = 0;
        dest[2] = 0;
        dest[3] = 1;
        System.arraycopy(original, PAYLOAD_OFFSET, dest, 4, length - PAYLOAD_OFFSET);
        // For example a 119-byte packet yields 100 payload bytes plus 4 start-code bytes, so 104
        // is returned.
        return length - PAYLOAD_OFFSET + 4;
    }


    public static boolean isNotFuA(byte[] nal_header) {
        // Only the low 5 type bits are compared.
        return (nal_header[HEADER_OFFSET] & 0x1f) != FU_A_TYPE;
    }

    public static boolean isFragmentStart(byte[] nal_header) {
        // The S bit (0x80) of the FU header marks the first fragment of a NAL unit.
        return (nal_header[HEADER_OFFSET + 1] & 0x80) > 0;
    }

    public static boolean isFragmentEnd(byte[] nal_header) {
        // The E bit (0x40) of the FU header marks the last fragment.
        return (nal_header[HEADER_OFFSET + 1] & 0x40) > 0;
    }

    public static byte getReconstructedNalHeader(byte[] nal_header) {
        // Keeps the F and NRI bits (top 3) of the FU indicator and takes the real type from the FU
        // header, e.g. 0x7C with 0x85 gives 0x65.
        return (byte) ((nal_header[HEADER_OFFSET] & (7 << 5)) | (nal_header[HEADER_OFFSET + 1] & 0x1f));
    }

    public static boolean isSps(byte[] nal_header) {
        return getNalType(nal_header) == NAL_SPS;
    }

    public static boolean isPps(byte[] nal_header) {
        return getNalType(nal_header) == NAL_PPS;
    }

    public static boolean isSei(byte[] nal_header) {
        return getNalType(nal_header) == NAL_SEI;
    }


    /**
     * 从低 6 bit 获得，这六位表示包里面有几个 nalu
     */
    public static byte getFrameFlags(byte[] pkt) {
        // 63 masks the low 6 bits, so the result is 0..63.
        return (byte) (pkt[FLAGS_OFFSET] & 63);
    }

    public static int getRtpPayloadType(byte[] pkt) {
        // Byte 1 is returned unsigned, 0..255.
        return 0xff & pkt[1];
    }


    /**
     * 高 2 bit 表示帧类型
     */
    public static FrameType getFrameType(byte[] pkt) {
        FrameType type = FrameType.TYPE_NULL;

        int flag = ((pkt[FLAGS_OFFSET])) & 0xc0;
        // After masking with 0xc0 the shift leaves 0..3, so each value maps to one type and
        // TYPE_NULL is never returned.
        flag = flag >> 6;
        if (flag == 0) {
            type = FrameType.TYPE_IDR;
        } else if (flag == 1) {
            type = FrameType.TYPE_0X;
        } else if (flag == 2) {
            type = FrameType.TYPE_2X;
        } else if (flag == 3) {
            type = FrameType.TYPE_4X;
        }

        return type;
    }
}
