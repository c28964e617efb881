/*
 * Drives a 60-second verification-code countdown on a TextView through one shared instance. The
 * CountDownTimer callbacks post messages to a Handler, which disables the view and shows the
 * seconds left on each tick, then re-enables it with the "获取验证码" label on finish. getInstance
 * swaps in the latest TextView, so a countdown already running continues on the newly passed view,
 * since the handler reads the field on every message.
 */
package com.selvelix.jingyingquanzi.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

//用于倒计时显示
public class CountDownButtonHelper {

    //获取验证码倒计时引用
    private CountDownTimer countDownTimer;

    private TextView textView;

    private static CountDownButtonHelper countDownButtonHelper = null;

    //获取验证码handler
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    textView.setEnabled(false);
                    textView.setText(msg.arg1 + "");
                    break;
                case 1:
                    textView.setEnabled(true);
                    textView.setText("获取验证码");
                    break;
            }
        }
    };

    public static CountDownButtonHelper getInstance(TextView textView) {
        if (countDownButtonHelper == null) {
            countDownButtonHelper = new CountDownButtonHelper(textView);
        }else {
            countDownButtonHelper.setTextView(textView);
        }
        return countDownButtonHelper;
    }

    private CountDownButtonHelper(TextView textView){
        this.textView = textView;
        countDownTimer = new CountDownTimer(60000, 990) {
            @Override
            public void onTick(long millisUntilFinished) {
                Message message = new Message();
                message.what = 0;
                // The +15 offsets slight tick lateness before integer division; e.g. 59985 ms left
                // gives (59985 + 15) / 1000 = 60 rather than 59.
                message.arg1 = (int) ((millisUntilFinished + 15) / 1000);
                handler.sendMessage(message);
            }

            @Override
            public void onFinish() {
                handler.sendEmptyMessage(1);
            }
        };

    }
    public void start(){
        countDownTimer.start();
    }

    public void setTextView(TextView textView){
        this.textView = textView;
    }

}
