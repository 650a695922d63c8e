/*
 * Writes queued video frames to a series of files through the native recorder. Callers set the
 * parameters, call StartRecord, and feed frames with putDataInQueue. A background thread drains
 * the queue and holds each frame back one step so that the timestamp gap to the next frame is
 * known. Before writing, it pads the stream with copied filler frames until the written count
 * keeps pace with elapsed time. At the first key frame past the length limit it closes the file
 * and opens a new one. It broadcasts intents for low space, each new thumbnail path, and files too
 * short to keep, which are deleted. isRecording is the only field shared across threads; the
 * counters belong to the recording thread.
 */
package com.android.VideoCodec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.dash.Const;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class RecordUtil {
	public static final String TAG = "RecordUtil";

	public static final int LOG_DEBUG = 0;
	public static final int LOG_WARNING = 1;
	public static final int LOG_ERROR = 2;

	public static final int DEFAULT_RECORD_FRAME_RATE = 30;
	public static final int DEFAULT_RECORD_LENGTH = 1;

	public static final String LOCAL_SPACE_IS_NOT_ENOUGHT = "LOCAL_SPACE_IS_NOT_ENOUGHT";
	public static final String RECORD_THUMBNAIL = "RECORD_THUMBNAIL";
	public static final String RECORD_FILE_FAIL = "RECORD_FILE_FAIL";

	private Context mContext;
	private Activity mActivity;
	private volatile boolean isRecording = false;
	private String mRecordPath = "";
	/**
	 * A file rolls over at the first key frame after minutes*60*frameRate written frames, e.g.
	 * 1*60*30 = 1800.
	 */
	private int mRecordFileLengthMinute = DEFAULT_RECORD_LENGTH;
	private int mFrameRate = DEFAULT_RECORD_FRAME_RATE;
	private int mWidth = 0;
	private int mHeight = 0;

	/**
	 * Per-file state for the recording thread. mPrev is the timestamp of the last written frame
	 * and stays 0 until a key frame arrives. mPic and mPoc are the bytes 6 and 7 stamped into
	 * filler frames. mCount counts the frames written. mSum adds up the timestamp gaps divided by
	 * 90000.0.
	 */
	private int mPrev = 0;
	private int mPoc = 0;
	private int mPic = 0;
	private int mCount = 0;
	private int mFileLengthCount = 0;
	private double mRecordLength = 0;
	private double mSum = 0;

	private String mFilename = "";
	/**
	 * Holds the current video file path, not a thumbnail path; it is passed to SaveThumbnail when
	 * the file closes.
	 */
	private String mThumbnailPath = "";
	private int mResolution = 0;
	/**
	 * A file that closes with fewer written frames than this is deleted.
	 */
	private int mRecordMinimumCount = 0;

	/**
	 * Frame held back until the next one arrives; it is cleared for each new file.
	 */
	RecordFrameObj mHeldFrame;
	Thread mRecordThread;

	BlockingQueue<RecordFrameObj> mVideoRecord_Queue;

	public final static byte[] HD_skip = new byte[] { 0, 0, 0, 1, 1, -102,
			4, 11, -81, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3,
			0, 0, 3, 0, 0, 3, 0, 1, 3 };

	/**
	 * Template copied for each filler frame; only bytes 6 and 7 of the copy are changed.
	 */
	public final static byte[] FHD_Skip = new byte[] { 0, 0, 0, 1, 1,
			-102, 6, 11, -81, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0,
			0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0,
			3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, -115, -128 };

	private static byte[] decodeBuf_hd = new byte[1280 * 720 * 2];
	private static byte[] decodeBuf_vga = new byte[640 * 480 * 3 / 2];

	public RecordUtil(Context context) {
		// With capacity 1000, put blocks the producer while the queue is full.
		mVideoRecord_Queue = new ArrayBlockingQueue<RecordFrameObj>(1000);
		isRecording = false;
		mVideoRecord_Queue.clear();
		mContext = context;
		mThumbnailPath = "";

		File filePath = new File(Const.PHONE_RECORD_PATH);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		File mFilePath = new File(Const.PHONE_RECORD_THUMBNAIL_PATH);
		if (!mFilePath.exists()) {
			mFilePath.mkdirs();
		}
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setResolution(int res) {
		this.mResolution = res;
	}

	public boolean getRecordStatus() {
		return this.isRecording;
	}

	/**
	 * Call before StartRecord, since createFile passes these values to initRecoder. This also
	 * resets the minimum to two seconds of frames (30 fps gives 60), so call
	 * recordMinimumFrameCount afterwards to override it.
	 */
	public void setRecordParameter(int wid, int hei, int frameRate) {
		this.mFrameRate = frameRate;
		this.mWidth = wid;
		this.mHeight = hei;
		mRecordMinimumCount = mFrameRate * 2;
	}

	public void setRecordLength(int mins) {
		this.mRecordFileLengthMinute = mins;
	}

	public void putDataInQueue(RecordFrameObj frameObj) {
		try {
			// If interrupted while blocked, the frame is dropped and only a stack trace is
			// printed.
			this.mVideoRecord_Queue.put(frameObj);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void StartRecord() {
		// Stale frames are cleared first; calling this while already recording only clears the
		// queue.
		if (this.mVideoRecord_Queue != null)
			this.mVideoRecord_Queue.clear();

		if (!isRecording) {
			isRecording = true;
			mRecordThread = new Thread(mRecordRunnable);
			mRecordThread.start();
		}
	}

	public void recordMinimumFrameCount(int count) {
		this.mRecordMinimumCount = count;
	}

	public void stopRecord() {
		// Frames still queued are discarded, not written, before the thread is stopped.
		if (this.mVideoRecord_Queue != null)
			this.mVideoRecord_Queue.clear();

		if (isRecording) {
			isRecording = false;
			WaitForThreadStop(mRecordThread);
			mRecordThread = null;
			printLog("thread stop ok");
		}
	}

	Runnable mRecordRunnable = new Runnable() {

		@Override
		public void run() {
			// Counters are reset on each start, and createFile resets most of them again for each
			// file.
			mPrev = 0;
			mPoc = 0;
			mPic = 0;
			mCount = 0;
			mFileLengthCount = 0;
			mRecordLength = 0;
			mSum = 0;
			RecordFrameObj frameObj = null;
			boolean ret = createFile();
			if (ret == false) {
				isRecording = false;
				return;
			}
			while (isRecording) {
				frameObj = null;
				// take is reached only when the queue is not empty, so it normally does not block;
				// the 1 ms sleep below keeps the loop from spinning.
				if (!mVideoRecord_Queue.isEmpty()) {
					try {
						frameObj = mVideoRecord_Queue.take();
					} catch (Exception e) {
						printLog(LOG_ERROR, "take queue exception ="
								+ e.toString());
					}
				}

				if (frameObj != null) {
					// start a new file at the next key frame once the length limit is reached
					if ((frameObj.getIframeTag() == true)
							&& (mFileLengthCount >= mRecordFileLengthMinute * 60
									* mFrameRate)) {
						printLog("closeVideoRecorder");
						// SaveThumbnail runs between the two close calls and may delete the file
						// just finished.
						H264Decoder.closeRecoder();
						SaveThumbnail(mThumbnailPath);
						H264Decoder.closeVideoRecorder();
						// A failed reopen, such as low space, ends the recording.
						if (!createFile()) {
							isRecording = false;
							return;
						}
					}
					recordFrame(frameObj);
				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			// Reached once isRecording turns false; the last file is closed the same way as on
			// rollover.
			H264Decoder.closeRecoder();
			SaveThumbnail(mThumbnailPath);
			H264Decoder.closeVideoRecorder();
		}
	};

	/**
	 * Opens a file named from the current time to the second plus ".avi", and resets the per-file
	 * counters so that length is measured from zero.
	 */
	private boolean createFile() {
		boolean ret = false;
		mHeldFrame = null;
		mFileLengthCount = 0;
		mCount = 0;
		mPrev = 0;
		mSum = 0;

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String tmpName = formatter.format(curDate);
		tmpName = tmpName + ".avi";
		printLog("filename=" + tmpName + " lenght=" + mFileLengthCount);
		// The limit is in megabytes; 200 MB or less sends a broadcast and returns false, which
		// ends the recording.
		if (getSDCardFreeSize() <= 200) {

			// Also reached when external storage is not mounted, because getSDCardFreeSize then
			// returns 0.
			Intent i = new Intent(LOCAL_SPACE_IS_NOT_ENOUGHT);
			mContext.sendBroadcast(i);

		} else {
			mThumbnailPath = Const.PHONE_RECORD_PATH + "/" + tmpName;

			H264Decoder.initRecoder(Const.PHONE_RECORD_PATH
					+ "/" + tmpName, mWidth, mHeight, mFrameRate);

			// The broadcast path uses the video's file name, ".avi" included, under the thumbnail
			// directory.
			Intent i = new Intent(RECORD_THUMBNAIL);
			i.putExtra("ThumbnailPath", Const.PHONE_RECORD_THUMBNAIL_PATH
					+ "/" + tmpName);
			mContext.sendBroadcast(i);
			ret = true;

		}

		return ret;
	}

	private void SaveThumbnail(String path) {
		// Does nothing for files that reach the minimum frame count.
		if (mFileLengthCount < mRecordMinimumCount) {
			File f = new File(path);
			if (f.exists())
				f.delete();
			// Takes the last path segment and replaces every "avi" in it with "jpg", e.g.
			// "clip.avi" becomes "clip.jpg".
			String tmpFileName = path.split("/")[path.split("/").length - 1]
					.replace("avi", "jpg");
			File snapshotFile = new File(Const.PHONE_RECORD_THUMBNAIL_PATH,
					tmpFileName);
			if (snapshotFile.exists())
				snapshotFile.delete();

			Intent i = new Intent(RECORD_FILE_FAIL);
			mContext.sendBroadcast(i);
		}
	}

	public long getSDCardFreeSize() {
		long nSDFreeSize = 0;
		long nTotalBlocks = 0;
		long nAvailaBlock = 0;
		long nBlocSize = 0;
		long nSDTotalSize = 0;
		long nFreeBlocks = 0;

		String sDcString = Environment.getExternalStorageState();

		if (sDcString.equals(Environment.MEDIA_MOUNTED)) {

			File pathFile = Environment.getExternalStorageDirectory();

			StatFs statfs = new StatFs(
					pathFile.getPath());

			nTotalBlocks = statfs.getBlockCount();
			nBlocSize = statfs.getBlockSize();
			nAvailaBlock = statfs.getAvailableBlocks();
			nFreeBlocks = statfs.getFreeBlocks();

			nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;
			// Result in MB, floored, e.g. 100000 available blocks of 4096 bytes = 409,600,000
			// bytes → 390.
			nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024;

		}
		return nSDFreeSize;
	}

	private void recordFrame(RecordFrameObj frameObj) {

		// Frames before the first key frame are dropped, because mPrev stays 0 until then.
		if ((mPrev == 0) && (frameObj.getIframeTag() == true)) {
			mFileLengthCount = 0;
			mPrev = frameObj.getTimeStamp();
			mRecordLength = System.currentTimeMillis();
		}

		if (mPrev != 0) {

			if (mHeldFrame != null) {
				// Adds the gap from the held frame to the new one, e.g. a gap of 9000 adds 0.1,
				// worth 3 frames at 30 fps.
				mSum += (frameObj.getTimeStamp() - mHeldFrame
						.getTimeStamp()) / 90000.0;
			}

			if (mHeldFrame == null) {
				mHeldFrame = frameObj;
			} else {
				int tmpFlag = mHeldFrame.getIframeTag() ? 1 : 0;
				// Padding happens only when a key frame arrives; other frames just write the held
				// frame.
				if (frameObj.getIframeTag()) {
					// Held frame is written first, then filler frames follow it.
					if (isSmallP(mHeldFrame) == false) {
						H264Decoder.recordVideo(mHeldFrame.getData(),
								mHeldFrame.getData().length, tmpFlag);

						mPic = mHeldFrame.getData()[6];
						mPoc = mHeldFrame.getData()[7];

						// Example: at 30 fps, with mSum 0.5 and mCount 12 after this increment,
						// the loop below pads 3 frames so that mCount reaches 15.
						mCount++;
						mFileLengthCount++;
						mPrev = mHeldFrame.getTimeStamp();
						// pad with skip frames until the frame count catches up with elapsed time
						while (((mFrameRate * mSum) > mCount) && isRecording) {
							byte[] skipFram = new byte[FHD_Skip.length];
							System.arraycopy(FHD_Skip, 0, skipFram, 0,
									FHD_Skip.length);
							skipFram[6] = (byte) mPic;
							skipFram[7] = (byte) (mPoc);
							H264Decoder.recordVideo(skipFram, FHD_Skip.length,
									0);
							mPoc += 2;
							mCount++;
							mFileLengthCount++;
						}
					} else {
						// Here the filler frames come first, and the held frame is then re-stamped
						// to follow them.
						while (((mFrameRate * mSum) > mCount) && isRecording) {
							byte[] skipFram = new byte[FHD_Skip.length];
							System.arraycopy(FHD_Skip, 0, skipFram, 0,
									FHD_Skip.length);
							skipFram[6] = (byte) mPic;
							skipFram[7] = (byte) (mPoc);

							printLog("pic =" + mPic + "  poc =" + mPoc);

							H264Decoder.recordVideo(skipFram, FHD_Skip.length,
									0);
							mPoc += 2;
							mCount++;
							mFileLengthCount++;
						}
						// This writes into the caller's array, since getData returns the stored
						// reference.
						mHeldFrame.getData()[6] = (byte) mPic;
						mHeldFrame.getData()[7] = (byte) (mPoc);
						H264Decoder.recordVideo(mHeldFrame.getData(),
								mHeldFrame.getData().length, tmpFlag);

						mPic = mHeldFrame.getData()[6];
						mPoc = mHeldFrame.getData()[7];
						mPoc += 2;
						mCount++;
						mFileLengthCount++;
						mPrev = mHeldFrame.getTimeStamp();

					}
					mHeldFrame = frameObj;

				} else {
					H264Decoder.recordVideo(mHeldFrame.getData(),
							mHeldFrame.getData().length, tmpFlag);

					mHeldFrame = frameObj;
					// mPic and mPoc are taken from the new held frame, not from the one just
					// written.
					mPic = mHeldFrame.getData()[6];
					mPoc = mHeldFrame.getData()[7];
					mPoc += 2;
					mCount++;
					mFileLengthCount++;
					mPrev = mHeldFrame.getTimeStamp();
				}
			}
		}
	}

	private boolean isSmallP(RecordFrameObj frameobj) {

		// Throws if the array is shorter than five bytes.
		if (frameobj.getData()[4] == 0x01) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One-step variant with no held frame: it adds the gap since mPrev, pads only before a key
	 * frame, then writes the frame at once.
	 */
	private void recordFrame(byte[] data, int timeStamp, boolean isIFrame) {
		if (mPrev != 0) {
			printLog(String.valueOf(timeStamp - mPrev / 90000.0));
			mSum += (timeStamp - mPrev) / 90000.0;
			if (isIFrame) {
				while (((mFrameRate * mSum) > mCount) && isRecording) {
					byte[] skipFram = new byte[FHD_Skip.length];
					System.arraycopy(FHD_Skip, 0, skipFram, 0, FHD_Skip.length);
					skipFram[6] = (byte) mPic;
					skipFram[7] = (byte) (mPoc);

					printLog("pic =" + mPic + "  poc =" + mPoc);
					H264Decoder.recordVideo(skipFram, FHD_Skip.length, 0);
					mPoc += 2;
					mCount++;
					mFileLengthCount++;
				}
			}
		}

		if ((mPrev == 0) && isIFrame == true) {
			mPrev = timeStamp;
			mRecordLength = System.currentTimeMillis();
		}

		if (mPrev != 0) {
			int tmpFlag = isIFrame ? 1 : 0;
			H264Decoder.recordVideo(data, data.length, tmpFlag);
			mPic = data[6];
			mPoc = data[7];
			mCount++;
			mFileLengthCount++;
			mPrev = timeStamp;
		}
	}

	/**
	 * Interrupts the thread, then checks it up to twice with 20 ms sleeps. If the thread is still
	 * alive, it calls Thread.stop. It returns false only when stop throws.
	 */
	private boolean WaitForThreadStop(Thread t) {
		/*
		 * method for stopping thread
		 */
		boolean ret = true;
		int waitCount = 0;
		if (t != null) {
			t.interrupt();
			while (waitCount < 2) {
				if (t.isAlive()) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else {
					return ret;
				}
				waitCount++;
			}

			if (t.isAlive()) {
				try {
					t.stop();
					return ret;
				} catch (Exception e) {
				}
			}
			return false;
		}
		return ret;
	}

	private void printLog(String msg) {
		printLog(LOG_DEBUG, msg);
	}

	// logging is disabled
	private void printLog(int flag, String msg) {
	}
}
