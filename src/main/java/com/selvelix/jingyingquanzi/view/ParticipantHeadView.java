/*
 * A header for a party participant that inflates an avatar, a name and two position lines, and
 * paints a filled key0-coloured dome behind them. Avatar clicks are forwarded to an optional
 * OnAvatarClick listener. The dome's top edge comes from the avatar's current height, so the curve
 * starts at the avatar's vertical middle.
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;

public class ParticipantHeadView extends LinearLayout {
    private View view;
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_position_1;
    private TextView tv_position_2;

    private Paint mPaint = new Paint();
    private RectF rectF;

    private OnAvatarClick onAvatarClick;

    public interface OnAvatarClick {
        void onClick();
    }

    public ParticipantHeadView(Context context) {
        super(context);
        init(context);
    }

    public ParticipantHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParticipantHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ImageView getIv_avatar() {
        return iv_avatar;
    }

    public void setName(String name) {
        tv_name.setText(name);
    }

    public void setPosition1(String position1) {
        tv_position_1.setText(position1);
    }

    public void setPosition2(String position2) {
        tv_position_2.setText(position2);
    }

    public void setOnAvatarClick(OnAvatarClick onAvatarClick) {
        this.onAvatarClick = onAvatarClick;
    }

    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.layout_party_participant_head, this);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_position_1 = (TextView) view.findViewById(R.id.tv_position_1);
        tv_position_2 = (TextView) view.findViewById(R.id.tv_position_2);

        iv_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener has been set, the click is ignored.
                if (onAvatarClick != null) {
                    onAvatarClick.onClick();
                }
            }
        });


        // As a ViewGroup, LinearLayout skips onDraw by default; clearing this flag is what lets
        // the arc below be painted.
        this.setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(getResources().getColor(R.color.key0));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // The oval runs from half the avatar height down to twice the view height, so its centre
        // lies below the bottom edge and only its upper part shows, as a dome. For example, an
        // 80px avatar in a 200px-high view gives an oval from 40 to 400, centred at 220.
        rectF = new RectF(getPaddingLeft(), iv_avatar.getHeight() / 2, getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() * 2);
        // Sweeping -180 degrees from 0 covers the top half of the oval; with useCenter false and
        // FILL style, that half is filled up to its chord.
        canvas.drawArc(rectF, 0, -180, false, mPaint);
    }
}
