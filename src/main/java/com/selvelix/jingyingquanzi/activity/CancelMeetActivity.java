package com.selvelix.jingyingquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 各种取消单个面议/接受邀请页
 */
public class CancelMeetActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 取消约见
	 */
	public static final int CANCEL = 0;
	/**
	 * 拒绝约见
	 */
	public static final int REJECT = 1;
	/**
	 * 取消聚会报名
	 */
	public static final int CANCEL_PARTY = 2;
	/**
	 * 拒绝聚会盆友请求
	 */
	public static final int REJECT_PARTY = 3;
	/**
	 * 申请退款
	 */
	public static final int REFUND = 4;
	/**
	 * 申请聚会退款
	 */
	public static final int REFUND_PARTY = 5;
	private TextView tv_title;
	/** 时间选择错误 */
	private TextView tv_wrong_time;
	/** 选择人员错误 */
	private TextView tv_wrong_people;
	/** 问题已解决 */
	private TextView tv_my_question_finish;
	/** 其它 */
	private TextView tv_other;
	private TextView tv_wrong_time_icon;
	private TextView tv_wrong_people_icon;
	private TextView tv_my_question_finish_icon;
	private TextView tv_other_icon;
	private TextView[] textViews;
	private TextView[] icons;
	/** 确认 */
	private TextView tv_confirm;
	private int type;
	private String meetId;

//	Fields For Cancel
	/** 取消约见-原因 */
	private String[] cacelReasons = {
			"时间安排有变，希望下次还有机会再约。", "价格略贵，需要再考虑。", "误操作，抱歉打扰了。", "其他原因。"
	};
	/** 取消聚会-原因 */
	private String[] cancelPartyReasons = {
			"时间安排有变，希望下次还有机会再聚。", "不小心拍错了聚会，抱歉，打扰了。", "价格略贵，需要再考虑。", "其他原因。"
	};
	/** 拒绝约见-原因 */
	private String[] rejectReasons = {
			"个人信息不够具体。", "近期比较繁忙，暂时不接受约见，抱歉。", "近期不在常驻区域。", "其他原因。"
	};
	/** 拒绝聚会盆有-原因 */
	private String[] rejectPartyReasons = {
			"个人信息不够具体。", "价格略贵，需要再考虑。", "误操作，抱歉打扰了。", "其他原因。"
	};
	/** 申请退款-原因 */
	private String[] refundReasons = {
			"时间安排有变，双方未能赴约。","菁英真实身份与其资料不符。","支付重复。","其他原因。"
	};
	/** 申请聚会退款-原因 */
	private String[] refundPartyReasons = {
			"聚会没有如期进行。","聚会内容与发起人描述不符。","支付重复。","其他原因。"
	};

	private String[] reasons = new String[0];
	private String reason;
	private boolean b_other = false;

	public static void actionStart(Context context, int type, String meetId) {
		Intent intent = new Intent(context, CancelMeetActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("meetId", meetId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_meet);
		type = getIntent().getIntExtra("type", -1);
		meetId = getIntent().getStringExtra("meetId");
		initViewAndData();
	}

	@Override
	protected void initViewAndData() {
		tv_title = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_title);
		tv_title.setText("取 消 约 见");
		findViewById(R.id.tv_back).setOnClickListener(this);
		tv_other_icon = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_other_icon);
		tv_wrong_time_icon = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_wrong_time_icon);
		tv_wrong_people_icon = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_wrong_people_icon);
		tv_my_question_finish_icon = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_my_question_finish_icon);
		tv_wrong_time = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_wrong_time);
		tv_wrong_time.setOnClickListener(this);
		tv_wrong_people = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_wrong_people);
		tv_wrong_people.setOnClickListener(this);
		tv_my_question_finish = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_my_question_finish);
		tv_my_question_finish.setOnClickListener(this);
		tv_other = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_other);
		tv_other.setOnClickListener(this);
		textViews = new TextView[] {
				tv_wrong_time, tv_wrong_people, tv_my_question_finish, tv_other
		};
		icons = new TextView[] {
				tv_wrong_time_icon, tv_wrong_people_icon, tv_my_question_finish_icon, tv_other_icon
		};
		switch (type) {
			case CANCEL:
				reasons = cacelReasons.clone();
				break;
			case REJECT:
				reasons = rejectReasons.clone();
				break;
			case CANCEL_PARTY:
				reasons = cancelPartyReasons.clone();
				break;
			case REJECT_PARTY:
				reasons = rejectPartyReasons.clone();
				break;
			case REFUND:
				reasons = refundReasons.clone();
				break;
			case REFUND_PARTY:
				reasons = refundPartyReasons.clone();
				break;
		}
		for (int i = 0; i < textViews.length; i++){
			textViews[i].setText(reasons[i]);
		}
		tv_confirm = ViewUtils.findViewById(CancelMeetActivity.this, R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		setTextViewColor(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 时间选择错误
			case R.id.tv_wrong_time:
				setTextViewColor(0);
				break;
			// 选择人员错误
			case R.id.tv_wrong_people:
				setTextViewColor(1);
				break;
			// 问题已解决
			case R.id.tv_my_question_finish:
				setTextViewColor(2);
				break;
			// 其它
			case R.id.tv_other:
				setTextViewColor(3);
				break;
			// 确认
			case R.id.tv_confirm:
				cancelMeet();
				break;
			// 返回
			case R.id.tv_back:
				finish();
				break;
		}
	}

	/**
	 * 设置选择
	 */
	private void setTextViewColor(int num) {
		for (int i = 0; i < textViews.length; i++){
			if (i == num) {
				textViews[i].setTextColor(getResources().getColor(R.color.key0));
				icons[i].setVisibility(View.VISIBLE);
			} else {
				textViews[i].setTextColor(getResources().getColor(R.color.gray));
				icons[i].setVisibility(View.GONE);
			}
		}
		reason = reasons[num];
	}

	/**
	 * 取消约见
	 */
	private void cancelMeet() {
		final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在申请...");
		loadingDialog.show(getSupportFragmentManager(), TAG);
		loadingDialog.setCancelable(false);
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (type == REFUND || type == REFUND_PARTY) {
			paramsMap.put("orderNumber", meetId);
			paramsMap.put("refundReason", reason);
		} else {
			paramsMap.put("id", meetId);
			paramsMap.put("reason", reason);
		}
		String url;
		switch (type) {
			case CANCEL:
				url = "https://api.example/app/meet/cancel";
				break;
			case REJECT:
				url = "https://api.example/app/meet/reject";
				break;
			case CANCEL_PARTY:
				url = "https://api.example/app/partyApply/cancel";
				break;
			case REJECT_PARTY:
				url = "https://api.example/app/partyApply/reject";
				break;
			case REFUND:
			case REFUND_PARTY:
				url = "https://api.example/app/order/applyRefund";
				break;
			default:
				url = "https://api.example/app/meet/cancel";
				break;
		}
		HttpUtils_2.getInstance(CancelMeetActivity.this).sendPostRequest(TAG, url, new JSONObject(paramsMap),
				new HttpRequestCallBack() {
					@Override
					public void onFailed(int errorType, int errorCode, String msg) {
						super.onFailed(errorType, errorCode, msg);
						ToastUtils.showToast(msg);
						loadingDialog.dismiss();
					}

					@Override
					public void onSucceed(JSONObject jsonObject) {
						super.onSucceed(jsonObject);
						loadingDialog.dismiss();
						CancelMeetActivity.this.finish();
						CancelMeetActivity.this.sendBroadcast(new Intent("com.pintu.ganjiang.finish.cancel.meet"));
					}
				});
	}
}
