/*
 * Saves a device's latest frame as a JPEG on external storage and records the file's path in a
 * local database keyed by device id. saveLastImage writes the file and stores the id and path in
 * the static lastDevice. It then starts a SaveImageThread, which passes that record to
 * saveDeviceRecord; there any earlier row for the same id is replaced. Events on the EventBus
 * report a replaced record and a saved snapshot that has a suffix.
 */
package com.example.valtalia.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.example.valtalia.event.MyEvent;
import com.example.valtalia.network.DeviceManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {

	public static void saveLastImage(final Context context, String deviceId_temp, byte[] data, int width,
			int height) {
		// Skips all work unless the id is non-empty, the device is known, and there is data with a
		// non-zero size.
		if (!TextUtils.isEmpty(deviceId_temp) && DeviceManager.findDeviceNonNull(deviceId_temp) != null && data != null
				&& width != 0 && height != 0) {
			Bitmap bitmap = BitmapConverter.toBitmap(data, width, height);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (bitmap != null) {

				// The empty suffix means the file is named by the device id alone and no snapshot
				// event is posted.
				saveImage(data, width, height, "/CamView_Demo/LastBmp/", deviceId_temp,
						"");

				String filepath ="";
				
				filepath =Environment.getExternalStorageDirectory().getAbsolutePath() + "/CamView_Demo/LastBmp/" + deviceId_temp;

				lastDevice = new DeviceDetails();
				lastDevice.setMac(deviceId_temp);
				lastDevice.setSerial(filepath);

				String filepath2 = HexUtil.bytesToHex(baos.toByteArray());
				Log.d("savebmp", "String" + filepath2.length());
				new SaveImageThread(context).start();

			}

		}
	}

	/**
	 * Shared with SaveImageThread, which reads whatever value is current when it runs.
	 */
	static DeviceDetails lastDevice;

	public static void saveDeviceRecord(Context context, DeviceDetails device) {
		try {
			DbUtils db = DbUtils.create(context, Constants.SAVE_IMG);
			db.configAllowTransaction(true); 
			db.configDebug(false);
			DeviceDetails d = db.findFirst(Selector.from(DeviceDetails.class)
					.where("deviceId", "=", device.getMac()));
			// A new id is saved with no event; an existing one is deleted and saved again, and
			// only then is ACTION_SAVE_IMG_SUCCESS posted with the id.
			if (d == null) {
				db.save(device);
			} else {
				db.delete(DeviceDetails.class,
						WhereBuilder.b("deviceId", "==", device.getMac()));

				db.save(device);

				MyEvent myEvent = new MyEvent(
						Constants.ACTION_SAVE_IMG_SUCCESS);
				Bundle bundle = new Bundle();
				bundle.putString("deviceId", device.getMac());

				myEvent.set_bundle(bundle);

				EventBus.getDefault().post(myEvent);
			}
			Log.d("savebmp", "保存成功");

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void saveImage(byte[] data, int width, int height,
			String filepath, String deviceId, String surfix) {

		if (StorageUtil.isStorageWritable() && data != null && width != 0 && height != 0) {
			Bitmap bitmap = BitmapConverter.toBitmap(data, width, height);
			Log.d("savebmp", "imageShort");
			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + filepath;
			File filedir = new File(dirPath);
			// filepath must start and end with a slash, since the name is appended directly:
			// "/CamView_Demo/LastBmp/" plus id "A1" gives .../LastBmp/A1.
			dirPath = dirPath + deviceId + surfix;
			File file = new File(dirPath);
			Log.d("savebmp", "filepath" + dirPath);
			try {
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				fos.flush();
				fos.close();
				
				if(!TextUtils.isEmpty(surfix)){
					
					MyEvent myEvent = new MyEvent(
							Constants.ACTION_IMG_SHORT_SUCCESS);
					EventBus.getDefault().post(myEvent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
