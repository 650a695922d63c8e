/*
 * Sets up process-wide services when the application starts. onCreate configures the shared image
 * loader, installs the crash handler with its log path, starts the log utility and then passes the
 * application to the native callback singleton. The image loader is configured first, so image
 * requests made later in startup find it ready.
 */
package com;

import android.app.Application;
import android.content.Context;

import com.dash.Const;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.bravador.RTNativeCallBack;
import com.dormenix.other.CrashHandlerUtils;
import com.dormenix.other.LogUtils;

public class UFOApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		initCrashLog();
		initLogUtils();
		RTNativeCallBack.getInstance(this);
	}

	public void initLogUtils() {
		LogUtils.getInstall();
	}

	public void initCrashLog() {
		CrashHandlerUtils catchHandler = CrashHandlerUtils.getInstance();
		catchHandler.init(getApplicationContext(), Const.ERROR_LOG_PATH);
	}

	/**
	 * Static, so it can be called with any context. The builder holds the settings, and init
	 * installs the built configuration into the ImageLoader singleton.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal-priority
		// work.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(10 * 1024 * 1024); // 10 Mb

		// LIFO runs the most recently queued load first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		config.diskCacheFileCount(100); // 可以缓存的文件数量

		config.memoryCacheExtraOptions(480, 800); // width,
													// height，即保存的每个缓存文件的最大长宽

		ImageLoader.getInstance().init(config.build());
	}
}
