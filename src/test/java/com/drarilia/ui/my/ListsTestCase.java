package com.drarilia.ui.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.AppTestCase;

import java.time.Duration;

/** Reading and moving the "my" list screens' rows as the user sees them. */
public abstract class ListsTestCase extends AppTestCase {

	/** Lets layout passes (frames) run. */
	protected static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The screen's own adapter (CustomListView wraps it with its header and footer). */
	protected static ListAdapter rowsOf(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Data row i as the list shows it (scrolled into view), with the listeners its adapter bound. */
	protected static View row(ListView list, int i) {
		int pos = i + list.getHeaderViewsCount();
		frames();
		if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
			list.setSelection(pos);
			frames();
		}
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps data row i. */
	protected static void tapRow(ListView list, int i) {
		row(list, i);
		shadowOf(list).performItemClick(i + list.getHeaderViewsCount());
	}

	/** "Screen extra": the simple class name of the next started screen and one of its extras. */
	protected static String started(Activity a, String extra) {
		Intent i = shadowOf(a).getNextStartedActivity();
		String name = i.getComponent().getClassName();
		return name.substring(name.lastIndexOf('.') + 1) + " " + i.getStringExtra(extra);
	}

	/** Scrolls the list to its end and lets layout and the load-more it starts run. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 2);
		for (int i = 0; i < 5; i++)
			frames();
	}
}
