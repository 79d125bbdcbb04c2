/*
 * Checks DaoAdapter's word queries against the database shipped with the app, on Robolectric.
 * Before each test, setUp resets the shared adapter through TestSupport, fetches it for the test
 * application and opens the database, and tearDown closes it afterwards. The tests cover per-grade
 * counts and paging, lookup of one word, and setting, counting, listing and clearing favourites.
 */
package jp.fenvidor.n1.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.fenvidor.n1.TestSupport;
import jp.fenvidor.n1.bean.WordBean;

/** DaoAdapter's queries against the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class DaoAdapterTest {

	private DaoAdapter dao;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDao();
		dao = DaoAdapter.getInstance(RuntimeEnvironment.getApplication());
		dao.OpenDb();
	}

	@After
	public void tearDown() {
		dao.CloseDb();
	}

	/**
	 * Keeps the ids in the order the query returned them, so the assertions check ordering as well
	 * as membership.
	 */
	private static List<Integer> ids(List<WordBean> words) {
		List<Integer> ids = new ArrayList<Integer>();
		for (WordBean word : words) {
			ids.add(word.getId());
		}
		return ids;
	}

	@Test
	public void countsAndPagesWordsOfAGrade() {
		assertEquals(25, dao.getWordCount(1));
		assertEquals(0, dao.getWordCount(2));
		assertEquals(20, dao.getWordList(1, 0, 20).size());
		// Grade 1 holds 25 words, so offset 20 with limit 20 leaves only the last five, ids 21 to
		// 25.
		assertEquals(List.of(21, 22, 23, 24, 25), ids(dao.getWordList(1, 20, 20)));
		assertTrue(dao.getWordList(2, 0, 20).isEmpty());
	}

	@Test
	public void readsOneWordAndAnEmptyBeanForAnUnknownId() {
		WordBean word = dao.getWord(4);
		assertEquals("顧みる【かえりみる】", word.getWord());
		assertEquals("回顾自己的行为。「自分の行動を顧みる。」◆不顾家庭的父亲。「家庭を顧みない父親。」",
				word.getExample());
		assertEquals(0, word.getIsFavorite());

		// An unknown id yields a bean left at its defaults, id 0 and null word, rather than null.
		WordBean unknown = dao.getWord(999);
		assertEquals(0, unknown.getId());
		assertNull(unknown.getWord());
	}

	@Test
	public void updatesCountsAndListsFavourites() {
		assertTrue(dao.updateFavorites(5, 1));
		assertTrue(dao.updateFavorites(2, 1));
		// Returns false because no row has id 999.
		assertFalse(dao.updateFavorites(999, 1));

		assertEquals(2, dao.getFavoriteWordCount());
		// Ids come back ascending even though 5 was marked before 2.
		assertEquals(List.of(2, 5), ids(dao.getFavoriteWordList(1)));
		// Offset 1 with limit 1 selects id 2, marked favourite above.
		assertEquals(1, dao.getWordList(1, 1, 1).get(0).getIsFavorite());
		assertTrue(dao.getFavoriteWordList(2).isEmpty());

		assertTrue(dao.updateFavorites(2, 0));
		assertEquals(List.of(5), ids(dao.getFavoriteWordList(1)));
	}
}
