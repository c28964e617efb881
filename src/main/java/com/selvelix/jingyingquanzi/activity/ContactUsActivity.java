/*
 * Shows customer-service contact options. Tapping the email or phone row builds a mailto: or tel:
 * intent from the text currently shown in the matching TextView and passes it to another app. A
 * toast is shown if no installed app can handle it, and the back view finishes the screen.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.utils.ToastUtils;

// 联系客服
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ContactUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        // Hides the title divider on this screen.
        findViewById(R.id.v_title_divider).setVisibility(View.GONE);

        findViewById(R.id.ll_emaill).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("联系客服");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_emaill:
                // ACTION_SENDTO with mailto: data limits the choice to email apps; the address is
                // read from tv_email at click time.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"+((TextView)findViewById(R.id.tv_email)).getText().toString()));
                // startActivity throws ActivityNotFoundException when nothing handles the intent;
                // catching it shows a toast instead of crashing.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast("没有可以发送邮件的应用");
                }
                break;
            case R.id.ll_phone:
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:"+((TextView)findViewById(R.id.tv_phone)).getText().toString()));
                try {
                    startActivity(phoneIntent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast("没有可以拨号的应用");
                }
                break;
            // Back simply finishes this activity.
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
