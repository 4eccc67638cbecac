/*
 * Checks what the home stores through DbOperations, ChannelDatabase and DragGridAdapter. It covers
 * paging state per list id and note, the membership and order of the two column grids, and news
 * rows saved under a column. The Activity built before each test serves only as the Context for
 * every database call and adapter. Helpers build PageInfo and ColumnItem values and map columns to
 * their ids, so the assertions compare plain values and ordered lists.
 */
package com.drabetro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drabetro.model.ColumnItem;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.model.PageInfo;
import com.drabetro.view.drag.DragGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the home keeps in its database: each list's paging state and the columns' order. */
@RunWith(RobolectricTestRunner.class)
public class HomeStoreTest {
	/**
	 * A fresh Activity for each test; it is used only as a Context, never shown.
	 */
	private Activity activity;

	@Before
	public void activity() {
		// Only create() is called: no screen has to be visible, only a Context that can open the
		// database.
		activity = Robolectric.buildActivity(Activity.class).create().get();
	}

	@Test
	public void pagingStateIsKeptPerListAndNote() {
		DbOperations.saveGroupSingle(activity, 11, page(2, true, "100"));
		DbOperations.saveGroupSingle(activity, 12, page(1, false, "200"));
		// A second save for list 11 must overwrite the first one, so the later read returns page
		// 3, false and "300", not page 2.
		DbOperations.saveGroupSingle(activity, 11, page(3, false, "300")); // replaces, not adds
		assertPage(DbOperations.getGroupSingle(activity, 11), 3, false, "300");
		assertPage(DbOperations.getGroupSingle(activity, 12), 1, false, "200");
		// A list with nothing saved reads back as a PageInfo with defaults (page 0, no more, null
		// time) rather than null; assertPage would throw on null.
		assertPage(DbOperations.getGroupSingle(activity, 13), 0, false, null); // none saved

		// The note is part of the key: list 11 under "search" is kept apart from list 11 without a
		// note, which still reads page 3, and an unknown note reads as the defaults.
		DbOperations.saveGroupSingleByNote(activity, 11, page(5, true, "500"), "search");
		assertPage(DbOperations.getGroupSingleByNote(activity, 11, "search"), 5, true, "500");
		assertPage(DbOperations.getGroupSingle(activity, 11), 3, false, "300");
		assertPage(DbOperations.getGroupSingleByNote(activity, 11, "other"), 0, false, null);
	}

	@Test
	public void savedGridsKeepTheirColumnsAndOrder() {
		ChannelDatabase db = new ChannelDatabase(activity);
		// The last ColumnItem argument is the visible flag: 11, 12 and 13 are stored as used (1)
		// and 14 as unused (0).
		db.insertAll(Arrays.asList(column(11, 1), column(12, 1), column(13, 1), column(14, 0)));
		db.close();
		List<ColumnItem> used = DbOperations.getColumns(activity, 1);
		// Id 0 is added to the in-memory list only; the stored used columns read back at the end
		// start at 12, so it is not written.
		used.add(0, column(0, 1)); // the home column, which is never stored
		List<ColumnItem> unused = DbOperations.getColumns(activity, 0);
		DragGridAdapter usedGrid = new DragGridAdapter(activity, used, 1);
		DragGridAdapter unusedGrid = new DragGridAdapter(activity, unused, 0);

		// Position 0 (the home column) cannot be removed: removeItem returns null and leaves it
		// there, so the removal at position 1 below takes 11.
		assertEquals(null, usedGrid.removeItem(0));
		// Trace: used is [0, 11, 12, 13]; removing position 1 takes 11, and unused becomes [14,
		// 11].
		unusedGrid.addItem(usedGrid.removeItem(1)); // 11 leaves
		// The unused grid's position 0 is 14, so used becomes [0, 12, 13, 14] and unused becomes
		// [11].
		usedGrid.addItem(unusedGrid.removeItem(0)); // 14 joins
		// An add or a remove marks both grids as changed, and save() clears the mark, as the next
		// assertion checks.
		assertTrue(usedGrid.changed && unusedGrid.changed);
		usedGrid.save();
		unusedGrid.save();
		assertFalse(usedGrid.changed || unusedGrid.changed);
		assertEquals(Arrays.asList(12, 13, 14), ids(DbOperations.getColumns(activity, 1)));
		assertEquals(Arrays.asList(11), ids(DbOperations.getColumns(activity, 0)));

		// saving one grid leaves the other grid's stored columns and order
		unusedGrid.addItem(usedGrid.removeItem(1)); // 12 leaves
		// Only the unused grid is saved, yet 12 stops reading as used, while 13 and 14 keep the
		// order the used grid saved last.
		unusedGrid.save();
		assertEquals(Arrays.asList(13, 14), ids(DbOperations.getColumns(activity, 1)));
		assertEquals(Arrays.asList(11, 12), ids(DbOperations.getColumns(activity, 0)));
	}

	@Test
	public void savedNewsIsKeptOncePerContentUnderItsColumn() {
		List<ListItem> news = new ArrayList<ListItem>();
		for (int id = 1; id <= 2; id++) {
			NewsItem item = new NewsItem(); // its own catid left unset, as the lists' rows come
			item.setContentId(id);
			item.setTitle("n" + id);
			news.add(item);
		}
		// The items' catid is unset, yet they are read back by column 21 alone, so they are filed
		// under the column id passed here.
		DbOperations.saveNewsList(activity, news, 21, "City");
		// The same two content ids saved again must not add rows: the load still returns 2, not 4.
		DbOperations.saveNewsList(activity, news, 21, "City"); // saved again: no new rows
		assertEquals(2, DbOperations.loadNewsList(activity, 21).size());
	}

	private static PageInfo page(int page, boolean more, String time) {
		PageInfo info = new PageInfo();
		info.setPage(page);
		info.setHasMore(more);
		info.setTime(time);
		return info;
	}

	private static void assertPage(PageInfo info, int page, boolean more, String time) {
		assertEquals(page, info.getPage());
		assertEquals(more, info.hasMore());
		assertEquals(time, info.getTime());
	}

	/**
	 * Only the id, its title "c" + id and the visible flag (last argument) vary between columns;
	 * the other constructor arguments are the same for all of them.
	 */
	private static ColumnItem column(int id, int visible) {
		return new ColumnItem(0, id, "c" + id, "", "", 0, 0, 1, visible);
	}

	/**
	 * Keeps the order of the columns, so the assertions check their stored order as well as their
	 * membership.
	 */
	private static List<Integer> ids(List<ColumnItem> columns) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ColumnItem c : columns) {
			ids.add(c.getId());
		}
		return ids;
	}
}
