package jp.fenvidor.n1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

import jp.fenvidor.n1.activity.UnitActivity;
import jp.fenvidor.n1.activity.WordDetailActivity;
import jp.fenvidor.n1.activity.WordListActivity;
import jp.fenvidor.n1.dao.DaoAdapter;

/**
 * What the tests share: Robolectric keeps statics from one test to the next, while each test gets
 * a new application and files folder.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Drops DaoAdapter's singleton, which still points at the last test's files folder. */
	public static void resetDao() throws Exception {
		Field field = DaoAdapter.class.getDeclaredField("daoAdapter");
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Where DaoAdapter keeps its copy of the database. */
	public static File dbFile(Context context) {
		return new File(context.getFilesDir().getParent(), "dictionary/n1_800word.db");
	}

	/** Writes a database of count grade-1 words in place of the app's copy. */
	public static void writeWords(Context context, int count) {
		File file = dbFile(context);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table word (id integer primary key, word text, example text,"
				+ " is_favorite integer, grade integer)");
		for (int i = 1; i <= count; i++) {
			db.execSQL("insert into word values (?, ?, ?, 0, 1)",
					new Object[] { i, "word" + i, "explanation「example」" });
		}
		db.close();
	}

	/** Starts the activity that from started last, as the system would. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Starts the app at its launcher screen. */
	public static UnitActivity startApp() {
		return Robolectric.buildActivity(UnitActivity.class).setup().get();
	}

	/** Starts the app and taps the tile of the unit, 1 or 2 on the shipped database. */
	public static WordListActivity openUnit(int unitNo) throws InterruptedException {
		UnitActivity main = startApp();
		ViewPager pager = main.findViewById(R.id.viewpagerLayout);
		GridView grid = pager.getChildAt(0).findViewById(R.id.unitGrid);
		grid.performItemClick(null, unitNo - 1, unitNo - 1);
		WordListActivity list = next(main, WordListActivity.class).get();
		waitForTitle(list, main.getString(R.string.unit) + unitNo);
		return list;
	}

	/** The list's row at position, as the list draws it. */
	public static View row(Activity list, int position) {
		ListView listView = list.findViewById(R.id.grammarLV);
		return listView.getAdapter().getView(position, null, listView);
	}

	/** Taps the list's row at position and starts the word's detail. */
	public static ActivityController<WordDetailActivity> openWord(Activity list, int position) {
		ListView listView = list.findViewById(R.id.grammarLV);
		listView.performItemClick(row(list, position), position, position);
		return next(list, WordDetailActivity.class);
	}

	/** The drawable resource an image view shows. */
	public static int icon(Activity activity, int id) {
		return icon(activity.findViewById(id));
	}

	public static int icon(View imageView) {
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	/** Waits for a word list's loader thread and runs its message until the title reads title. */
	public static void waitForTitle(Activity activity, String title) throws InterruptedException {
		TextView txTitle = activity.findViewById(R.id.txTitle);
		for (int i = 0; i < 500 && !title.contentEquals(txTitle.getText()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(title, txTitle.getText().toString());
	}
}
