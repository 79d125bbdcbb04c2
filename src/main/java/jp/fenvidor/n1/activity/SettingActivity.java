/*
 * Shows the preference screen built from R.xml.setting and, through static helpers, reads and
 * writes the same settings in the default SharedPreferences. Numeric settings (database version,
 * page size, text size, screen mode) are kept as strings and parsed on read. A stored value that
 * fails to parse is overwritten with the default, which is also what is returned. The full-screen
 * and screen-mode preferences get change listeners that apply the new value at once, and onStart
 * applies the saved configuration whenever the screen starts.
 */
package jp.fenvidor.n1.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.util.AppUtil;
import jp.fenvidor.n1.util.Constants;

public class SettingActivity extends PreferenceActivity {
	/**
	 * Keys into the default SharedPreferences; KEY_FULL_SCREEN and KEY_SCREEN_MODE are also looked
	 * up as preferences in R.xml.setting, so the screen and the static helpers share one stored
	 * value.
	 */
	private static final String KEY_DB_VERSION = "db_version";
	private static final String KEY_PAGE_SIZE = "page_size";
	private static final String KEY_TEXT_SIZE = "text_size";
	private static final String KEY_FULL_SCREEN = "full_screen";
	private static final String KEY_DARK_MODE = "dark_mode";
	private static final String KEY_SCREEN_MODE = "screen_mode";
	private static final String KEY_BG_COLOR = "bg_color";
	private static final String KEY_PROGRESS = "progress";

	private CheckBoxPreference cpFullScreen;
	private ListPreference lpScreenMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.setting);
		// The cast requires the full_screen entry in R.xml.setting to be a CheckBoxPreference.
		cpFullScreen = (CheckBoxPreference) this
				.findPreference(KEY_FULL_SCREEN);
		cpFullScreen
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isFullScreen = (Boolean) newValue;
						// The new checkbox state is applied to this window immediately; returning
						// true lets the preference then store it.
						if (isFullScreen) {
							AppUtil.setFullScreen(SettingActivity.this);
						} else {
							AppUtil.quitFullScreen(SettingActivity.this);
						}

						return true;
					}

				});

		lpScreenMode = (ListPreference) this.findPreference(KEY_SCREEN_MODE);
		lpScreenMode
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						// A null or empty choice is rejected by returning false, so the stored
						// mode stays as it was; otherwise the string is parsed as an orientation
						// code and applied at once, and parseInt throws if the entry is not
						// numeric.
						if (newValue != null && !"".equals(newValue)) {
							String sMode = newValue.toString();
							int screenMode = Integer.parseInt(sMode);
							AppUtil.setScreenOrientation(SettingActivity.this,
									screenMode);
						} else {
							return false;
						}

						return true;
					}

				});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so coming back from another screen re-applies the saved
		// configuration too.
		AppUtil.applyConfig(this);
	}

	public static int getDBVersion(Context context) {
		int dbVersion = Constants.DEFAULT_DB_VERSION;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String stVersion = prefs.getString(KEY_DB_VERSION,
				Integer.toString(dbVersion));
		// A missing key yields the default as a string and parses back to it; a stored value that
		// is not a number makes parseInt throw, and the default is written back so later reads
		// succeed, then returned.
		try {
			dbVersion = Integer.parseInt(stVersion);
		} catch (NumberFormatException e) {
			setDBVersion(context, dbVersion);
		}

		return dbVersion;
	}

	public static void setDBVersion(Context context, int version) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes before returning; the number is stored as a string like the other numeric
		// settings.
		prefs.edit().putString(KEY_DB_VERSION, Integer.toString(version))
				.commit();
	}

	public static int getPageSize(Context context) {
		int pageSize = Constants.DEFAULT_PAGE_SIZE;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String stSize = prefs.getString(KEY_PAGE_SIZE,
				Integer.toString(pageSize));
		try {
			pageSize = Integer.parseInt(stSize);
		} catch (NumberFormatException e) {
			setPageSize(context, pageSize);
		}

		return pageSize;
	}

	public static void setPageSize(Context context, int pageSize) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString(KEY_PAGE_SIZE,
				Integer.toString(pageSize)).commit();
	}

	public static boolean getFullScreen(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(KEY_FULL_SCREEN, false);
	}

	public static boolean getDarkMode(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(KEY_DARK_MODE, false);
	}

	public static int getScreenMode(Context context) {
		// -1 is returned when no mode is stored and is also written back when the stored text is
		// not a number.
		int screenMode = -1;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String stMode = prefs.getString(KEY_SCREEN_MODE,
				String.valueOf(screenMode));
		try {
			screenMode = Integer.parseInt(stMode);
		} catch (NumberFormatException e) {
			setScreenMode(context, screenMode);
		}

		return screenMode;
	}

	public static int getTextSize(Context context) {
		int textSize = Constants.TEXT_SIZE_MED;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String stSize = prefs.getString(KEY_TEXT_SIZE,
				String.valueOf(textSize));
		try {
			textSize = Integer.parseInt(stSize);
		} catch (NumberFormatException e) {
			// textSize still holds TEXT_SIZE_MED here because the failed parse never assigned it,
			// so the returned and stored values agree.
			setTextSize(context, Constants.TEXT_SIZE_MED);
		}
		return textSize;
	}

	public static String getBgColor(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String stValue = prefs.getString(KEY_BG_COLOR,
				Constants.COLOR_WHITE);
		return stValue;
	}

	/**
	 * Stores the reading position as the raw string given; UnitActivity splits it into unit and
	 * page numbers.
	 */
	public static void setProgress(Context context, String sValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString(KEY_PROGRESS, sValue).commit();
	}

	public static String getProgress(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// An empty string means no saved progress, which UnitActivity takes as the signal to skip
		// its resume prompt.
		String stValue = prefs.getString(KEY_PROGRESS, "");
		return stValue;
	}

	public static void setFullScreen(Context context, boolean isFullScreen) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(KEY_FULL_SCREEN, isFullScreen).commit();
	}

	public static void setDarkMode(Context context, boolean isDarkMode) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(KEY_DARK_MODE, isDarkMode).commit();
	}

	public static void setScreenMode(Context context, int screenMode) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Written as a string, the form the screen-mode ListPreference persists, so getScreenMode
		// and the list read the same value.
		prefs.edit().putString(KEY_SCREEN_MODE, String.valueOf(screenMode))
				.commit();
	}

	public static void setTextSize(Context context, int iValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString(KEY_TEXT_SIZE, String.valueOf(iValue)).commit();
	}

	public static void setBgColor(Context context, String sColor) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString(KEY_BG_COLOR, sColor).commit();
	}
}
