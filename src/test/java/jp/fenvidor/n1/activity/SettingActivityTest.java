/*
 * Checks that settings take effect both on the settings screen itself and on screens built
 * afterwards, and that SettingActivity's static getters fall back to defaults. Full screen is a
 * toggle preference. Screen mode and text size are list preferences, picked through their dialogs
 * by choose. Stored values are read back through the same getters the app uses.
 */
package jp.fenvidor.n1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDao();
		app = RuntimeEnvironment.getApplication();
	}

	private static SettingActivity openSettings() {
		UnitActivity main = TestSupport.startApp();
		main.findViewById(R.id.btnSetting).performClick();
		return TestSupport.next(main, SettingActivity.class).get();
	}

	/**
	 * Tests only the FLAG_FULLSCREEN bit, so other window flags don't affect the result.
	 */
	private static boolean fullScreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/** Taps the preference, then the item at position in the list it opens. */
	@SuppressWarnings("deprecation")
	private static void choose(SettingActivity settings, String key, int position) {
		// Clicking the preference against its screen opens the list dialog, which
		// ShadowAlertDialog then exposes as the latest dialog.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		// the list closes itself by posting to its window, so that window must be up first
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		// Idling again runs the dismissal the list posted, so the dialog is closed before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void fullScreenIsAppliedAtOnceAndOnEveryScreen() {
		SettingActivity settings = openSettings();
		assertFalse(fullScreen(settings));

		// Each click flips the checkbox, so the second click below turns full screen off again.
		settings.findPreference("full_screen").performClick(settings.getPreferenceScreen());
		assertTrue(fullScreen(settings));
		assertTrue(SettingActivity.getFullScreen(app));
		// A freshly started launcher and a fresh help screen both read the stored flag during
		// their own setup.
		assertTrue(fullScreen(TestSupport.startApp()));
		assertTrue(fullScreen(Robolectric.buildActivity(HelpActivity.class).setup().get()));

		settings.findPreference("full_screen").performClick(settings.getPreferenceScreen());
		assertFalse(fullScreen(settings));
		assertFalse(fullScreen(TestSupport.startApp()));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void screenModeTurnsAtOnceAndOnLaterScreens() {
		SettingActivity settings = openSettings();

		// Entry 1 gives landscape yet stores 0, so the stored mode is not the entry's position.
		choose(settings, "screen_mode", 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
		assertEquals(0, SettingActivity.getScreenMode(app));

		// an empty choice is refused and the stored mode stays
		ListPreference mode = (ListPreference) settings.findPreference("screen_mode");
		// Calling the listener directly with an empty string checks its guard without going
		// through the dialog.
		assertFalse(mode.getOnPreferenceChangeListener().onPreferenceChange(mode, ""));
		assertEquals(0, SettingActivity.getScreenMode(app));

		choose(settings, "screen_mode", 2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
		// Help, feedback and a new settings screen all pick up the portrait request when built.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Robolectric
				.buildActivity(HelpActivity.class).setup().get().getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Robolectric
				.buildActivity(FadebackActivity.class).setup().get().getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Robolectric
				.buildActivity(SettingActivity.class).setup().get().getRequestedOrientation());
	}

	@Test
	public void chosenTextSizeSizesWordDetails() throws Exception {
		// Entry 0 of the text size list must give word details 16sp, compared in pixels through
		// scaledDensity with a small tolerance.
		choose(openSettings(), "text_size", 0);

		WordDetailActivity detail = TestSupport.openWord(TestSupport.openUnit(1), 0).get();
		TextView tvWordDetail = detail.findViewById(R.id.tvWordDetail);
		assertEquals(16 * app.getResources().getDisplayMetrics().scaledDensity,
				tvWordDetail.getTextSize(), 0.01);
	}

	@Test
	public void gettersGiveDefaultsAndResetValuesThatAreNoNumbers() {
		// With nothing stored the defaults are database version 1, page size 10, screen mode -1,
		// text size 19, full screen off and an empty progress.
		assertEquals(1, SettingActivity.getDBVersion(app));
		assertEquals(10, SettingActivity.getPageSize(app));
		assertEquals(-1, SettingActivity.getScreenMode(app));
		assertEquals(19, SettingActivity.getTextSize(app));
		assertFalse(SettingActivity.getFullScreen(app));
		assertEquals("", SettingActivity.getProgress(app));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// A value that does not parse as a number is replaced by its default and written back, as
		// the raw reads below show.
		prefs.edit().putString("db_version", "x").putString("page_size", "x")
				.putString("screen_mode", "x").putString("text_size", "x").commit();
		assertEquals(1, SettingActivity.getDBVersion(app));
		assertEquals(10, SettingActivity.getPageSize(app));
		assertEquals(-1, SettingActivity.getScreenMode(app));
		assertEquals(19, SettingActivity.getTextSize(app));
		assertEquals("1", prefs.getString("db_version", null));
		assertEquals("10", prefs.getString("page_size", null));
		assertEquals("-1", prefs.getString("screen_mode", null));
		assertEquals("19", prefs.getString("text_size", null));
	}
}
