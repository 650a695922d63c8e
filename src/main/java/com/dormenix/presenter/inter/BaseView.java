/*
 * Lets presenters get a Context from the view, used here for Toasts.
 */
package com.dormenix.presenter.inter;

import android.content.Context;

public interface BaseView {
    Context getMyContext();
}
