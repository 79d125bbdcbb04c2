/*
 * Checks the launcher screen. On first start it copies the shipped database and records its
 * version; later starts reuse or replace that copy depending on the stored version. The words are
 * cut into units of 20, shown as tiles 12 to a page, with one dot per page. A failed open still
 * leaves the toolbar usable. Tile taps, the back key and its quit dialog are covered too.
 */
package jp.fenvidor.n1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class UnitActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDao();
		app = RuntimeEnvironment.getApplication();
	}

	/** The unit grids of the pages, in page order. */
	private static List<GridView> grids(UnitActivity activity) {
		ViewPager pager = activity.findViewById(R.id.viewpagerLayout);
		List<GridView> grids = new ArrayList<GridView>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			grids.add((GridView) pager.getChildAt(i).findViewById(R.id.unitGrid));
		}
		// Grids are sorted by their first unit number, so index 0 is the first page whatever order
		// the pager keeps its children in.
		grids.sort((a, b) -> firstUnit(a) - firstUnit(b));
		return grids;
	}

	private static int firstUnit(GridView grid) {
		// Each tile's item is a map holding its unit number under unit_no and its label under
		// ItemText.
		return (Integer) ((Map<?, ?>) grid.getItemAtPosition(0)).get("unit_no");
	}

	private static String tileText(GridView grid, int position) {
		return (String) ((Map<?, ?>) grid.getItemAtPosition(position)).get("ItemText");
	}

	/** The page dots' images, R.drawable.point_red or point_gray. */
	private static List<Integer> dots(UnitActivity activity) {
		LinearLayout bar = activity.findViewById(R.id.topToolbarLayout);
		List<Integer> dots = new ArrayList<Integer>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			ImageView dot = (ImageView) bar.getChildAt(i);
			// The drawable's resource id tells red from gray.
			dots.add(shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
		return dots;
	}

	@Test
	public void firstStartCopiesDatabaseAndShowsPartialLastUnit() {
		UnitActivity activity = TestSupport.startApp();

		// The copy lives beside the app's files folder, and db_version is stored as a string.
		assertTrue(TestSupport.dbFile(app).isFile());
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app)
				.getString("db_version", null));
		// 25 words: a full unit 1 and unit 2 of 5 words, on one page
		assertEquals(2, UnitActivity.getUnitCount());
		// The last unit count is the size of the partial last unit: 25 minus 20 gives 5.
		assertEquals(5, UnitActivity.getLastUnitCount());
		List<GridView> grids = grids(activity);
		assertEquals(1, grids.size());
		assertEquals(2, grids.get(0).getCount());
		assertEquals("Unit 1", tileText(grids.get(0), 0));
		assertEquals("Unit 2", tileText(grids.get(0), 1));
		assertEquals(List.of(R.drawable.point_red), dots(activity));
	}

	@Test
	public void laterStartOpensExistingCopyOnTwoPages() {
		// A 245-word copy already on disk, with version 1 stored, must be opened as it is rather
		// than copied over. 245 words make 13 units of 20, the last of them holding 5.
		TestSupport.writeWords(app, 245);
		SettingActivity.setDBVersion(app, 1);

		UnitActivity activity = TestSupport.startApp();

		assertEquals(13, UnitActivity.getUnitCount());
		List<GridView> grids = grids(activity);
		assertEquals(2, grids.size());
		// Twelve tiles fill the first page, leaving unit 13 alone on the second.
		assertEquals(12, grids.get(0).getCount());
		assertEquals(1, grids.get(1).getCount());
		assertEquals("Unit 13", tileText(grids.get(1), 0));
		assertEquals(List.of(R.drawable.point_red, R.drawable.point_gray), dots(activity));

		((ViewPager) activity.findViewById(R.id.viewpagerLayout)).setCurrentItem(1);
		// After turning to the second page, the red dot moves with it.
		assertEquals(List.of(R.drawable.point_gray, R.drawable.point_red), dots(activity));
	}

	@Test
	public void higherDbVersionMovesOldCopyToBackAndCopiesAgain() {
		TestSupport.writeWords(app, 245);
		// Stored version 0 is lower than the 1 recorded after copying. So the 245-word copy is
		// moved to back.db and the shipped 25-word database is copied fresh, giving 2 units again.
		SettingActivity.setDBVersion(app, 0);

		TestSupport.startApp();

		assertTrue(new File(TestSupport.dbFile(app).getParent(), "back.db").isFile());
		assertEquals(2, UnitActivity.getUnitCount());
		assertEquals(1, SettingActivity.getDBVersion(app));
	}

	@Test
	public void openFailureShowsToastAndToolbarStillWorks() {
		// a folder where the database file belongs can't be written over
		TestSupport.dbFile(app).mkdirs();

		// The controller is kept so the activity can be taken through pause, stop and destroy
		// after a failed open.
		ActivityController<UnitActivity> controller =
				Robolectric.buildActivity(UnitActivity.class).setup();
		UnitActivity activity = controller.get();

		assertEquals(app.getString(R.string.msg_db_fail), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btnSetting).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btnHelp).performClick();
		assertEquals(HelpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}

	@Test
	public void tileTapOpensThatUnitsWordList() {
		UnitActivity activity = TestSupport.startApp();
		GridView grid = grids(activity).get(0);

		// Tapping position 1 must send unit 2, since tiles are numbered from 1.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WordListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("unit_no", 0));
	}

	@Test
	public void backAsksBeforeQuitting() {
		UnitActivity activity = TestSupport.startApp();

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_confirm_quit),
				shadowOf(dialog).getMessage().toString());
		// The negative button only closes the dialog; idling lets the dismissal run.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming finishes the activity and kills the process, which the shadow records instead
		// of really exiting.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
