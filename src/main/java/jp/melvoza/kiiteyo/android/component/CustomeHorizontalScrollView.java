/*
 * Relays every scroll-position change of a horizontal scroll view to one optional listener, after
 * the platform's own handling. The listener is swapped or cleared through the setter and receives
 * the view itself plus the new and old offsets.
 */
package jp.melvoza.kiiteyo.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that hands each scroll change to its listener.
 */
public class CustomeHorizontalScrollView extends HorizontalScrollView {

    private HorizontalScrollViewListener listener;

    public CustomeHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnHorizontalScrollViewListener(HorizontalScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling still works as usual and no callback is made.
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
