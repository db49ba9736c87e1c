package jp.melvoza.kiiteyo.android.component;

import android.widget.HorizontalScrollView;

/**
 * Told of each scroll of a CustomeHorizontalScrollView.
 */
public interface HorizontalScrollViewListener {

    /**
     * l and t are the new scroll offsets, oldl and oldt the previous ones.
     */
    void onScrollChanged(HorizontalScrollView horizontalScrollView, int l, int t, int oldl, int oldt);
}
