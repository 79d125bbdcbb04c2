package jp.fenvidor.n1.bean;

/**
 * The package's name and version, filled in by AppUtil.getAppInfo.
 */
public class AppInfoBean {

	public String appName;
	public String packageName;
	public int versionCode;
	public String versionName;

	public String getAppName() {
		return appName;
	}

	public String getVersionName() {
		return versionName;
	}
}
