/*
 * Draws a page-indicator mark that fills the view, a circle when checked and a rounded bar
 * otherwise, both in one settable colour. Each setter stores its value and calls invalidate, so
 * onDraw repaints with the new state.
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 页面指示点：选中样式为圆点，否则为圆角条，颜色由setmBGColor设置
 */
public class CircleView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBGColor = 0xFF999999;
    private boolean isChecked;

    public CircleView(Context context) {
        super(context);
    }

    public void setmBGColor(int color) {
        mBGColor = color;
        invalidate();
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mBGColor);
        // The radius is half the shorter side. For a 40x10 view it is 5, giving a centred circle
        // of diameter 10 when checked, or a 40x10 bar with fully rounded ends.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (isChecked) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        } else {
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, mPaint);
        }
    }
}
