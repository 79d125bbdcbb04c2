/*
 * Wraps android.util.Log so each message is tagged with the fully qualified name of the class
 * given at creation; getLogger returns a new instance on every call.
 */
package jp.fenvidor.n1.log;

import android.util.Log;

public class Logger extends BaseLogger {

	private Class<?> mclass;

	public Logger(Class<?> clzz) {
		mclass = clzz;
	}
	
	public static Logger getLogger(Class<?> clzz) {
		return new Logger(clzz);
	}
	
	public void error(String str) {
		Log.e(mclass.getName(), str);
	}
	
	public void error(String str,Exception e) {
		Log.e(mclass.getName(), str,e);
	}
	
	public void warn(String str) {
		Log.w(mclass.getName(), str);
	}
	
	public void info(String str) {
		Log.i(mclass.getName(), str);
	}
	
	public void debug(String str) {
		Log.d(mclass.getName(), str);
	}

}
