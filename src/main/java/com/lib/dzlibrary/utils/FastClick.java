/*
 * Debounces clicks using one timestamp shared by all callers.
 */
package com.lib.dzlibrary.utils;

public class FastClick {
    private static long lastClickTime;

    /**
     * 点击事件防抖动
     *
     * @param timeInterval 间隔毫秒
     * @return true=检测到连续点击。false=间隔时间内没有点击
     */
    public static boolean isFastClick(long timeInterval) {
        long timeCur = System.currentTimeMillis();
        long timeD = timeCur - lastClickTime;
        boolean rtn = false;
        // With last accepted click at 1000, a click at 1300 and an interval of 500 gives 300, so
        // it returns true and keeps 1000.
        if (0 < timeD && timeD < timeInterval) {
            rtn = true;
        } else {
            lastClickTime = timeCur;
        }
        return rtn;
    }
}
