/*
 * Shows a short-duration toast with the given text in the given context.
 */
package com.example.valtalia.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {


    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

}
