/*
 * Checks the word list in both of its modes. A unit list shows up to 20 numbered rows, with arrows
 * that reload the neighbouring unit. The favourites list is reached by its toolbar button, and its
 * rows can be removed. Tapping a row's favourite button in a unit adds the word once and marks the
 * row, and the flag also travels in the list handed to the detail.
 */
package jp.fenvidor.n1.activity;

import static jp.fenvidor.n1.TestSupport.icon;
import static jp.fenvidor.n1.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.TestSupport;
import jp.fenvidor.n1.bean.WordBean;
import jp.fenvidor.n1.dao.DaoAdapter;

@RunWith(RobolectricTestRunner.class)
public class WordListActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDao();
	}

	/**
	 * Counts the adapter's rows, not the views on screen.
	 */
	private static int count(WordListActivity list) {
		return ((ListView) list.findViewById(R.id.grammarLV)).getCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the stored flag through the app's DAO, so the check does not depend on the screen.
	 */
	private static int favorite(int wordId) {
		return DaoAdapter.getInstance(RuntimeEnvironment.getApplication()).getWord(wordId)
				.getIsFavorite();
	}

	@Test
	public void unitListPagesThroughUnits() throws Exception {
		WordListActivity list = TestSupport.openUnit(1);

		assertEquals(20, count(list));
		View first = row(list, 0);
		// Serial numbers start at 1 for unit 1.
		assertEquals("1", text(first, R.id.serialNo));
		assertEquals("あっけない【呆気ない】", text(first, R.id.grammar));
		assertEquals(R.drawable.favorite_add, icon(first.findViewById(R.id.addFavoritesBtn)));
		assertEquals(R.drawable.pre_d, icon(list, R.id.btnPrePage));
		assertEquals(R.drawable.next, icon(list, R.id.btnNextPage));

		// Next reloads on a background thread, so the test waits for the title before counting
		// rows.
		list.findViewById(R.id.btnNextPage).performClick();
		TestSupport.waitForTitle(list, "Unit 2");
		assertEquals(5, count(list));
		// Numbering continues across units, so row 0 of unit 2 is (2 − 1) × 20 + 1 = 21.
		assertEquals("21", text(row(list, 0), R.id.serialNo));
		assertEquals(R.drawable.pre, icon(list, R.id.btnPrePage));
		assertEquals(R.drawable.next_d, icon(list, R.id.btnNextPage));

		list.findViewById(R.id.btnPrePage).performClick();
		TestSupport.waitForTitle(list, "Unit 1");
		assertEquals(20, count(list));

		list.findViewById(R.id.btnBack).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void favouritesAreAddedFromAUnitAndRemovedFromTheirList() throws Exception {
		WordListActivity list = TestSupport.openUnit(1);

		// Rows are rebuilt from the adapter each time, so each assertion sees the state after the
		// tap.
		row(list, 0).findViewById(R.id.addFavoritesBtn).performClick();
		assertEquals(list.getString(R.string.msg_add_to_favorites),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorite(1));
		assertEquals(R.drawable.favorite, icon(row(list, 0).findViewById(R.id.addFavoritesBtn)));
		// a second tap on a favourite does nothing more
		row(list, 0).findViewById(R.id.addFavoritesBtn).performClick();
		assertEquals(1, ShadowToast.shownToastCount());

		list.findViewById(R.id.btnFavorite).performClick();
		WordListActivity favorites = TestSupport.next(list, WordListActivity.class).get();
		TestSupport.waitForTitle(favorites, list.getString(R.string.favorites));
		// The favourites list hides its own favourites button.
		assertEquals(View.GONE, favorites.findViewById(R.id.btnFavorite).getVisibility());
		assertEquals(1, count(favorites));
		View row = row(favorites, 0);
		assertEquals(R.drawable.favorite_remove, icon(row.findViewById(R.id.addFavoritesBtn)));

		// Removing a row from the favourites list drops it at once and clears the flag in the
		// database.
		row.findViewById(R.id.addFavoritesBtn).performClick();
		assertEquals(list.getString(R.string.msg_remove_from_favorites),
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(favorites));
		assertEquals(0, favorite(1));
	}

	@Test
	public void favouritesListShowsDisabledArrows() throws Exception {
		WordListActivity list = TestSupport.openUnit(1);
		list.findViewById(R.id.btnFavorite).performClick();
		WordListActivity favorites = TestSupport.next(list, WordListActivity.class).get();
		TestSupport.waitForTitle(favorites, list.getString(R.string.favorites));

		// Both arrows show their disabled images on the favourites list, even though it is empty
		// here.
		assertEquals(R.drawable.pre_d, icon(favorites, R.id.btnPrePage));
		assertEquals(R.drawable.next_d, icon(favorites, R.id.btnNextPage));
	}

	@Test
	public void wordAddedFromItsRowShowsAsFavouriteInItsDetail() throws Exception {
		WordListActivity list = TestSupport.openUnit(1);
		row(list, 0).findViewById(R.id.addFavoritesBtn).performClick();

		WordDetailActivity detail = TestSupport.openWord(list, 0).get();

		// The flag set from the row reaches the detail inside the serialized grammarList extra.
		// The detail shows the plain favourite image for it.
		@SuppressWarnings("unchecked")
		List<WordBean> words = (List<WordBean>) detail.getIntent()
				.getSerializableExtra("grammarList");
		assertEquals(1, words.get(0).getIsFavorite());
		assertEquals(R.drawable.favorite, icon(detail, R.id.addFavoritesBtn));
	}
}
