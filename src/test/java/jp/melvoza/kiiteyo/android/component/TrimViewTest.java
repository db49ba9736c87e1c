/*
 * Checks that a square crop frame inside a 100 x 160 TrimView moves only up and down, and only
 * within the 60 px of height left over beside the 100 px square. A helper sends a down, move and
 * up touch sequence, and the test reads the frame back through getTrimData after each drag.
 */
package jp.melvoza.kiiteyo.android.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;

import jp.melvoza.kiiteyo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrimViewTest {

	@Test
	public void aSquareFrameDraggedOnlyWithinTheSpareHeight() {
		Context context = RuntimeEnvironment.getApplication();
		View capture = LayoutInflater.from(context).inflate(R.layout.capture, null);
		TrimView trimView = new TrimView(context);
		// a 100 x 160 capture view, as CaptureActivity sets it up
		trimView.sizeSet(100, 160, 60);
		((LinearLayout) capture.findViewById(R.id.trimViewLinearLayout)).addView(trimView);
		int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		capture.measure(spec, spec);
		assertEquals(100, trimView.getMeasuredWidth());
		assertEquals(160, trimView.getMeasuredHeight());
		// The square starts centred: (160 - 100) / 2 = 30. Only the second entry changes in the
		// lists below.
		assertEquals(Arrays.asList(0, 30, 100, 100), trimView.getTrimData());

		drag(trimView, 50, 70);
		// A drag from 50 to 70 moves the frame by 20, so 30 + 20 = 50.
		assertEquals(Arrays.asList(0, 50, 100, 100), trimView.getTrimData());
		drag(trimView, 50, 500);
		// A drag of +450 is clamped at 160 - 100 = 60, and the drag of -400 below is clamped at 0.
		assertEquals(Arrays.asList(0, 60, 100, 100), trimView.getTrimData());
		drag(trimView, 300, -100);
		assertEquals(Arrays.asList(0, 0, 100, 100), trimView.getTrimData());
	}

	/**
	 * The frame moves by the move's y minus the down's y. x stays at 10 throughout.
	 */
	private static void drag(View view, float fromY, float toY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}
}
