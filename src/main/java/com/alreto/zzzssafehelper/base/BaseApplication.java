/*
 * Acts as the process-wide Application. onCreate initialises the context holder and the speech and
 * chat helpers, publishes itself through the static instance and appContext fields, and registers
 * an image observer that refreshes an open photo picker. logout resets the stored user, stops the
 * push service, clears app data and empties the cache directory through deleteOldFiles. The
 * statics stay null until onCreate runs.
 */
package com.alreto.zzzssafehelper.base;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.multidex.MultiDexApplication;

import com.easemob.chatuidemo.DemoHelper;
import com.iflytek.cloud.SpeechUtility;
import com.igexin.sdk.PushManager;
import com.alreto.zzzssafehelper.data.SessionManager;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.DownFile;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.util.ContextHolder;
import com.alreto.zzzssafehelper.util.DataCleaner;
import com.alreto.zzzssafehelper.util.LogUtil;
import com.alreto.zzzssafehelper.photo_picker.PhotoPickerActivity;

import java.io.File;

/**
 * 程序入口
 * 
 */
@SuppressLint("NewApi") public class BaseApplication extends MultiDexApplication {
	public static String userCacheKey = "";
	public static BaseApplication instance;
	public static Context appContext;
	
	DownloadManager downloadManager;
	
	public DownFile currentDownload = null;
	
	public static BaseApplication getInstance() {
		return instance;
		
	}
	
	/**
	 * <p>
	 * Description:删除指定目录下的过期文件<br>
	 * </p>
	 * 
	 * @param file
	 *            将要删除的文件目录
	 * @param expiredTime
	 *            修改时间早于该值的文件将被删除
	 * @return int 返回成功删除的文件数量
	 */
	public int deleteOldFiles(File file, long expiredTime) {
		// Walks the tree depth-first, so a subdirectory is emptied by the recursive call before it
		// is itself tested. File.delete fails on a non-empty directory, so an old directory goes
		// only once its contents are gone. The count includes both files and directories. Any
		// exception ends the walk and returns what was counted so far, including a null listing
		// from an unreadable directory.
		int deleteSuccessFileCount = 0;
		if (null != file && file.isDirectory()) {
			try {
				File[] fileCache = file.listFiles();
				
				for (File currentfiles : fileCache) {
					if (currentfiles.isDirectory()) {
						deleteSuccessFileCount +=
							deleteOldFiles(currentfiles, expiredTime);
					}
					if (currentfiles.lastModified() < expiredTime)
						if (currentfiles.delete())
							deleteSuccessFileCount++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
		}
		return deleteSuccessFileCount;
	}
	
	public DownloadManager getDownloadManager() {
		// Lazy fallback in case onCreate has not filled the field yet.
		if (null == downloadManager)
			downloadManager =
				(DownloadManager) this
					.getSystemService(Context.DOWNLOAD_SERVICE);
		return downloadManager;
		
	}
	
	public synchronized void setCurrentDownload(DownFile downFile) {
		this.currentDownload = downFile;
		
	}
	
	public String getLoginName() {
		User user = UserStore.getUser(appContext);
		
		return user.loginName;
		
	}
	
	/**
	 * 退出方法，设置相应值，清理cach
	 */
	public void logout(Context context) {
		// The fresh user keeps only the login name, with isAuto and isRememberPwd set, and
		// overwrites the stored one before the push service is stopped and data is cleared.
		User user = new User();
		user.loginName = UserStore.getUser(appContext).loginName;
		user.isAuto = true;
		user.isRememberPwd = true;
		UserStore.saveUser(appContext, user);
		
		PushManager.getInstance().stopService(context);
		
		DataCleaner.clear(appContext);
		
		// Using the current time as the cutoff removes every cache entry last modified before this
		// call.
		deleteOldFiles(this.appContext.getCacheDir(),
			System.currentTimeMillis());
		SessionManager.getInstance().clear();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		ContextHolder.getInstance().init(getApplicationContext());
		
		//科大讯飞SDK初始化
		SpeechUtility.createUtility(BaseApplication.this, "appid=YOUR_APP_ID");
		
		// DemoHelper below receives appContext, so both statics must be assigned before its init.
		instance = this;
		appContext = this;
		
		DemoHelper.getInstance().init(appContext);
		
		downloadManager =
			(DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
		// With descendants included, any change under the images URI reaches MediaObserver.
		BaseApplication
			.this
			.getContentResolver()
			.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				true, new MediaObserver(new Handler()));
		
	}
	
	/**
	 * Its Handler is created in onCreate, so callbacks arrive on the main looper. Each change
	 * refreshes the picker only while its static instance is non-null.
	 */
	private class MediaObserver extends ContentObserver {
		public MediaObserver(Handler handler) {
			super(handler);
			
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.debug("ContentProvier", "数据改变");
			if (PhotoPickerActivity.instance != null)
				PhotoPickerActivity.instance.refresh();
			
		}
	}
	
}
