/*
 * A dialog that pays for the order whose number is passed as an argument, using one of two
 * channels. Tapping a channel disables both buttons and posts the order number and channel to the
 * pay endpoint. On success, the "result" object is turned into a string and passed to a payment
 * activity in this app's own package, started for a result. onActivityResult re-enables the
 * buttons, reports a "success" result to the registered callback, sends two broadcasts and
 * dismisses the dialog.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.base.BaseDialogFragment;
import com.selvelix.jingyingquanzi.model.PaymentRequest;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONUtils;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayDialog extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayout ll_wechat;
    private LinearLayout ll_ali_pay;
    /**
     * Optional listener; when it is not set, a successful payment is simply not reported.
     */
    private PaySuccessCallBack paySuccessCallBack;
    private final String URL = "http://app-server.example/app/order/pay";
    /**
     * 微信支付
     */
    private static final String CHANNEL_WECHAT = "wx";
    /**
     * 支付宝
     */
    private static final String CHANNEL_ALIPAY = "alipay";
    /**
     * onActivityResult 支付标识
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * order number comes from the arguments instead.
     */
    public PayDialog() {
    }

    /**
     * The order number is stored in the arguments and read again on each click.
     */
    public static PayDialog newInstance(String orderNumber) {
        PayDialog f = new PayDialog();
        Bundle args = new Bundle();
        args.putString("orderNumber", orderNumber);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view exists, so this
        // comes before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_pay, null);
        ll_wechat = (LinearLayout) view.findViewById(R.id.ll_wechat);
        ll_wechat.setOnClickListener(this);
        ll_ali_pay = (LinearLayout) view.findViewById(R.id.ll_ali_pay);
        ll_ali_pay.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat:
                // Both branches build the same request and differ only in the channel constant.
                PaymentRequest paymentWeChatRequest = new PaymentRequest(CHANNEL_WECHAT, getArguments().getString("orderNumber"));
                pay(paymentWeChatRequest);
                break;
            case R.id.ll_ali_pay:
                PaymentRequest paymentAliRequest = new PaymentRequest(CHANNEL_ALIPAY, getArguments().getString("orderNumber"));
                pay(paymentAliRequest);
                break;
        }
    }

    /**
     * 发起支付请求
     */
    private void pay(final PaymentRequest paymentRequest) {
        // Both listeners are removed so a second tap cannot start another payment request;
        // onActivityResult restores them.
        ll_wechat.setOnClickListener(null);
        ll_ali_pay.setOnClickListener(null);
        Map<String, String> paramsMap = new HashMap<>();
        // Body example: {"orderNumber": <argument>, "channel": "alipay"}.
        paramsMap.put("orderNumber", paymentRequest.getOrderNumber());
        paramsMap.put("channel", paymentRequest.getChannel());
        HttpUtils_2.getInstance(getActivity()).sendPostRequest(TAG, URL, new JSONObject(paramsMap),
                new HttpRequestCallBack() {
                    @Override
                    public void onFailed(int whichRequest, int errorCode, String description) {
                        super.onFailed(whichRequest, errorCode, description);
                        // Codes 404, 1013 and 1015 map to fixed messages (order not found, order
                        // expired, already paid); any other code shows the server's description.
                        switch (errorCode) {
                            case 404:
                                ToastUtils.showToast("找不到订单");
                                break;
                            case 1013:
                                ToastUtils.showToast("订单过期");
                                break;
                            case 1015:
                                ToastUtils.showToast("订单已经支付");
                                break;
                            default:
                                ToastUtils.showToast(description);
                                break;
                        }
                    }

                    @Override
                    public void onSucceed(JSONObject resultJson) {
                        super.onSucceed(resultJson);
                        // The charge object is expected under "result"; when it is absent the null
                        // default leads to the failure toast.
                        JSONObject charge = JSONUtils.getJSONObject(resultJson, "result", null);
                        if (charge != null) {
                            String strCharge = charge.toString();
                            Intent intent = new Intent();
                            String packageName = BaseApplication.getInstance().getPackageName();
                            // The target activity is named by appending a fixed class path to this
                            // app's package name, so it resolves inside the app itself.
                            ComponentName componentName = new ComponentName(packageName,
                                    packageName + ".wxapi.WXPayEntryActivity");
                            intent.setComponent(componentName);
                            intent.putExtra(
                                    "com.pingplusplus.android.PaymentActivity.CHARGE", strCharge);
                            // REQUEST_CODE_PAYMENT lets onActivityResult tell this payment's
                            // result apart from others.
                            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                        } else {
                            ToastUtils.showToast("支付失败");
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The buttons are re-enabled for every result, including a cancelled one.
        ll_wechat.setOnClickListener(this);
        ll_ali_pay.setOnClickListener(this);
        /*
         * 支付控件返回 success 表示支付成功
         */
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Extras are read only for this request code with RESULT_OK; a non-blank error message
            // is shown whatever pay_result says.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                if (!StringUtils.isBlank(errorMsg))
                    ToastUtils.showToast(errorMsg);
                // The callback is only ever called with true; other results produce no callback.
                if ("success".equals(result)) {
                    if (paySuccessCallBack != null) {
                        paySuccessCallBack.pay(true);
                    }

                }
            }
        }
        // Both broadcasts and the dismiss run for every result that reaches this method, whatever
        // its code.
        getActivity().sendBroadcast(new Intent("com.pintu.ganjiang.refresh.ui"));
        getActivity().sendBroadcast(new Intent("com.pintu.ganjiang.finish.add.meet"));
        dismiss();
    }

    /**
     * Must be set before the payment finishes, or the success is not reported.
     */
    public void setPaySuccessCallBack(PaySuccessCallBack paySuccessCallBack) {
        this.paySuccessCallBack = paySuccessCallBack;
    }

    public interface PaySuccessCallBack {
        void pay(boolean isSuccess);
    }

}
