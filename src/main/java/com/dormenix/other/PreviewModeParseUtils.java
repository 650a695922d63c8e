package com.dormenix.other;

/**
 * The video modes a drone offers. Bit i of its capability word offers mode i of MODES
 * (resolution code, frames per second, bitrate in kbit/s); the live preview leaves out 1080P,
 * which it cannot show. The list shown holds the offered modes only, and a place in it is what
 * the getters take.
 */
public class PreviewModeParseUtils {

    public static final int KIND_PREVIEW = 0;
    public static final int KIND_RECORD = 1;

    private static final int[][] MODES = {
            {0, 15, 1000}, {0, 30, 1500},
            {1, 15, 2000}, {1, 30, 3000},
            {2, 15, 4000}, {2, 30, 6000},
    };
    private static final String[] RESOLUTIONS = {"640x360", "1280x720", "1920x1080"};

    /**
     * These stay empty until parseCapability runs.
     */
    private String[] showArray = new String[0];
    /** For each place of showArray, its row of MODES. */
    private int[] modeRows = new int[0];

    public void parseCapability(int capability, int kind) {
        String[] shown = new String[MODES.length];
        int[] rows = new int[MODES.length];
        int count = 0;
        for (int i = 0; i < MODES.length; i++) {
            // Only the low six bits are read. For example, capability 0x2B offers rows 0, 1, 3 and
            // 5; preview drops row 5 and shows 640x360 15fps, 640x360 30fps and 1280x720 30fps.
            boolean offered = (capability & (1 << i)) != 0;
            if (offered && !(kind == KIND_PREVIEW && MODES[i][0] == 2)) {
                shown[count] = RESOLUTIONS[MODES[i][0]] + " " + MODES[i][1] + "fps";
                rows[count++] = i;
            }
        }
        // The lists are trimmed to count and may be empty.
        showArray = java.util.Arrays.copyOf(shown, count);
        modeRows = java.util.Arrays.copyOf(rows, count);
    }

    public String[] getShowArray() {
        return showArray;
    }

    /** The place of the mode with that resolution and fps (the bitrate breaks ties), else 0. */
    public int getShowArrayPosition(int resolution, int fps, int bitrate) {
        // This is 0 also when nothing matches or the list is empty.
        int found = 0;
        for (int i = 0; i < showArray.length; i++) {
            int[] mode = MODES[modeRows[i]];
            if (mode[0] == resolution && mode[1] == fps) {
                if (mode[2] == bitrate) {
                    return i;
                }
                // Without an exact bitrate match, the last place with that resolution and fps
                // wins.
                found = i;
            }
        }
        return found;
    }

    /**
     * position must lie within getShowArray(), or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getResolution(int position) {
        return MODES[modeRows[position]][0];
    }

    public int getFPS(int position) {
        return MODES[modeRows[position]][1];
    }

    public int getBitrate(int position) {
        return MODES[modeRows[position]][2];
    }
}
