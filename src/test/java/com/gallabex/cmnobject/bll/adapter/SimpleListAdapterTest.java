/*
 * Renders one SimpleListAdapter row under Robolectric, then taps the row and its collect image. It
 * checks the two Messages the adapter sends to the given Handler: what 1 for the row and what 2
 * for the collect image. Each message carries the adapter as obj and the item serialized in its
 * data Bundle.
 */
package com.gallabex.cmnobject.bll.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.SimpleListItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SimpleListAdapterTest {
	/**
	 * Filled on the main looper, so it holds messages only after that looper has been idled.
	 */
	private final ArrayList<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the Looper recycles the original Message once handleMessage
			// returns, which clears its fields.
			messages.add(Message.obtain(msg));
		}
	};

	@Test
	public void rowTapSendsWhat1AndStarTapFlipsCollectAndSendsWhat2() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SimpleListAdapter adapter = new SimpleListAdapter(activity, handler, "Collect");
		adapter.addItem(new SimpleListItem("7", "计算机", true, false));
		ListView listView = new ListView(activity);
		View row = adapter.getView(0, null, listView);
		// The check image is visible for this item, whose third constructor argument is true.
		assertEquals(View.VISIBLE, row.findViewById(R.id.listadapter_simple_list_imageview_check).getVisibility());

		row.performClick();
		row.findViewById(R.id.listadapter_simple_list_imageview_collect).performClick();
		// Runs the queued messages; before this the handler has received nothing.
		ShadowLooper.idleMainLooper();

		assertEquals(2, messages.size());
		assertEquals(1, messages.get(0).what);
		assertSame(adapter, messages.get(0).obj);
		SimpleListItem tapped = (SimpleListItem) messages.get(0).getData().getSerializable("com.tutor.objecttran.ser");
		assertEquals("7", tapped.getId());
		assertEquals(2, messages.get(1).what);
		assertSame(adapter, messages.get(1).obj);
		// The collect-tap message's item must report a true collect state.
		assertTrue(((SimpleListItem) messages.get(1).getData().getSerializable("com.tutor.objecttran.ser")).getCollectState());
	}
}
