/*
 * Lays out a string as a vertical column with one character per row, top to bottom. onMeasure
 * walks the text, stores each character's top y in the height list plus a final total, and sizes
 * the view to the widest character and the summed rows. onDraw reads that list back, so it relies
 * on a measure pass made with the current text. Digits, Latin letters, space, ellipsis and hyphen
 * are drawn sideways along a vertical path; all other characters are drawn upright. Text, color
 * and size come from XML attributes, and the paint is set up once in the constructor.
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.utils.ScreenUtils;
import com.selvelix.jingyingquanzi.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerticalTextView extends View {

    // 画笔
    private Paint mPaint = new Paint();
    // 文本
    private String mText;
    // 文本颜色
    private int mTextColor = Color.WHITE;
    // 文本大小
    private int mTextSize = ScreenUtils.dipToPx(getContext(), 18f);
    // 每个字符起始位置的纵坐标，最后一项为总高度
    private ArrayList<Float> height = new ArrayList<Float>();

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes must be read before init so the paint picks up the XML color and size; both
        // are never re-read later.
        obtainStyledAttributes(attrs);
        init();
    }

    /**
     * 获取自定义属性
     */
    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalTextView);
        mText = typedArray.getString(R.styleable.VerticalTextView_vtText);
        mTextColor = typedArray.getColor(R.styleable.VerticalTextView_vtTextColor, mTextColor);
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.VerticalTextView_vtTextSize, mTextSize);
        typedArray.recycle();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(BaseApplication.getInstance().getTextTypeFace());
    }

    /**
     * 设置文本
     */
    public void setmText(String text) {
        this.mText = text;
        // The layout request matters as well as the redraw, because the character positions onDraw
        // uses are only rebuilt in onMeasure.
        requestLayout();
        invalidate();
    }

    /**
     * 测繪自身
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int maxWidth = 0;

        if (StringUtils.isBlank(mText)) {
            // A spec of 0 is UNSPECIFIED with size 0, so a blank view falls back to its suggested
            // minimum size.
            super.onMeasure(0, 0);
        }else {
            height.clear();
            //遍历字符串
            for (int i = 0; i < mText.length(); i++) {
                // Entry i is the top of character i, and entry i+1 is its bottom.
                height.add((float)maxHeight);
                //如果是数字、字母等横排字符
                if (isWord(mText.charAt(i))) {
                    //如果文字宽度要小于文本宽度，则将其距离设置为文本宽度的宽度
                    if (Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().top) > maxWidth) {
                        // A sideways character spans the line height (descent minus top) across
                        // the column.
                        maxWidth = (int) Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().top);
                    }
                    // A sideways character takes up its advance width vertically, rounded up: an
                    // advance of 10.3 adds 11.
                    maxHeight += Math.ceil(mPaint.measureText(mText.substring(i, i + 1)));

                } else {
                    //如果文字宽度要小于文本宽度，则将其距离设置为文本宽度的宽度
                    if (mPaint.measureText(mText.substring(i, i + 1)) > maxWidth) {
                        maxWidth = (int) Math.ceil(mPaint.measureText(mText.substring(i, i + 1)));
                    }
                    // Upright rows take 19/20 of the line height, and the int += truncates the
                    // result. A line height of 41 gives 38.95, so 38 is added.
                    maxHeight += Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().top) * 19 / 20;
                }
            }
            height.add((float)maxHeight);
            // The size comes only from the text, and the parent's specs are not read.
            setMeasuredDimension(maxWidth, maxHeight);
        }


    }

    /**
     * 绘制文字
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!StringUtils.isBlank(mText)) {
            //遍历字符画文字
            for (int i = 0; i < mText.length(); i++) {
                if (isWord(mText.charAt(i))) {
                    Path path = new Path();
                    // The path runs downward at one seventh of the width, from the character's top
                    // to its bottom, so the glyph is laid along it sideways.
                    path.moveTo(getMeasuredWidth() / 7, height.get(i));
                    path.lineTo(getMeasuredWidth() / 7, height.get(i + 1));
                    canvas.drawTextOnPath(mText.substring(i, i + 1), path, 0, 0, mPaint);
                } else {
                    // An upright character is centered horizontally, with its baseline 10 px above
                    // its row's bottom.
                    canvas.drawText(mText, i, i + 1, getMeasuredWidth() / 2, height.get(i + 1) - 10, mPaint);
                }
            }
        }
    }

    /**
     * Character.isDigit also accepts non-ASCII digits, while the regex only admits ASCII letters.
     */
    private boolean isWord(Character word) {
        String regex = "[a-zA-Z]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(word.toString());
        return Character.isDigit(word)//判断数字可用
                || m.matches()//判断字母可用
                || word.equals(' ')//判断半角是用
                || word.equals('…')//判断省略号
                || word.equals('-');//判断横线
    }
}
