/*
 * Holds one shared list of file entries, filled page by page through updateFileList and read back
 * as copies through getListName and copyFileList. Every access to the list locks the singleton, so
 * a reader never sees a half-applied page. TimeStamp carries calendar fields and converts them to
 * and from epoch milliseconds in the default time zone. FileItem pairs a begin and an end
 * TimeStamp with a size, a name and a details array.
 */
package com.example.valtalia.network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FileListManager {
    public static FileListManager instance = new FileListManager();
    /**
     * Guarded by this object's monitor; every method below that touches it holds that lock.
     */
    FileList fileList = new FileList();

    public static FileListManager getInstance() {
        return instance;
    }

    /**
     * A fileIndex of zero or less starts a new list: old items are cleared and listName is taken.
     * A positive index appends and keeps the old name. The first fileCount entries are copied
     * field by field, so fileItems needs at least that many elements. TimeStamp and details
     * references are shared, not cloned. For example, pages (0, 3 items) then (3, 2 items) leave
     * five items. Always returns 0.
     */
    public int updateFileList(String listName, short fileIndex, short fileCount, FileItem[] fileItems) {
        synchronized (this) {
            if (fileIndex <= 0) {
                this.fileList.items.clear();
                this.fileList.name = listName;
            }
            for (int i = 0; i < fileCount; i++) {
                FileItem item = new FileItem();
                FileItem srcItem = fileItems[i];
                item.beginTime = srcItem.beginTime;
                item.endTime = srcItem.endTime;
                item.fileSize = srcItem.fileSize;
                item.fileName = srcItem.fileName;
                item.details = srcItem.details;
                this.fileList.items.add(item);
            }
        }
        return 0;
    }

    public String getListName() {
        synchronized (this) {
            if (this.fileList.name == null) {
                return null;
            }
            return new String(this.fileList.name);
        }
    }

    /**
     * Builds a new FileList with new FileItem objects, so adding or removing items in the result
     * leaves the shared list alone. The TimeStamp objects and details arrays inside are still the
     * same instances.
     */
    public FileList copyFileList() {
        FileList list = new FileList();
        synchronized (this) {
            list.name = this.fileList.name;
            for (int i = 0; i < this.fileList.items.size(); i++) {
                FileItem srcItem = this.fileList.items.get(i);
                FileItem item = new FileItem();
                item.beginTime = srcItem.beginTime;
                item.endTime = srcItem.endTime;
                item.fileSize = srcItem.fileSize;
                item.fileName = srcItem.fileName;
                item.details = srcItem.details;
                list.items.add(item);
            }
        }
        return list;
    }

    public static class TimeStamp {
        public int day;
        public int hour;
        public int millisecond;
        public int minute;
        public int month;
        public int second;
        public int year;

        public TimeStamp() {
        }

        /**
         * Reads year through millisecond from the first seven elements; a shorter array throws
         * ArrayIndexOutOfBoundsException.
         */
        public TimeStamp(int[] data) {
            this.year = data[0];
            this.month = data[1];
            this.day = data[2];
            this.hour = data[3];
            this.minute = data[4];
            this.second = data[5];
            this.millisecond = data[6];
        }

        public TimeStamp(long t) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(t);
            this.year = cal.get(Calendar.YEAR);
            // Calendar months count from zero, so one is added to store January as 1.
            this.month = cal.get(Calendar.MONTH) + 1;
            this.day = cal.get(Calendar.DAY_OF_MONTH);
            this.hour = cal.get(Calendar.HOUR_OF_DAY);
            this.minute = cal.get(Calendar.MINUTE);
            this.second = cal.get(Calendar.SECOND);
            this.millisecond = cal.get(Calendar.MILLISECOND);
        }

        /**
         * Date parts are not padded while the time parts are; hour 7, minute 4 and second 9 give a
         * " 07:04:09" suffix.
         */
        public String format() {
            return this.year + "-" + this.month + "-" + this.day
                    + String.format(" %02d:%02d:%02d", this.hour, this.minute, this.second);
        }

        /**
         * Rebuilds text in the pattern's layout and parses it in the default time zone. Parsing
         * stops after the seconds field, so the appended colon and milliseconds do not change the
         * result.
         */
        public long toMillis() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String buf = (this.year + "-" + this.month + "-" + this.day + " " + this.hour + ":" + this.minute + ":" + this.second) + ":" + this.millisecond;
            Date date = new Date();
            try {
                date = formatter.parse(buf);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date.getTime();
        }

        /**
         * Milliseconds stay 0 because only the fields up to seconds are copied from the current
         * local time.
         */
        public static TimeStamp now() {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            TimeStamp time = new TimeStamp();
            time.setYear(year);
            time.setDay(day);
            time.setMonth(month);
            time.setHour(hour);
            time.setMinute(minute);
            time.setSecond(second);
            return time;
        }

        public void copyFrom(TimeStamp src) {
            this.year = src.year;
            this.month = src.month;
            this.day = src.day;
            this.hour = src.hour;
            this.minute = src.minute;
            this.second = src.second;
            this.millisecond = src.millisecond;
        }

        public int getYear() {
            return this.year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return this.month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return this.day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getHour() {
            return this.hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMinute() {
            return this.minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public int getSecond() {
            return this.second;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public int getMillisecond() {
            return this.millisecond;
        }

        public void setMillisecond(int millisecond) {
            this.millisecond = millisecond;
        }
    }

    public static class FileList {
        /**
         * Stays null until a first page arrives with fileIndex zero or less, and getListName then
         * returns null.
         */
        public String name = null;
        public List<FileItem> items = new ArrayList();
    }

    public static class FileItem {
        public TimeStamp beginTime;
        public int[] details;
        public TimeStamp endTime;
        public String fileName;
        public int fileSize;

        public String describe() {
            return "FileItem{strFileName='" + this.fileName + "', fileBeginTime=" + this.beginTime.format() + ", fileEndTime=" + this.endTime.format() + ", nFileSize=" + this.fileSize + '}';
        }

        public Object cloneItem() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Difference in milliseconds between the two parsed times, at whole-second precision. It
         * is negative when endTime lies before beginTime.
         */
        public long getDuration() {
            long begin = this.beginTime.toMillis();
            return this.endTime.toMillis() - begin;
        }
    }
}
