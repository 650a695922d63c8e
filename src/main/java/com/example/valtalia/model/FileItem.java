/*
 * One recorded file: its name, size and begin and end times. Helpers format it, copy it and
 * measure its length from the two FileTime values.
 */
package com.example.valtalia.model;

public class FileItem implements Cloneable {
    public FileTime beginTime;
    public FileTime endTime;
    public int fileSize;
    public String fileName;

    private int reserved1;
    private int reserved2;
    private int reserved3;
    private int reserved4;
    private int reserved5;
    private int reserved6;

    public int[] extraValues;

    /**
     * beginTime and endTime must be non-null, since format is called on each.
     */
    public String describe() {
        String s = "FileItem{" +
                "strFileName='" + fileName + '\'' +
                ", fileBeginTime=" + beginTime.format() +
                ", fileEndTime=" + endTime.format() +
                ", nFileSize=" + fileSize +
                '}';
        return s;
    }

    /**
     * A shallow copy.
     */
    public Object copy() throws CloneNotSupportedException {
        // The class implements Cloneable, so Object.clone does not throw here. The times and
        // extraValues stay shared with the original.
        return this.clone();
    }

    /**
     * Both times go through FileTime.toMillis, so 10:00:00 to 10:01:30 on the same day gives
     * 90000. The result is negative when end precedes begin.
     */
    public long getDurationMillis() {
        long b = beginTime.toMillis();
        long e = endTime.toMillis();
        return (e-b);
    }

    public int getBeginYear() {
        return beginTime.year;
    }

    public int getBeginMonth() {
        return beginTime.month;
    }
    public int getBeginDay() {
        return beginTime.day;
    }

    public int getBeginHour() {
        return beginTime.hour;
    }

    public int getBeginMinute() {
        return beginTime.minute;
    }

    public int getBeginSecond() {
        return beginTime.second;
    }
}
