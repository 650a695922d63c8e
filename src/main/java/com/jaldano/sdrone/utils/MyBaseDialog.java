/*
 * Base dialog that subclasses fill from a layout resource, sized to full screen width and content
 * height, whose views can share one click listener given at construction.
 */
package com.jaldano.sdrone.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class MyBaseDialog extends Dialog {

    protected Context context;
    private View.OnClickListener viewclickListener;

    public interface OnDisMiss{
        void ondisMiss(String img_path);
    }

    /**
     * Removes the title bar here because requestWindowFeature must run before setContentView is
     * called in init.
     */
    public MyBaseDialog(Context context, View.OnClickListener viewclickListener){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.viewclickListener = viewclickListener;
    }

    /**
     * This constructor leaves viewclickListener null, so setViewClickListener then sets a null
     * listener on the view.
     */
    public MyBaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected void init(int resId) {
        setContentView(resId);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    protected void setViewClickListener(View view){
        view.setOnClickListener(viewclickListener);
    }
}
