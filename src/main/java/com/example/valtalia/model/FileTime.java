/*
 * Calendar date and time split into seven int fields, with month counted from 1. A value can be
 * built from a seven-entry array, from epoch milliseconds or from the current clock, and turned
 * back into a display string or epoch milliseconds. Conversions through Calendar and
 * SimpleDateFormat use the default time zone.
 */
package com.example.valtalia.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int millisecond;

    public FileTime() {
    }

    /**
     * values must have at least seven entries in the order year, month, day, hour, minute, second,
     * millisecond; fewer throw ArrayIndexOutOfBoundsException.
     */
    public FileTime(int[] values) {
        this.year = values[0];
        this.month = values[1];
        this.day = values[2];
        this.hour = values[3];
        this.minute = values[4];
        this.second = values[5];
        this.millisecond = values[6];
    }

    public FileTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);

        this.year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts January as 0, so 1 is added to store January as 1.
        this.month = c.get(Calendar.MONTH)+1;
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.hour = c.get(Calendar.HOUR_OF_DAY);
        this.minute = c.get(Calendar.MINUTE);
        this.second = c.get(Calendar.SECOND);
        this.millisecond = c.get(Calendar.MILLISECOND);
    }

    public String format() {
        // Date parts are unpadded and time parts are padded to two digits. For year Y, month 3,
        // day 5, hour 9, minute 7 and second 5, the result is "Y-3-5 09:07:05".
        String strTime = year + "-" + month + "-" + day + String.format(" %02d:%02d:%02d", hour, minute, second);
        return strTime;
    }

    /**
     * Builds "Y-M-D h:m:s:ms" and parses it with the pattern. When parsing separated numbers,
     * SimpleDateFormat ignores the letter count, so single digits parse. Parsing stops after the
     * seconds, so the millisecond part has no effect and the result is in whole seconds. The
     * default lenient parsing rolls out-of-range fields over, so month 13 becomes January of the
     * next year. If parsing fails, the stack trace is printed and the current time is returned.
     */
    public long toMillis() {
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(day);
        sb.append(" ");
        sb.append(hour);
        sb.append(":");
        sb.append(minute);
        sb.append(":");
        sb.append(second);
        sb.append(":");
        sb.append(millisecond);

        // hour holds the 24-hour value
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date curDate = new Date();
        try {
            curDate = formatter.parse(sb.toString());
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return curDate.getTime();
    }

    /**
     * millisecond is left at 0. setDay runs before setMonth, but each setter only stores its own
     * field, so the order has no effect.
     */
    public static FileTime now() {
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH)+1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        FileTime time = new FileTime();
        time.setYear(year);
        time.setDay(day);
        time.setMonth(month);
        time.setHour(hour);
        time.setMinute(minute);
        time.setSecond(second);

        return time;
    }

    /**
     * Copies all seven fields; time must not be null.
     */
    public void copyFrom(FileTime time) {
        this.year = time.year;
        this.month = time.month;
        this.day = time.day;
        this.hour = time.hour;
        this.minute = time.minute;
        this.second = time.second;

        this.millisecond = time.millisecond;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getMillisecond() {
        return millisecond;
    }

    public void setMillisecond(int millisecond) {
        this.millisecond = millisecond;
    }
}
