/*
 * A TextView that renders its text in the icomoon font from the app assets and then draws a thin
 * white circle outline around its centre, on top of the text.
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PhotoCircleView extends TextView {

    private Paint mPaint = new Paint();

    public PhotoCircleView(Context context) {
        super(context);
        init(context);
    }

    public PhotoCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);

        // The radius is the smaller half-dimension, so the circle fits the shorter side. For
        // example, a 100x60 view gives centre (50,30) and radius 30, with integer division done
        // before the values are widened to float.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, Math.min(getMeasuredWidth() / 2, getMeasuredHeight() / 2), mPaint);
    }
}
