/*
 * Applies the display settings that SettingActivity stores to a given activity: applyConfig turns
 * full screen on or off, then maps the stored screen mode to an orientation. It also shows an exit
 * confirmation dialog and collects the app's name, package and version into an AppInfoBean.
 */
package jp.fenvidor.n1.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Process;
import android.util.Log;
import android.view.WindowManager;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.activity.SettingActivity;
import jp.fenvidor.n1.bean.AppInfoBean;

public class AppUtil {
	
	/**
	 * 应用配置
	 */
	public static void applyConfig(Activity activity) {

		// 全屏
		if (SettingActivity.getFullScreen(activity)) {
			setFullScreen(activity);
		} else {
			// 解除全屏
			quitFullScreen(activity);
		}

		// 屏幕显示模式
		int screenMode = SettingActivity.getScreenMode(activity);
		setScreenOrientation(activity, screenMode);

	}
	
	/**
	 * 设置全屏
	 */
	public static void setFullScreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * 解除全屏
	 */
	public static void quitFullScreen(Activity activity) {
		WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
		// Full screen is switched off by clearing the flag bit in a copy of the window attributes
		// and writing them back. The layout-no-limits flag is then cleared too.
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(attr);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	/**
	 * 画面方向设置
	 */
	public static void setScreenOrientation(Activity activity, int mode) {
		
		// 画面方向
		int screenMode;
		// Stored modes map as follows: 0 to landscape, 1 to portrait, and -1 or any other value,
		// such as 5, to unspecified.
		switch (mode) {
		case -1:
			screenMode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			break;
		case 0:
			screenMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case 1:
			screenMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		default:
			screenMode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			break;
		}

		// The orientation is requested only when it differs from the current request, which avoids
		// a redundant request.
		if (activity.getRequestedOrientation() != screenMode) {
			activity.setRequestedOrientation(screenMode);
		}
	}
	
	/**
	 * 确认退出对话框
	 *
	 */
	public static void showConfirmExitDialog(final Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.question);
		builder.setMessage(R.string.msg_confirm_quit);
		builder.setTitle(R.string.confirm);
		builder.setPositiveButton(R.string.yes, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Confirming brings the home screen forward and then kills the app's own process,
				// which ends all of its activities at once.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(home);

				Process.killProcess(Process.myPid());
			}
		});
		builder.setNegativeButton(R.string.no, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}
	
	public static AppInfoBean getAppInfo(final Activity activity) {
		AppInfoBean appInfo = new AppInfoBean();
		PackageManager pm = activity.getPackageManager();
		try {
		    PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
		    appInfo.appName = pi.applicationInfo.loadLabel(pm).toString();
		    appInfo.packageName = pi.packageName;
		    appInfo.versionCode = pi.versionCode;
		    appInfo.versionName = pi.versionName;
			
		} catch (NameNotFoundException e) {
			// If the package lookup fails, the bean is still returned, with its fields left at
			// their defaults.
			Log.e("", e.getMessage());
		}
		return appInfo;
	}
}
