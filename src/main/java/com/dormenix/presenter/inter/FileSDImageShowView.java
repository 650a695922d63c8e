/*
 * Receives whether an image download succeeded, as a boolean.
 */
package com.dormenix.presenter.inter;

public interface FileSDImageShowView extends BaseView {

    void downLoadImageCallBack(boolean result);

}
