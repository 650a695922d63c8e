/*
 * Flips a view's visibility or its Boolean tag and returns the new state.
 */
package com.lib.dzlibrary.utils;

import android.view.View;

public class ToggleClick {

    /**
     * 切换当前显示视图
     *
     * @param v
     * @return 返回当前v的切换状态（显示）
     */
    public static boolean toggleViewVisibility(View v) {
        boolean show;
        // GONE also counts as not visible, so it becomes VISIBLE; hiding always uses INVISIBLE,
        // which keeps the view's layout space.
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.INVISIBLE);
            show = false;
        } else {
            v.setVisibility(View.VISIBLE);
            show = true;
        }
        return show;
    }

    /**
     * 双击变化
     * <p>
     * 判断V的tag状态
     * tag为null时为true;否则翻转当前tag
     *
     * @param v
     * @return 返回true，更新tag为true，并执行事件
     * false，更新false，不执行事件
     */
    public static boolean toggleViewTag(View v) {
        boolean boo;
        // A null or false tag becomes true; a tag that is not a Boolean throws ClassCastException.
        if (v.getTag() == null || !(Boolean) v.getTag()) {
            v.setTag(true);
            boo = true;
        } else {
            v.setTag(false);
            boo = false;
        }
        return boo;
    }
}
