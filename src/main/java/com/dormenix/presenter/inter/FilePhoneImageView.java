/*
 * Receives a list of image File objects and a folder path from its presenter.
 */
package com.dormenix.presenter.inter;

import java.io.File;
import java.util.ArrayList;

public interface FilePhoneImageView extends BaseView {

    public void loadImagesCallBack(ArrayList<File> imageFiles);

    public void imageFolder(String folderPath);

}
