/*
 * Runs a background Android service that other components drive through its static helpers, each
 * of which packs its arguments into an Intent tagged with a command number and starts the service.
 * onStartCommand reads that number and dispatches: app install and uninstall commands are re-sent
 * as broadcasts, splash commands add or remove a full-screen overlay that also removes itself
 * after ten seconds, and download or update commands build a query URL from channel and version
 * and start an AsyncTask. UpdateLauncherTask fetches a JSON description and, if it allows a
 * download, asks the user in a system alert. Confirming starts DownloadApkTask, which fetches the
 * description again, saves the package into the app's files directory with a progress dialog,
 * checks its MD5 and installs it.
 */
package com.prirofen.launcher.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.prirofen.launcher.Config;
import com.prirofen.launcher.R;
import com.prirofen.launcher.model.AppDownloadJsonModel;
import com.prirofen.launcher.utils.LogUtils;
import com.prirofen.launcher.utils.MD5Util;
import com.prirofen.launcher.utils.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TuziLauncherService命令：
 * <li> {@link TuziLauncherService#COMMAND_VALUE_APP_INSTALL} 应用安装
 * <li> {@link TuziLauncherService#COMMAND_VALUE_APP_UNINSTALL} 应用卸载
 * <li> {@link TuziLauncherService#COMMAND_VALUE_SDCARD_INSTALL} SDCARD插入
 * <li> {@link TuziLauncherService#COMMAND_VALUE_SDCARD_UNINSTALL} SDCARD拔出
 * 其他模块通过本类的静态方法来启动这个service
 */
public class TuziLauncherService extends Service {
	private static final String TAG = "TuziLauncherService";

	public static final int COMMAND_VALUE_APP_INSTALL = 1; // 应用安装
	public static final int COMMAND_VALUE_APP_UNINSTALL = 2; // 应用卸载
	public static final int COMMAND_VALUE_SDCARD_INSTALL = 3; // sd卡插入
	public static final int COMMAND_VALUE_SDCARD_UNINSTALL = 4; // sd卡拔出
	public static final int COMMAND_VALUE_START_DOWNLOAD_TASK = 5; // 开始下载任务
	public static final int COMMAND_VALUE_SHOW_SPLASH = 6; // 显示SPLASH
	public static final int COMMAND_VALUE_START_UPDATE_TASK = 8; // 开始更新任务
	public static final int COMMAND_VALUE_SHOW_AD_BROAD = 9; // 显示广告条
	public static final int COMMAND_VALUE_DISS_SPLASH = 7; // 隐藏SPLASH

	/**
	 * Extra under which start stores the command; onStartCommand reads it back with default 0,
	 * which matches no case, so an intent without it does nothing.
	 */
	public static final String COMMAND_KEY = "_command";

	/**
	 * doFileDownload compares the incoming URL to this by equality to pick the launcher branch,
	 * then appends channel and "/v/" plus the installed version code.
	 */
	private static final String TUZI_LAUNCHER_URL = "https://rom.launcher-update.example/apituzi/index/p/launcher";

	/**
	 * Overlay state shared by showSplash and disSplash; floatView being null means no overlay is
	 * currently attached.
	 */
	private WindowManager windowManager;
	private RelativeLayout floatView;
	private WindowManager.LayoutParams layoutParams;

	Animation animation;

	/**
	 * 检查更新launcher
	 * @param ctx
	 */
	public static void doCheckLauncherUpdate(Context ctx) {
		// The URL equals TUZI_LAUNCHER_URL, so doFileDownload takes the launcher branch and the
		// user is asked before anything is downloaded.
		doDownlaodFile(ctx, TUZI_LAUNCHER_URL);
	}

	/**
	 * 更新其他应用处理方法
	 * @param strUrl
	 * @param ctx
	 */
	public static void doUpdataNeedApp(Context ctx, String strUrl, String packageName) {
		Intent baseIntent = new Intent();
		baseIntent.putExtra(Config.IntentKey.URL, strUrl);
		baseIntent.putExtra(Config.IntentKey.PACKAGE_NAME, packageName);
		// doFileUpdate later appends the channel and version read from the installed package named
		// here.
		start(baseIntent, ctx, COMMAND_VALUE_START_UPDATE_TASK);
	}

	/**
	 * 开始下载文件
	 * @param ctx
	 * @param strUrl
	 */
	public static void doDownlaodFile(Context ctx, String strUrl) {
		Intent baseIntent = new Intent();
		baseIntent.putExtra(Config.IntentKey.URL, strUrl);
		// For any URL other than the launcher one, doFileDownload appends the channel and "/v/0"
		// and downloads without asking first.
		start(baseIntent, ctx, COMMAND_VALUE_START_DOWNLOAD_TASK);
	}

	public static void showSplash(Context ctx) {
		Intent baseIntent = new Intent();
		start(baseIntent, ctx, COMMAND_VALUE_SHOW_SPLASH);
	}

	public static void showAdBroad(Context ctx) {
		Intent baseIntent = new Intent();
		start(baseIntent, ctx, COMMAND_VALUE_SHOW_AD_BROAD);
	}

	public static void dissSplash(Context ctx) {
		Intent baseIntent = new Intent();
		start(baseIntent, ctx, COMMAND_VALUE_DISS_SPLASH);
	}

	/**
	 * 卸载其他应用
	 * @param ctx
	 * @param packageName
	 */
	public static void doAppUninstall(Context ctx, String packageName) {
		Intent baseIntent = new Intent();
		baseIntent.putExtra(Config.IntentKey.PACKAGE_NAME, packageName);
		start(baseIntent, ctx, COMMAND_VALUE_APP_UNINSTALL);
	}

	/**
	 * 安装其他应用
	 * @param ctx
	 * @param packageName
	 */
	public static void doAppInstall(Context ctx, String packageName) {
		Intent baseIntent = new Intent();
		baseIntent.putExtra(Config.IntentKey.PACKAGE_NAME, packageName);
		start(baseIntent, ctx, COMMAND_VALUE_APP_INSTALL);
	}

	private static void start(Intent baseIntent, Context ctx, int command) {
		// Copied so every extra the caller set travels with the command.
		Intent serviceIntent = new Intent(baseIntent);
		serviceIntent.setClass(ctx, TuziLauncherService.class);
		serviceIntent.putExtra(COMMAND_KEY, command);
		// Delivered to onStartCommand; repeated calls reach the same running instance rather than
		// a new one.
		ctx.startService(serviceIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 根据commandId来做相应的处理
	 * @see {@link TuziLauncherService#COMMAND_KEY}
	 * @see {@link TuziLauncherService#COMMAND_VALUE_APP_INSTALL}
	 * @see {@link TuziLauncherService#COMMAND_VALUE_APP_UNINSTALL}
	 * @see {@link TuziLauncherService#COMMAND_VALUE_SDCARD_INSTALL}
	 * @see {@link TuziLauncherService#COMMAND_VALUE_SDCARD_UNINSTALL}
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int commandValue = -1;
		try {
			// With a null intent this throws, commandValue stays -1 and no case runs.
			commandValue = intent.getIntExtra(COMMAND_KEY, 0);
		} catch (Exception e) {
		}
		switch (commandValue) {
		case COMMAND_VALUE_APP_INSTALL:
			doAppInstall(intent);
			break;
		case COMMAND_VALUE_APP_UNINSTALL:
			doAppUninstall(intent);
			break;
		case COMMAND_VALUE_SDCARD_INSTALL:
			doSdcardInstall(intent);
			break;
		case COMMAND_VALUE_SDCARD_UNINSTALL:
			doSdcardUninstall(intent);
			break;
		case COMMAND_VALUE_START_DOWNLOAD_TASK:
			doFileDownload(intent);
			break;
		case COMMAND_VALUE_START_UPDATE_TASK:
			doFileUpdate(intent);
			break;
		case COMMAND_VALUE_SHOW_SPLASH:
			showSplash();
			break;
		case COMMAND_VALUE_DISS_SPLASH:
			disSplash();
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds a full-screen, non-focusable system overlay that shows the progress layout over the
	 * default background.
	 */
	private void showSplash() {
		floatView = new RelativeLayout(this);
		floatView.setGravity(Gravity.CENTER);
		floatView.addView(LayoutInflater.from(this).inflate(R.layout.progressbar_style, null));
		floatView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default));
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		layoutParams.gravity = Gravity.TOP;
		windowManager.addView(floatView, layoutParams);
		// The overlay is removed after ten seconds even if no hide command ever arrives.
		setTimeOut();
	}

	/**
	 * Each call creates its own Timer, and so its own thread, for a single delayed task.
	 */
	private void setTimeOut() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// One shot: the timer's thread ends here, and the overlay is hidden on the main thread.
				timer.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						disSplash();
					}
				});
			}
		};
		// 10000 ms, that is ten seconds after showSplash.
		timer.schedule(task, 10000);
	}

	/**
	 * Can run twice, once from the hide command and once from the timer; the null check makes the
	 * second call do nothing, and any exception from removeView is swallowed.
	 */
	private void disSplash() {
		try {
			if (floatView != null) {
				floatView.setVisibility(View.GONE);
				// Taken off the window manager, so the next show does not stack another overlay.
				windowManager.removeView(floatView);
				floatView = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 安装其他应用
	 * @param intent
	 */
	private void doAppInstall(Intent intent) {
		// Only forwards the package name under Config.Action.APP_INSTALL; the work is done by
		// whatever receives that broadcast.
		String packageName = intent.getStringExtra(Config.IntentKey.PACKAGE_NAME);
		Intent receiverIntent = new Intent(Config.Action.APP_INSTALL);
		receiverIntent.putExtra(Config.IntentKey.PACKAGE_NAME, packageName);
		sendBroadcast(receiverIntent);
	}

	/**
	 * 卸载其他应用
	 * @param intent
	 */
	private void doAppUninstall(Intent intent) {
		String packageName = intent.getStringExtra(Config.IntentKey.PACKAGE_NAME);
		Intent receiverIntent = new Intent(Config.Action.APP_UNINSTALL);
		receiverIntent.putExtra(Config.IntentKey.PACKAGE_NAME, packageName);
		sendBroadcast(receiverIntent);
	}

	private void doSdcardInstall(Intent intent) {
	}

	private void doSdcardUninstall(Intent intent) {
	}

	/**
	 * 下载文件
	 * @param intent
	 */
	private void doFileDownload(Intent intent) {
		String url = intent.getStringExtra(Config.IntentKey.URL);
		// Example: with channel c and version code 12 the launcher query becomes TUZI_LAUNCHER_URL
		// + c + "/v/12"; the channel is appended with no separator.
		if (TUZI_LAUNCHER_URL.equals(url)) {
			//如果是LAUNCHER的更新
			url += PackageUtils.getCHANNEL(this)
					+ "/v/" + PackageUtils.getVersionCode(this, PackageUtils.VERSION_CODE);
			LogUtils.d("LAUNCHER要下载的地址------url:" + url);
			new UpdateLauncherTask().execute(url);
		} else {
			//如果是其他应用的下载
			url += PackageUtils.getCHANNEL(this) + "/v/0";
			LogUtils.d("其他应用点击要下载的地址------url:" + url);
			new DownloadApkTask().execute(url);
		}
	}

	private void doFileUpdate(Intent intent) {
		LogUtils.e("需要更新其他应用〉。。。。。。。。。。");
		String url = intent.getStringExtra(Config.IntentKey.URL);
		String packageName = intent.getStringExtra(Config.IntentKey.PACKAGE_NAME);
		// versions[0] becomes the version segment and versions[1] is turned into the channel, so
		// the query is url + channel + "/v/" + versions[0].
		String[] versions = PackageUtils.getAppVersionCode(this, packageName);
		url += PackageUtils.getAppChannel(versions[1]) + "/v/" + versions[0];
		LogUtils.e("需要更新的应用地址为:" + url);
		// Updates of other apps go through the same confirmation dialog as launcher updates.
		new UpdateLauncherTask().execute(url);
	}

	/**
	 * Sends a POST with no body and a 5 second connect timeout; the body is returned only on HTTP
	 * 200, and any other status or an exception returns null.
	 */
	public String getHttpContent(String strUrl) {
		String sContent = null;
		try {
			URL url;
			HttpURLConnection httpConn;
			url = new URL(strUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setConnectTimeout(5000);
			httpConn.setDoInput(true);
			httpConn.setRequestMethod("POST");
			httpConn.setUseCaches(false);
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 连接成功
				InputStream is = httpConn.getInputStream();
				int ch = 0;
				// Bytes first, then decoded as UTF-8, so a description in Chinese stays readable.
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// Reads one byte at a time until end of stream.
				while ((ch = is.read()) != -1) {
					b.write(ch);
				}
				is.close();
				sContent = b.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sContent;
	}

	public File getApkFile(String apkName) {
		// getName drops any directory part, so "a/b.apk" still resolves to b.apk directly inside
		// getFilesDir().
		File file = new File(this.getFilesDir(), new File(apkName).getName());
		return file;
	}

	/**
	 * 检查sd卡是否正常挂载
	 * @return 返回true，sd卡挂载正常，可以进行读写操作。返回false，需要查看sd卡状态才能进行相关操作
	 */
	private boolean checkSdacardIsOk() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	class DownloadApkTask extends AsyncTask<String, Object, File> {
		/**
		 * Set on the main thread by the dialog's cancel listener or cancel button and read by the
		 * download loop in the background.
		 */
		private boolean isCancelled = false;
		private ProgressDialog barProDialog;

		{
			// Uses the application context since a service has no activity; the TYPE_SYSTEM_ALERT
			// window type set below is what lets this dialog appear from a service.
			barProDialog = new ProgressDialog(getApplicationContext());
			barProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			barProDialog.setTitle(getString(R.string.download_dialog_title));
			barProDialog.setProgress(0);
			barProDialog.setIndeterminate(false);
			barProDialog.setCancelable(true);
			barProDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			barProDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isCancelled = true;
				}
			});

			barProDialog.setButton(getString(R.string.common_cancel), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isCancelled = true;
				}
			});
		}

		@Override
		protected File doInBackground(String... params) {
			try {
				String downloadUrl = params[0];
				String strTem = getHttpContent(downloadUrl);
				AppDownloadJsonModel app = new AppDownloadJsonModel(strTem);
				File file = getApkFile(app.getVname() + ".apk");
				// A file already present whose MD5 matches the description is installed at once
				// with no download; a mismatch deletes it so it is fetched again.
				if (file.exists()) {
					//判断文件是否完整
					String md5 = app.getMd5();
					String checkmd5 = MD5Util.getFileMD5String(file);
					if (md5.equals(checkmd5)) {
						//文件完整
						PackageUtils.installApk(getApplicationContext(), file);
						return null;
					} else {
						//文件不完整
						file.delete();
					}
				}
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// Nothing is downloaded unless the description allows it; the dialog is still
				// dismissed in finally.
				if (app.isUpdateOrCanDownload()) {
					//升级
					URL url = new URL(app.getUrl());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					String desc = app.getDesc();
					// Hands the description and content length to onProgressUpdate, which uses
					// them as message and maximum and then shows the dialog.
					publishProgress(desc, conn.getContentLength());
					InputStream is = conn.getInputStream();
					// Writes to the same files-directory path that getApkFile returned, since both
					// use only the file name.
					FileOutputStream fos = openFileOutput(file.getName(), MODE_WORLD_READABLE);
					int nRead;
					byte[] byteStm = new byte[1024];
					int progress = 0;
					// The cancel check comes before the write, so the chunk read after cancelling
					// is dropped and the loop stops with a partial file.
					while ((nRead = is.read(byteStm, 0, 1024)) > 0) {
						if (isCancelled) {
							break;
						}
						fos.write(byteStm, 0, nRead);
						progress += nRead;
						barProDialog.setProgress(progress);
					}
					fos.close();
					is.close();
					// Installs only when not cancelled and the MD5 matches; a partial or
					// mismatched file stays and is deleted by the check above on the next run.
					if (!isCancelled) {
						//判断文件是否完整
						String md5 = app.getMd5();
						String checkmd5 = MD5Util.getFileMD5String(file);
						if (md5.equals(checkmd5)) {
							//文件完整
							PackageUtils.installApk(getApplicationContext(), file);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return after installing an existing
				// file.
				barProDialog.dismiss();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			barProDialog.setMessage(String.valueOf(values[0]));
			// The length arrives as an Object, so it is turned into a string and parsed back to
			// int.
			barProDialog.setMax(Integer.valueOf(String.valueOf(values[1])));
			barProDialog.show();
		}
	}

	/**
	 * Downloads nothing itself: it fetches the description and, if a download is allowed, asks the
	 * user, starting DownloadApkTask only on confirmation.
	 */
	class UpdateLauncherTask extends AsyncTask<String, Object, File> {

		private AlertDialog dialog;

		private AlertDialog.Builder builder;

		/**
		 * Kept so the confirm button can pass the same query URL to DownloadApkTask, which fetches
		 * the description again.
		 */
		private String downloadUrl;

		{
			builder = new AlertDialog.Builder(getApplicationContext());
			builder.setTitle(getString(R.string.download_dialog_title));
			// Not cancelable, so the dialog closes only through its two buttons.
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.common_cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNeutralButton(R.string.common_ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					new DownloadApkTask().execute(downloadUrl);
				}
			});
		}

		@Override
		protected File doInBackground(String... params) {
			downloadUrl = params[0];
			String strTem = getHttpContent(downloadUrl);
			AppDownloadJsonModel app = new AppDownloadJsonModel(strTem);
			// When no download is allowed nothing is published and no dialog appears.
			if (app.isUpdateOrCanDownload()) {
				String desc = app.getDesc();
				// publishProgress is used here only to reach the main thread, where the dialog is
				// built and shown.
				publishProgress(desc);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			builder.setMessage(String.valueOf(values[0]));
			dialog = builder.create();
			// Same system alert window type as the progress dialog, needed to show it from a
			// service.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}

	}

}
