/*
 * Calls YuvConverter's static converters and DateUtil's week helper on fixed inputs and compares
 * whole results, so each expected array shows exactly where every input byte lands.
 */
package com.example.valtalia.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;
import java.util.List;

/** The FH kit's frame converters on a 4 x 2 frame (Y 0-7, chroma 8-11), and its week lists. */
public class FrameAndDateTest {

    /**
     * Returns a new array on each call, so every assertion starts from the same bytes.
     */
    private static byte[] frame() {
        return new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    }

    @Test
    public void chromaPairsSwapAndPlanesTradePlacesWithTheLumaKept() {
        // Only bytes 8-11 move. The pair swap gives 9,8,11,10, convertPlanarA gives 10,8,11,9, and
        // the plane swap trades the two 2-byte halves into 10,11,8,9.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 8, 11, 10}, YuvConverter.swapChromaPairs(frame(), 4, 2));
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 10, 8, 11, 9}, YuvConverter.convertPlanarA(frame(), 4, 2));
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 8, 9}, YuvConverter.swapUvPlanes(frame(), 4, 2));
    }

    @Test
    public void rotatingTakesEachColumnFromTheRightEdge() {
        byte[] rotated = YuvConverter.rotateImage(new byte[12], frame(), 4, 2);
        // The output, row by row, takes source columns 3, 2, 1 and 0, each as its top value then
        // its bottom value, so 3,7 comes first. The chroma ends up pair-swapped as in
        // swapChromaPairs.
        assertArrayEquals(new byte[]{3, 7, 2, 6, 1, 5, 0, 4, 9, 8, 11, 10}, rotated);
    }

    @Test
    public void aSundayBelongsToTheWeekItEnds() {
        // A Sunday's week starts on the Monday six days earlier, so index 0 is that Monday and
        // index 6 is the Sunday itself.
        List<Date> week = DateUtil.getDaysInWeek(DateUtil.parseDate("2013-08-04", DateUtil.DATE_FORMAT));
        assertEquals("07-29", DateUtil.formatDate(week.get(0), "MM-dd"));
        assertEquals("08-04", DateUtil.formatDate(week.get(6), "MM-dd"));
    }
}
