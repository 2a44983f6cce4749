/*
 * Uses UrlListActivity's own buttons and its DbHelper database to add URLs through the edit dialog
 * and open one, hide and delete entries in edit mode, and read the list back after the activity is
 * rebuilt. A second test uses UrlListAdapter directly to check how positions skip hidden entries
 * outside edit mode.
 */
package com.dorbetro.inputmethod.pinyin.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbetro.inputmethod.pinyin.R;
import com.dorbetro.inputmethod.pinyin.url.sql.AppEntry;
import com.dorbetro.inputmethod.pinyin.url.sql.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Issue 6: the saved-URL list through the activity's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class UrlListActivityTest {
	/**
	 * setup() creates, starts and resumes the activity; with an empty list it shows the hint toast
	 * checked first.
	 */
	private ActivityController<UrlListActivity> controller = Robolectric.buildActivity(UrlListActivity.class).setup();
	private UrlListActivity activity = controller.get();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks "+", idles so the dialog appears, types the URL and presses the given button; the
	 * dialog must close for both OK and cancel.
	 */
	private void addUrl(String url, int button) {
		activity.findViewById(R.id.add_new_btn).performClick();
		idle();
		assertTrue(activity.mEditUrlDialog.isShowing());
		View dialog = activity.mEditUrlDialog.getContentView();
		((TextView) dialog.findViewById(R.id.edit_url)).setText(url);
		dialog.findViewById(button).performClick();
		idle();
		assertFalse(activity.mEditUrlDialog.isShowing());
	}

	/**
	 * The list is measured and laid out at 320 by 400 so getChildAt returns row views; an unlaid
	 * list has no children.
	 */
	private ListView list() {
		ListView list = activity.findViewById(R.id.listView1);
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		return list;
	}

	private View row(int position, int id) {
		return list().getChildAt(position).findViewById(id);
	}

	/**
	 * Counts table rows through a new DbHelper, apart from the adapter, so hidden and deleted
	 * entries can be told apart.
	 */
	private int savedRows() {
		try (Cursor c = new DbHelper(activity).getReadableDatabase().query(AppEntry.TABLE_NAME, AppEntry.COLUMNS,
				null, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void addHideShowDeleteAndOpen() {
		assertEquals("点击‘+’，添加常用的网址", ShadowToast.getTextOfLatestToast());
		addUrl("example.com/page", R.id.btn_ok);
		addUrl("short.cn", R.id.btn_ok);
		addUrl("example.org/cancel", R.id.btn_cancel);
		addUrl("https://example.net/two", R.id.btn_ok);
		assertEquals(2, list().getCount());
		assertEquals("example.com/page", ((TextView) row(0, R.id.item_label)).getText().toString());
		assertEquals("http://example.com/page", ((AppEntry) list().getItemAtPosition(0)).arg1);
		assertEquals("https://example.net/two", ((AppEntry) list().getItemAtPosition(1)).arg1);
		assertEquals(2, savedRows());

		// Clicking a label starts an ACTION_VIEW intent carrying the stored URL.
		row(0, R.id.item_label).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/page", view.getDataString());

		activity.findViewById(R.id.btn_editmode).performClick();
		assertEquals(View.VISIBLE, row(0, R.id.item_delete).getVisibility());
		// In edit mode this button hides the entry: the list drops to one row, but both rows stay
		// in the database.
		row(0, R.id.like_app_view_btn).performClick();
		activity.findViewById(R.id.btn_editmode).performClick();
		assertEquals(1, list().getCount());
		assertEquals("https://example.net/two", ((TextView) row(0, R.id.item_label)).getText().toString());
		assertEquals(View.GONE, row(0, R.id.item_delete).getVisibility());

		activity.findViewById(R.id.btn_editmode).performClick();
		// Edit mode shows the hidden entry again; it is made visible again and the other row
		// deleted, leaving one list row and one database row.
		row(0, R.id.like_app_view_btn).performClick();
		row(1, R.id.item_delete).performClick();
		activity.findViewById(R.id.btn_editmode).performClick();
		assertEquals(1, list().getCount());
		assertEquals(1, savedRows());

		// The activity is destroyed and rebuilt; with a saved entry there is no hint toast, and
		// the list is read back from the database.
		controller.pause().stop().destroy();
		ShadowToast.reset();
		controller = Robolectric.buildActivity(UrlListActivity.class).setup();
		activity = controller.get();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, list().getCount());
		assertEquals("example.com/page", ((TextView) row(0, R.id.item_label)).getText().toString());
	}

	@Test
	public void visiblePositionsSkipHiddenEntriesOutsideEditMode() {
		// Flags 1, 0, 1 give one hidden entry in the middle of three.
		ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
		for (int flag : new int[] { 1, 0, 1 }) {
			AppEntry entry = new AppEntry();
			entry.flagShow = flag;
			entries.add(entry);
		}
		AppEntry first = entries.get(0);
		AppEntry last = entries.get(2);
		UrlListAdapter adapter = new UrlListAdapter(activity, entries);
		assertEquals(2, adapter.getCount());
		// Outside edit mode position 1 maps to the third entry, and a position past the shown ones
		// gives null.
		assertSame(entries.get(2), adapter.getItem(1));
		assertNull(adapter.getItem(2));
		// Outside edit mode deleteItem leaves the list with all three entries.
		adapter.deleteItem(0);
		assertEquals(3, entries.size());
		adapter.setEditMode(true);
		assertEquals(3, adapter.getCount());
		assertSame(entries.get(1), adapter.getItem(1));
		// In edit mode positions count every entry, so position 1 is the hidden middle one and is
		// removed.
		adapter.deleteItem(1);
		assertEquals(Arrays.asList(first, last), entries);
	}
}
