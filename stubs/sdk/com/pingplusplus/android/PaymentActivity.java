// Stand-in for the Ping++ payment SDK's payment screen (com.pingplusplus.android.PaymentActivity), reached through
// the manifest alias .wxapi.WXPayEntryActivity. It takes no money: it answers "fail" at once, unless test code has
// set it to paid, and tells the server nothing.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
    private static boolean paid;

    /** For tests only: make the next payments answer "success" (true) or "fail" (false, the default). */
    public static void setPaid(boolean paid) {
        PaymentActivity.paid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (paid && getIntent().getStringExtra(EXTRA_CHARGE) != null) {
            data.putExtra("pay_result", "success");
        } else {
            data.putExtra("pay_result", "fail");
            data.putExtra("error_msg", "支付未完成");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
