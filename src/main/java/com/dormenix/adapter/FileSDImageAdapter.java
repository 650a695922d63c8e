/*
 * Renders grid cells for a list of picture entries, reusing the list, inflater and display options
 * of the video adapter it extends and overriding only how a cell is built. Each cell shows the
 * last path segment of its entry as its title. It first tries a local thumbnail stored under that
 * same name; failing that, it loads the entry itself when it contains "http", and otherwise shows
 * a default photo picture.
 */
package com.dormenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dash.Const;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rt_ufo_together.R;

import java.io.File;

public class FileSDImageAdapter extends FileSDVideoAdapter {

	public FileSDImageAdapter(Context context) {
		super(context);
		// Empties the image loader's singleton memory cache whenever an adapter is built, so
		// bitmaps cached for earlier lists are dropped.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolde viewHolde;
		if (convertView == null) {
			viewHolde =  new ViewHolde();
			convertView = layoutInflater.inflate(R.layout.layout_adapter_gridview, null, false);
			viewHolde.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			viewHolde.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolde);
		}else {
			viewHolde = (ViewHolde) convertView.getTag();
		}

		String filename = fileArrayList.get(position);
		// Keeps the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
		// entry is kept, e.g. "dir/a.jpg" gives "a.jpg".
		filename = filename.substring(filename.lastIndexOf("/")+1);
		viewHolde.tv_title.setText(filename);

		// Unlike the video adapter, the name is used unchanged, so a picture's thumbnail shares
		// its file name.
		File file = new File(Const.PHONE_PIC_THUMBNAIL_PATH+ "/" + filename);
		if (file != null && file.exists()) {
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), viewHolde.imageView, options, null);
        }else {
        	// A remote picture is told and loaded by its whole entry, not the name cut from it.
        	String url = fileArrayList.get(position);
        	if(url.contains("http")){
				ImageLoader.getInstance().displayImage(url, viewHolde.imageView, options, null);
			}else{
				viewHolde.imageView.setImageResource(R.mipmap.def_photo_img);
			}
		}

		return convertView;
	}
}
