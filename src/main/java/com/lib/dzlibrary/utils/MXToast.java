package com.lib.dzlibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Draws toast views directly through WindowManager so the display time can be any number of
 * milliseconds rather than only the two Toast lengths.
 */
public class MXToast {

    public static final int LENGTH_SHORT = 1500;
    public static final int LENGTH_LONG = 3000;
    /**
     * A delay long enough that the view stays until cancel is called.
     */
    public static final int LENGTH_MAX = Integer.MAX_VALUE;
    private static MXToast makeToastView;
    /**
     * Single shared instance reused by updateText, so repeated tips change the text instead of
     * stacking new windows.
     */
    private static MXToast result;
    private WindowManager wm;
    private View mNextView;
    private boolean isShowing;
    private int mDuration;
    private Context mContext;
    private static Context mStaticContext;

    private Runnable action = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public boolean isShowing() {
        return isShowing;
    }

    public MXToast(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 需要在Application中初始化
     *
     * @param context
     */
    public static void initMXToast(Context context) {
        mStaticContext = context.getApplicationContext();
    }

    /**
     * 不同于mxToast.show(); 使用mxToast.makeText("", MXToast.LENGTH_SHORT).show();后当show不触发消失事件
     * <p>
     * 无论弹出多少次，都是一次简单的提示
     *
     * @param text
     */
    public static void tip(Object text) {
        if (mStaticContext == null) {
            // The message names initUpdateText, but the method that sets the context is
            // initMXToast.
            throw new RuntimeException("MXToast show error! you need to Application init call the MXToast.initUpdateText()");
        }
        try {
            // If the custom window cannot be shown, it falls back to a normal system Toast with
            // the same text.
            updateText(mStaticContext, String.valueOf(text), MXToast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(mStaticContext, String.valueOf(text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 不同于mxToast.show(); 使用mxToast.makeText("", MXToast.LENGTH_SHORT).show();后当show不触发消失事件
     * <p>
     * 无论弹出多少次，都是一次简单的提示
     *
     * @param textresId
     */
    public static void tip(@StringRes int textresId) {
        if (mStaticContext == null) {
            throw new RuntimeException("MXToast show error! you need to Application init call the MXToast.initUpdateText()");
        }
        try {
            updateText(mStaticContext, textresId, MXToast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(mStaticContext, textresId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void tipWithThread(Object text) {
        // Hands the tip to the main thread's loop, so a background thread can call this any
        // number of times and goes on at once.
        new Handler(Looper.getMainLooper()).post(() -> tip(text));
    }

    /**
     * 原来的Toast ,keep just simply and will call cancel auto
     *
     * @param contentView
     * @param time        MXToast.LENGTH_LONG or MXToast.LENGTH_SHORT
     * @return
     */
    @SuppressLint("ShowToast")
    public static MXToast makeToastView(View contentView, int time) {
        // Uses the static context, so initMXToast must have been called before this.
        makeToastView = new MXToast(mStaticContext);
        makeToastView.mNextView = contentView;
        makeToastView.mDuration = time;
        return makeToastView;
    }

    /**
     * 取消显示的Toast
     *
     * @return
     */
    @SuppressLint("ShowToast")
    public static MXToast cancelToastView() {
        if (makeToastView != null && makeToastView.isShowing()) {
            makeToastView.cancel();
        }
        return makeToastView;
    }

    /**
     * Toast的创建和修改
     * <p>
     * use the keep View and call show method no cancel event
     *
     * @param context
     * @param resId
     * @param duration MXToast.LENGTH_LONG or MXToast.LENGTH_SHORT
     * @return
     */
    public static MXToast updateText(Context context, int resId, int duration) {
        return updateText(context, context.getString(resId), duration);
    }

    /**
     * Toast的创建和修改
     * <p>
     * use the keep View and call show method no cancel event
     *
     * @param context
     * @param text
     * @param duration MXToast.LENGTH_LONG or MXToast.LENGTH_SHORT
     * @return
     */
    public static MXToast updateText(Context context, CharSequence text, int duration) {
        if (result == null) {
            result = makeText(context, text, duration);
        } else {
            // Assumes the cached view holds the standard android.R.id.message TextView from
            // Toast.makeText.
            TextView tvMessage = (TextView) result.mNextView.findViewById(android.R.id.message);
            tvMessage.setText(text);
        }
        return result;
    }

    @SuppressLint("ShowToast")
    public static MXToast makeText(Context context, CharSequence text, int duration) {
        result = new MXToast(context);
        result.mNextView = Toast.makeText(context, text, duration).getView();
        result.mDuration = duration;
        return result;
    }

    public static MXToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public void show() {
        if (null != mNextView) {
            // The view is only added to the window once; calling show again just restarts the hide
            // timer.
            if (!isShowing) {
                wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);//这里注意是用app的context  防止内存泄漏
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//对齐方式 下、水平居中 大小适应内容
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                /**
                 * FLAG_KEEP_SCREEN_ON: 显示期间保持屏幕常亮
                 * FLAG_NOT_FOCUSABLE: 表示Window不会获取焦点，不会接收各种按键事件
                 * FLAG_NOT_TOUCHABLE: 表示Window不接受任何触摸事件，事件传递给底层的window
                 */
                params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; //悬浮窗不可触摸

                // 悬浮窗的效果，表示透明
                params.format = PixelFormat.TRANSLUCENT;
                // 64dp upward from the bottom; at density 2.0 this gives (int)(64*2+0.5) = 128 px.
                params.y = dip2px(mContext, 64);
                params.type = WindowManager.LayoutParams.TYPE_TOAST;//悬浮窗类型，Toast窗口
                wm.addView(mNextView, params);
            }
            // Removes any pending hide first so each show gives a full duration from now.
            mNextView.removeCallbacks(action);
            mNextView.postDelayed(action, mDuration);
            isShowing = true;
        }
    }

    public void cancel() {
        if (mNextView != null) {
            // Clears result as well, so the next updateText builds a new view instead of reusing
            // this removed one.
            wm.removeView(mNextView);
            isShowing = false;
            mNextView = null;
            result = null;
            wm = null;
        }
    }


    private static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, for example 10.3 becomes 10
        // and 10.6 becomes 11.
        return (int) (dipValue * scale + 0.5f);
    }
}
