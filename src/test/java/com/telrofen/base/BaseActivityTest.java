/*
 * Checks that a BaseActivity subclass using the shared title bar layout shows only the parts it
 * sets. It also checks that the left and right clicks reach its own handlers, which TitledActivity
 * records in order.
 */
package com.telrofen.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrofen.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** A screen as the app writes them: the shared title bar, a back arrow and a right text. */
	public static class TitledActivity extends BaseActivity {
		/**
		 * Clicks are stored in arrival order, and the test compares the list's toString with one
		 * expected list.
		 */
		final ArrayList<String> clicks = new ArrayList<String>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// super.onCreate runs first, then the title bar layout is set before the update calls
			// that fill it.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.common_title_bar);
			updateTitle("我的收藏");
			updateLeftImageView(R.drawable.com_title_back);
			updateRightTextView("管理");
		}

		@Override
		public void onLeftImageViewClicked(View v) {
			clicks.add("left");
		}

		@Override
		public void onRightTextViewClicked(View v) {
			// The text is read back from the view, so the record also proves updateRightTextView
			// set it.
			clicks.add("right:" + getRightTextView().getText());
		}
	}

	@Test
	public void titleBarShowsWhatTheScreenSetsAndRoutesClicks() {
		TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();
		assertEquals("我的收藏", ((TextView) activity.findViewById(R.id.title_textview_title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.title_imagebutton_left).getVisibility());
		// The right image and the left text are never set by the screen, so they are expected to
		// be gone.
		assertEquals(View.GONE, activity.findViewById(R.id.title_imagebutton_right).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.title_textview_left).getVisibility());

		activity.findViewById(R.id.title_imagebutton_left).performClick();
		activity.findViewById(R.id.title_textview_right).performClick();
		assertEquals("[left, right:管理]", activity.clicks.toString());
	}
}
