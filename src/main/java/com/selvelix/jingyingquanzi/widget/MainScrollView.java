/*
 * A ScrollView that passes each scroll-position change to one optional listener. It sends the new
 * and previous horizontal and vertical offsets after the base class has handled the change.
 */
package com.selvelix.jingyingquanzi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class MainScrollView extends ScrollView {

    /**
     * Only one listener is held. Setting another replaces it, and null stops the callbacks.
     */
    private OnScrollListener onScrollListener;

    public MainScrollView(Context context) {
        super(context);
    }

    public MainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
