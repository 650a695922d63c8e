package com.example.valtalia.other;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date and Time Utilities
 * 日期工具
 *
 */
public class DateUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String MONTH_DAY_FORMAT = "MM-dd";

    /**
     * 格式化时间
     *
     * @param date
     * @param format
     * @return @
     */
    public static String formatDate(Date date, String format) {
        // A new SimpleDateFormat is built on every call because one instance must not be shared
        // between threads. It uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return new String(sdf.format(date));
    }

    /**
     * 转换时间
     *
     * @param dateString
     * @param format
     * @return @
     */
    public static Date parseDate(String dateString, String format) {
        // Any parse failure, including a string that does not match the format, is swallowed and
        // returns null.
        Date result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            result = sdf.parse(dateString);
        } catch (Exception ex) {

        }

        return result;
    }

    /**
     * 取指定时间日期所有的周星期中的时间
     *
     * @param time
     * @return @
     */
    public static List<Date> getDaysInWeek(Date time) {
        // getDay() is 0 for Sunday through 6 for Saturday; a Sunday counts as 7, the last day of
        // its week. weekStart is the Sunday before at the same time of day, and i = 1..7 gives
        // Monday to Sunday. For 2013-08-02, a Friday (week = 5), the result is 07-29 to 08-04.
        int week = time.getDay();// 星期几
        if (week == 0) week = 7;

        List<Date> result = new ArrayList<Date>();
        Long weekStart = time.getTime() - (week) * 24 * 60 * 60 * 1000;
        for (int i = 1; i <= 7; i++) {
            Date date = new Date();
            date.setTime(weekStart + i * 24 * 60 * 60 * 1000);
            result.add(i - 1, date);
        }
        return result;

    }

    /**
     * 获取从星期一开始比时间的list
     *
     * @param time
     * @return @
     */
    public static List<Date> getChineseWeekDays(Date time) {
        List<Date> result = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance(java.util.Locale.CHINA);
        calendar.setTime(time);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so week runs 0..6. A Sunday steps back 7 days so
        // that it stays the last entry of a Monday-first list.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 星期几
        if (week < 0) week = 0;
        if (week == 0) calendar.add(Calendar.DATE, -7);
        else calendar.add(Calendar.DATE, -week);// 星期一是星期几
        for (int i = 0; i < 7; i++) {
            // The date is advanced before each read, so the first entry is the Monday after the
            // back-stepped day.
            calendar.add(Calendar.DATE, 1);
            result.add(i, calendar.getTime());
        }
        return result;
    }

    /**
     * 取指定时间的星期名称
     *
     * @param time
     * @return @
     */
    public static String getWeekdayName(Date time) {
        Calendar calendar = Calendar.getInstance(java.util.Locale.CHINA);
        calendar.setTime(time);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            default:
                return "\u661f\u671f\ufffd?";
        }

    }

    /**
     * 取指定时间字符串的星期中的时间
     *
     * @param time
     * @return @
     */
    public static List<Date> getWeekDatesFromString(String time) {
        return getChineseWeekDays(parseDate(time, DATE_FORMAT));
    }

    /**
     * 取指定日期的月日
     *
     * @param date
     * @return @
     */
    public static String getMonthDay(String date) {
        // Expects "yyyy-MM-dd": "2013-08-02" gives "08-02". Strings shorter than 5 characters
        // throw.
        return date.substring(5);
    }

    /**
     * 获取前缀日期
     *
     * @param date
     * @return @
     */
    public static String getYearPrefix(String date) {
        // "2013-08-02" gives "2013-", keeping the dash.
        return date.substring(0, 5);
    }

    /**
     * 格式化带周时间
     *
     * @param WeekNumber
     * @param date
     * @return @
     */
    public static String formatDateWithMonthDay(String WeekNumber, String date) {
        StringBuffer sb = new StringBuffer();
        // "Mon" and "2013-08-02" give "Mon-(08-02)".
        sb.append(WeekNumber).append("-(").append(getMonthDay(date)).append(")");
        return sb.toString();
    }

    /**
     * 返回过去七天及本周余下的日期
     *
     * @return @
     */
    public static List<Date> getCurrentWeekDates() {
        // Returns the 7 days before today, then today through Sunday, so the list holds 15 - week
        // entries, a Sunday counting as week 7. On Wednesday (week 3) that is 7 + 5 = 12. Every
        // entry keeps the current time of day.
        List<Date> result = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance(java.util.Locale.CHINA);
        calendar.setTime(new Date(System.currentTimeMillis()));
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 星期几
        if (week == 0) week = 7;
        for (int i = 7; i > 0; i--) {
            Calendar tmp = Calendar.getInstance(java.util.Locale.CHINA);
            tmp.add(Calendar.DATE, - i);
            result.add(tmp.getTime());
        }
        for (int i = 0; i < 8 - week; i++) {
            Calendar tmp = Calendar.getInstance(java.util.Locale.CHINA);
            tmp.add(Calendar.DATE, i);
            result.add(tmp.getTime());
        }
        return result;
    }

    public static void main(String[] args) {
        List<Date> dates = getDaysInWeek(parseDate("2013-08-02", DATE_FORMAT));
        for (Date d : dates) {
            System.out.println(formatDate(d, "MM-dd"));
        }
    }

    /**
     * 时间戳转字符串
     *
     * @param format 格式  同SimpleDateFormat
     * @param time   时间戳
     * @return @
     */
    public static String formatTimeMillis(String format, long time) {
        // Android's DateFormat pattern letters differ somewhat from SimpleDateFormat's.
        // formatTimeMillisSimple below uses SimpleDateFormat in the default locale.
        return DateFormat.format(format, time).toString();
    }

    public static String formatTimeMillisSimple(String format, long time) {
        return new SimpleDateFormat(format).format(time);
    }

    /**
     * Input is in milliseconds and is truncated to whole seconds. 3,725,000 gives "01:02:05" and
     * 65,000 gives "01:05". Hours are not wrapped at 24.
     */
    public static String formatDurationClock(int duration) {

        final int totalSeconds = duration / 1000;

        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
        }
    }


    /**
     * Input is in seconds, not milliseconds. Hours show only when nonzero, minutes only when hours
     * or minutes are nonzero. 3725 gives 1 hour, 2, 5.
     */
    public static String formatDurationText(int second) {
        final int mSecondstemp = second % 60;
        final int mMinutes = (second / 60) % 60;
        final int mHours = second / 3600;

        String text = "";
        if (mHours > 0) {
            text = mHours + "小时";
            text += mMinutes + "\ufffd?";
            text += mSecondstemp + "\ufffd?";
        } else if (mMinutes > 0) {
            text += mMinutes + "\ufffd?";
            text += mSecondstemp + "\ufffd?";
        } else {
            text += mSecondstemp + "\ufffd?";
        }
        return text;

    }

}
