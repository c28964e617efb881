/*
 * Holds text, colour, text size and stroke settings for a custom View, read from the
 * CircleRectView styleable attributes with fallback defaults. It also has helpers that turn sp and
 * dp values into pixels for the current display.
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.selvelix.jingyingquanzi.R;

/**
 * 自定义画矩形艺术圈
 */

public class CircleRectView extends View {

    /**
     * These defaults have alpha 0x00, so a colour attribute left out of the XML resolves to a
     * fully transparent colour.
     */
    private final int DEFAULT_TEXT_COLOR = 0x00FFFFFF;
    private final int DEFAULT_BG_COLOR = 0x00555555;
    private final int DEFAULT_STROKE_COLOR = 0x00000000;
    /**
     * Field initializers run after the View constructor, so getResources() inside sp2px can
     * already be used here.
     */
    private final float DEFAULT_TEXT_SIZE = sp2px(14);
    private final int DEFAULT_STROKE_SIZE = 1;

    private String mText;
    private int mTextColor;
    private float mTextSize;
    private int mBGColor;
    private int mStrokeColor;
    private int mStrokeWidth;
    private int mTextOffsetX;
    private int mTextOffsetY;

    public CircleRectView(Context context) {
        super(context);
    }

    public CircleRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void obtainStyledAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CircleRectView);
        mText = typedArray.getString(R.styleable.CircleRectView_crText);
        mTextColor = typedArray.getColor(R.styleable.CircleRectView_crTextColor, DEFAULT_TEXT_COLOR);
        mBGColor = typedArray.getColor(R.styleable.CircleRectView_crBGColor, DEFAULT_BG_COLOR);
        mStrokeColor = typedArray.getColor(R.styleable.CircleRectView_crStrokeColor, DEFAULT_STROKE_COLOR);
        // The size is read as whole pixels, and the default is cast to int first; for example,
        // 14sp at scaled density 2.25 is 31.5, which is used as 31.
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.CircleRectView_crTextSize, (int) DEFAULT_TEXT_SIZE);
        mStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.CircleRectView_crStrokeWidth, DEFAULT_STROKE_SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    private float sp2px(int spVal) {
        // The sp unit follows the user's font scale through the display metrics, while the dp
        // conversion in dp2px does not.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
    }

    private float dp2px(int dpVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }
}
