package jp.melvoza.kiiteyo.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A square crop frame as wide as the view, which the user drags up and down within the spare
 * height. The area outside the frame is shaded.
 */
public class TrimView extends View {

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();

    private int viewWidth;
    private int viewHeight;
    private int spareHeight;
    private float frameTop;
    private float lastY;

    public TrimView(Context context) {
        super(context);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    /**
     * Sets the view size and the spare height the frame may move in, and centres the frame.
     */
    public void sizeSet(int viewWidth, int viewHeight, int spareHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.spareHeight = spareHeight;
        // Integer halving: a spareHeight of 301 puts the frame top at 150.
        frameTop = spareHeight / 2;
        requestLayout();
        invalidate();
    }

    /**
     * The frame in view pixels: left, top, width, height.
     */
    public ArrayList<Integer> getTrimData() {
        // Height equals width since the frame is square; e.g. 720 wide at top 150 gives [0, 150,
        // 720, 720].
        return new ArrayList<Integer>(Arrays.asList(0, (int) frameTop, viewWidth, viewWidth));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes only from sizeSet and ignores the measure specs; it is 0 by 0 until
        // sizeSet runs.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = frameTop + viewWidth;
        canvas.drawRect(0, 0, viewWidth, frameTop, shadePaint);
        canvas.drawRect(0, bottom, viewWidth, viewHeight, shadePaint);
        canvas.drawRect(0, frameTop, viewWidth, bottom, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the later MOVE events arrive.
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0..spareHeight so the frame stays inside the view; e.g. top 290 moved
                // 20 down with spare 300 stops at 300.
                frameTop = Math.max(0, Math.min(spareHeight, frameTop + event.getY() - lastY));
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
