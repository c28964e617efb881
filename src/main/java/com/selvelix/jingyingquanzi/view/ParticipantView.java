/*
 * A row holding up to two participant cards, left and right, each with an avatar, name, status and
 * two position lines, drawn over a key0-coloured band. Status codes from the data are turned into
 * display labels, with an extra "accept" label when the row is marked as the head row through
 * setIsHead. Clicks on either avatar go to one callback, which receives 1 for the left card and 0
 * for the right. The right card's container is shown only after setHasRight(true).
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;

public class ParticipantView extends LinearLayout {

    private ImageView iv_avatar_left;
    private TextView tv_name_left;
    private TextView tv_status_left;
    private TextView tv_position_1_left;
    private TextView tv_position_2_left;
    private LinearLayout ll_right;
    private ImageView iv_avatar_right;
    private TextView tv_name_right;
    private TextView tv_status_right;
    private TextView tv_position_1_right;
    private TextView tv_position_2_right;

    /**
     * This flag is read when a status setter runs, so setIsHead has to be called before
     * setStatusLeft or setStatusRight; setting it later does not relabel text already shown.
     */
    private boolean isHead = false;
    private Paint mPaint = new Paint();

    public void setIsHead(boolean isHead) {
        this.isHead = isHead;
    }

    public interface OnAvatarClickCallBack {
        void onAvatarClick(int position);
    }

    private OnAvatarClickCallBack onAvatarClickCallBack;

    public void setOnAvatarClickCallBack(OnAvatarClickCallBack onAvatarClickCallBack) {
        this.onAvatarClickCallBack = onAvatarClickCallBack;
    }

    public ParticipantView(Context context) {
        super(context);
        init(context);
    }

    public ParticipantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParticipantView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ImageView getIv_avatar_left() {
        return iv_avatar_left;
    }

    public void setNameLeft(String nameLeft) {
        tv_name_left.setText(nameLeft);
    }

    public void setStatusLeft(String statusLeft) {
        if (isHead) {
            // Head-row mapping: "pending" becomes 申请中, "accept" becomes 待付款, and anything else,
            // including null, becomes 已占席. Calling equals on the literal means a null status needs
            // no separate check.
            if ("pending".equals(statusLeft)) {
                tv_status_left.setText("申请中");
            } else if ("accept".equals(statusLeft)) {
                tv_status_left.setText("待付款");
            } else {
                tv_status_left.setText("已占席");
            }
        } else {
            // Other rows have only two labels, so "accept" falls through to 已占席 here.
            if ("pending".equals(statusLeft)) {
                tv_status_left.setText("申请中");
            } else {
                tv_status_left.setText("已占席");
            }
        }

    }

    public void setPosition1Left(String position1Left) {
        tv_position_1_left.setText(position1Left);
    }

    public void setPosition2Left(String position2Left) {
        tv_position_2_left.setText(position2Left);
    }

    public void setHasRight(boolean hasRight) {
        // This call can only show the right card; passing false leaves its visibility as the
        // layout or an earlier call set it.
        if (hasRight) {
            ll_right.setVisibility(VISIBLE);
        }
    }

    public ImageView getIv_avatar_right() {
        return iv_avatar_right;
    }

    public void setNameRight(String nameRight) {
        tv_name_right.setText(nameRight);
    }

    public void setStatusRight(String statusRight) {
        // Same mapping as setStatusLeft, applied to the right card's status text.
        if (isHead) {
            if ("pending".equals(statusRight)) {
                tv_status_right.setText("申请中");
            } else if ("accept".equals(statusRight)) {
                tv_status_right.setText("待付款");
            } else {
                tv_status_right.setText("已占席");
            }
        } else {
            if ("pending".equals(statusRight)) {
                tv_status_right.setText("申请中");
            } else {
                tv_status_right.setText("已占席");
            }
        }

    }

    public void setPosition1Right(String position1Right) {
        tv_position_1_right.setText(position1Right);
    }

    public void setPosition2Right(String position2Right) {
        tv_position_2_right.setText(position2Right);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_participant_view, this);
        iv_avatar_left = (ImageView) view.findViewById(R.id.iv_avatar_left);
        iv_avatar_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAvatarClickCallBack != null) {
                    // 1 identifies the left avatar and the right one sends 0, so callers must map
                    // the numbers to sides this way.
                    onAvatarClickCallBack.onAvatarClick(1);
                }
            }
        });

        tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
        tv_status_left = (TextView) view.findViewById(R.id.tv_status_left);
        tv_position_1_left = (TextView) view.findViewById(R.id.tv_position_1_left);
        tv_position_2_left = (TextView) view.findViewById(R.id.tv_position_2_left);
        ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        iv_avatar_right = (ImageView) view.findViewById(R.id.iv_avatar_right);
        iv_avatar_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAvatarClickCallBack != null) {
                    onAvatarClickCallBack.onAvatarClick(0);
                }
            }
        });

        tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
        tv_status_right = (TextView) view.findViewById(R.id.tv_status_right);
        tv_position_1_right = (TextView) view.findViewById(R.id.tv_position_1_right);
        tv_position_2_right = (TextView) view.findViewById(R.id.tv_position_2_right);

        // Needed for onDraw to run on this ViewGroup; without it the background band is not
        // painted.
        this.setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.key0));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // The band is inset 31dp from each side and spans the full height; for example, at density
        // 2.0 a 720px-wide view gets a band from x=62 to x=658.
        RectF rectF = new RectF(dp2px(31), 0, getMeasuredWidth() - dp2px(31), getMeasuredHeight());
        canvas.drawRect(rectF, mPaint);

        // Painting the band before super.onDraw keeps it beneath anything the base class draws,
        // and the child cards are drawn after onDraw in any case.
        super.onDraw(canvas);
    }

    private float dp2px(int dpVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }
}
