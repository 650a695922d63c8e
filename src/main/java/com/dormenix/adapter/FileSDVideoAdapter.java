/*
 * Backs a grid of video entries held as path or URL strings in one list, which callers fill
 * through the setters or addFileArrayList and read back through getList. getView titles each cell
 * with the entry's last path segment and looks for a thumbnail in a local thumbnail directory
 * under a name rewritten to end in jpg. When no thumbnail file is there and the name has no
 * "http", it falls back to a default video picture. The picture subclass reuses the list, inflater
 * and options set up here.
 */
package com.dormenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dash.Const;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rt_ufo_together.R;

import java.io.File;
import java.util.ArrayList;

public class FileSDVideoAdapter extends BaseAdapter {

	LayoutInflater layoutInflater;
	ArrayList<String> fileArrayList;
	public DisplayImageOptions options;

	boolean isShowLoadMore = false;
	
	/**
	 * Stores the caller's list itself rather than a copy, so changes made through either reference
	 * reach the adapter.
	 */
	public void setFileArrayList(ArrayList<String> fileArrayList) {
		this.fileArrayList = fileArrayList;
	}

	public void setFileArrayList(ArrayList<String> fileArrayList, boolean isShowLoadMore) {
		this.fileArrayList = fileArrayList;
		this.isShowLoadMore = isShowLoadMore;
	}
	
	/**
	 * Removes the first empty-string entry before appending; if the list holds none, indexOf gives
	 * -1 and remove(-1) throws IndexOutOfBoundsException.
	 */
	public void addFileArrayList(ArrayList<String> fileArrayList) {
		this.fileArrayList.remove(this.fileArrayList.indexOf(""));
		this.fileArrayList.addAll(fileArrayList);
	}
	
	

	public FileSDVideoAdapter(Context context) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fileArrayList = new ArrayList<>();
		// The default video picture stands in while loading, for an empty URI and on failure;
		// bitmaps are cached in memory only, and RGB_565 takes 2 bytes per pixel instead of the 4
		// of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.def_video_img)
		.showImageForEmptyUri(R.mipmap.def_video_img)
		.showImageOnFail(R.mipmap.def_video_img)
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}

	@Override
	public int getCount() {
		// Reports no cells when a setter was given null.
		return fileArrayList == null ? 0 : fileArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolde viewHolde;
		// Inflates a new cell only when there is no recycled one, keeping its child views in a
		// holder on the tag so later calls skip the lookups.
		if (convertView == null) {
			viewHolde =  new ViewHolde();
			convertView = layoutInflater.inflate(R.layout.layout_adapter_gridview, null, false);
			viewHolde.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			viewHolde.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolde.tv_loadMore = (TextView) convertView.findViewById(R.id.tv_loadMore);
			convertView.setTag(viewHolde);
		}else {
			viewHolde = (ViewHolde) convertView.getTag();
		}

		String filename = fileArrayList.get(position);
		filename = filename.substring(filename.lastIndexOf("/")+1);
		viewHolde.tv_title.setText(filename);
		
		// Replaces every "avi" in the name, not just the extension, so "avi_01.avi" becomes
		// "jpg_01.jpg"; an mp4's thumbnail is its name with ".jpg".
		filename = filename.replace("avi", "jpg").replace(".mp4", ".jpg");
		// For example "clip.mp4" is looked up as "clip.jpg" in the recording thumbnail directory.
		File file = new File(Const.PHONE_RECORD_THUMBNAIL_PATH+ "/" + filename);
		if (file != null && file.exists() && !file.isDirectory()) {
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), viewHolde.imageView, options, null);
        }else {
        	// Tested on the cut and renamed name, not the whole entry; for such a name only the
        	// title is set again and the image view is left as it was.
        	if(filename.contains("http")){
				String filename2 = fileArrayList.get(position);
				viewHolde.tv_title.setText(filename2.substring(filename2.lastIndexOf("/")+1));
			}else{
				viewHolde.imageView.setImageResource(R.mipmap.def_video_img);
			}
		}

		return convertView;
	}
	
	/**
	 * Empties the same list object that getList hands out.
	 */
	public void clearData(){
		fileArrayList.clear();
	}


	public ArrayList<String> getList() {
		return fileArrayList;
	}

	public final class ViewHolde {
		ImageView imageView;
		TextView tv_loadMore;
		TextView tv_title;
	}
}
