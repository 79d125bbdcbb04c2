/*
 * Walks the word detail screen as reached from a unit list or from the favourites list. It checks
 * the shown examples, and how the arrows step through the handed-over list and grey out at either
 * end. It also covers the favourite button's database writes, the speak button, a database
 * failure, and the unit,position progress that leaving a unit detail stores for the launcher to
 * offer later.
 */
package jp.fenvidor.n1.activity;

import static jp.fenvidor.n1.TestSupport.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.TestSupport;
import jp.fenvidor.n1.dao.DaoAdapter;

@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDao();
		app = RuntimeEnvironment.getApplication();
	}

	private static String text(WordDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static void tap(WordDetailActivity detail, int id) {
		detail.findViewById(id).performClick();
	}

	@Test
	public void detailShowsNumberedExamplesAndStepsThroughTheUnit() throws Exception {
		// Unit 1's first word: its examples are numbered from 1 inside quotation brackets, and the
		// detail text also holds lines marked with a diamond.
		WordDetailActivity detail = TestSupport.openWord(TestSupport.openUnit(1), 0).get();

		assertEquals("Unit 1", text(detail, R.id.txTitle));
		assertEquals("あっけない【呆気ない】", text(detail, R.id.tvWord));
		String examples = text(detail, R.id.tvWordDetail);
		assertTrue(examples, examples.contains("1.「試合はあっけなく終わった。」"));
		assertTrue(examples, examples.contains("◆比赛很快就结束了，令人扫兴。"));
		assertTrue(examples, examples.contains("2.「あっけない幕切れだった。」"));
		// On the first word, the previous arrow shows its disabled image.
		assertEquals(R.drawable.pre_d, icon(detail, R.id.btnPrePage));

		tap(detail, R.id.btnNextPage);
		assertEquals("相次ぐ【あいつぐ】", text(detail, R.id.tvWord));
		assertEquals(R.drawable.pre, icon(detail, R.id.btnPrePage));
		tap(detail, R.id.btnPrePage);
		assertEquals("あっけない【呆気ない】", text(detail, R.id.tvWord));

		// Twenty-five taps exceed the 19 steps to the 20th word, so the extra taps must leave the
		// detail on the unit's last word with next disabled.
		for (int i = 0; i < 25; i++) {
			tap(detail, R.id.btnNextPage);
		}
		assertEquals("怠慢【たいまん】", text(detail, R.id.tvWord));
		assertEquals(R.drawable.next_d, icon(detail, R.id.btnNextPage));

		tap(detail, R.id.btnBack);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void lastWordOfThePartialLastUnitDisablesNext() throws Exception {
		// Unit 2 has 5 words, so from position 3 the first tap reaches the last word and the
		// second must change nothing.
		WordDetailActivity detail = TestSupport.openWord(TestSupport.openUnit(2), 3).get();
		assertEquals(R.drawable.next, icon(detail, R.id.btnNextPage));

		tap(detail, R.id.btnNextPage);
		tap(detail, R.id.btnNextPage);
		assertEquals("両立【りょうりつ】", text(detail, R.id.tvWord));
		assertEquals(R.drawable.next_d, icon(detail, R.id.btnNextPage));
	}

	@Test
	public void lastWordOfAFullLastUnitDisablesNext() throws Exception {
		// 40 words: two full units, so the last unit has no partial count
		TestSupport.openUnit(1);
		// Opening unit 1 first makes the app copy the database, which is then extended to 40 words
		// through a separate connection.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(TestSupport.dbFile(app).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		for (int id = 26; id <= 40; id++) {
			db.execSQL("insert into word values (?, ?, ?, 0, 1)",
					new Object[] { id, "word" + id, "explanation「example」" });
		}
		db.close();

		// Position 19 is the 20th word of unit 2, which is word 40, the last word of a full unit.
		WordDetailActivity detail = TestSupport.openWord(TestSupport.openUnit(2), 19).get();

		assertEquals("word40", text(detail, R.id.tvWord));
		assertEquals(R.drawable.next_d, icon(detail, R.id.btnNextPage));
	}

	@Test
	public void favouriteButtonsAddRemoveAndOpenTheFavourites() throws Exception {
		WordListActivity list = TestSupport.openUnit(1);
		WordDetailActivity detail = TestSupport.openWord(list, 0).get();
		// This is the same DAO instance the app uses, so its reads see the detail's writes.
		DaoAdapter dao = DaoAdapter.getInstance(app);

		// From a unit detail, the first tap stores 1 and shows the remove image; the second tap
		// stores 0 and shows the add image.
		tap(detail, R.id.addFavoritesBtn);
		assertEquals(1, dao.getWord(1).getIsFavorite());
		assertEquals(R.drawable.favorite_remove, icon(detail, R.id.addFavoritesBtn));
		tap(detail, R.id.addFavoritesBtn);
		assertEquals(0, dao.getWord(1).getIsFavorite());
		assertEquals(R.drawable.favorite_add, icon(detail, R.id.addFavoritesBtn));

		// Words 1 and 3 are marked as favourites before the favourites list opens, so that list
		// holds two words, with word 3 second.
		dao.updateFavorites(1, 1);
		dao.updateFavorites(3, 1);
		tap(detail, R.id.btnFavorite);
		WordListActivity favorites = TestSupport.next(detail, WordListActivity.class).get();
		TestSupport.waitForTitle(favorites, app.getString(R.string.favorites));

		WordDetailActivity favorite = TestSupport.openWord(favorites, 0).get();
		assertEquals(app.getString(R.string.favorites), text(favorite, R.id.txTitle));
		// A favourites detail starts with the remove image, since its word is already a favourite.
		assertEquals(R.drawable.favorite_remove, icon(favorite, R.id.addFavoritesBtn));
		assertEquals(R.drawable.next, icon(favorite, R.id.btnNextPage));
		tap(favorite, R.id.btnNextPage);
		assertEquals("赴く【おもむく】", text(favorite, R.id.tvWord));
		assertEquals(R.drawable.next_d, icon(favorite, R.id.btnNextPage));

		// a word removed here still shows the add icon when its page comes back
		tap(favorite, R.id.addFavoritesBtn);
		tap(favorite, R.id.btnPrePage);
		tap(favorite, R.id.btnNextPage);
		assertEquals(R.drawable.favorite_add, icon(favorite, R.id.addFavoritesBtn));
	}

	@Test
	public void openFailureShowsAToastAndStillTheWord() throws Exception {
		WordListActivity list = TestSupport.openUnit(1);
		// a folder where the database file belongs can't be written over
		TestSupport.dbFile(app).delete();
		TestSupport.dbFile(app).mkdirs();

		// The list was built before the file was replaced by a folder, so the detail still has the
		// word it was handed even though its own open fails.
		WordDetailActivity detail = TestSupport.openWord(list, 0).get();

		assertEquals(app.getString(R.string.msg_db_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("あっけない【呆気ない】", text(detail, R.id.tvWord));
	}

	@Test
	public void speakButtonPlaysTheWordsRecordingOrHides() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each media player the app creates is collected, so its state can be checked after the
		// tap.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the host's set-up: Robolectric plays only sources it has been told about
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		WordDetailActivity detail = TestSupport.openWord(TestSupport.openUnit(1), 0).get();

		assertEquals(View.VISIBLE, detail.findViewById(R.id.speakBtn).getVisibility());
		tap(detail, R.id.speakBtn);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// The third word of unit 1 has nothing to play, so its speak button is gone.
		tap(detail, R.id.btnNextPage);
		tap(detail, R.id.btnNextPage);
		assertEquals(View.GONE, detail.findViewById(R.id.speakBtn).getVisibility());
	}

	@Test
	public void leftWordIsOfferedOnTheNextStart() throws Exception {
		ActivityController<WordDetailActivity> detail =
				TestSupport.openWord(TestSupport.openUnit(1), 2);
		// Destroying the detail of unit 1's third word stores the progress as unit,position, here
		// 1,2.
		detail.pause().stop().destroy();
		assertEquals("1,2", SettingActivity.getProgress(app));

		UnitActivity main = TestSupport.startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The question shows the unit and the word's 1-based number: 2 + 1 = 3.
		assertEquals(String.format(app.getString(R.string.msg_confirm_progress), 1, 3),
				shadowOf(dialog).getMessage().toString());
		// Accepting starts the unit's word list, which starts the detail at the stored word once
		// it has loaded.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WordListActivity list = TestSupport.next(main, WordListActivity.class).get();
		TestSupport.waitForTitle(list, "Unit 1");
		WordDetailActivity resumed = TestSupport.next(list, WordDetailActivity.class).get();
		assertEquals("赴く【おもむく】", text(resumed, R.id.tvWord));

		main = TestSupport.startApp();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Declining closes the dialog and starts nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void favouritesDetailStoresNoProgress() throws Exception {
		TestSupport.openUnit(1);
		DaoAdapter.getInstance(app).updateFavorites(5, 1);
		// A unit_no of -1 opens the favourites list.
		Intent intent = new Intent(app, WordListActivity.class).putExtra("unit_no", -1);
		WordListActivity favorites = Robolectric.buildActivity(WordListActivity.class, intent)
				.setup().get();
		TestSupport.waitForTitle(favorites, app.getString(R.string.favorites));

		// Pausing a favourites detail leaves the stored progress empty.
		TestSupport.openWord(favorites, 0).pause();

		assertEquals("", SettingActivity.getProgress(app));
	}
}
