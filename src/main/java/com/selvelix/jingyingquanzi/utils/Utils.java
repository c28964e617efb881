/*
 * Assorted helpers: MD5 hex digests, Uri-to-path lookup, downscaled Base64 images, the RongIM
 * connection, keeping a bottom bar above the keyboard, server time conversion, and the share panel
 * with Umeng sharing. The time helpers parse through parseServerTime, which reads the server's UTC
 * format, and format in the device's time zone. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package com.selvelix.jingyingquanzi.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class Utils {

    // 服务器时间格式（UTC），如 2016-03-20T12:30:00.000Z
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    // 界面上的时间格式（本地时间）
    private static final String SHOW_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * MD5，32位小写
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, and %02x keeps the leading zero. So
                // -1 becomes "ff" and 10 becomes "0a", giving 32 characters for the 16-byte
                // digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null input, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Uri转文件路径（file://、content://及相册文档）
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // DocumentsContract exists only from API 19, so older devices skip straight to the content
        // check.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 形如 image:123
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            // The id is looked up in the external images table whatever the document's type prefix
            // is.
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return uri.getPath();
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and null comes back when there are no rows; the cursor
            // is closed either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 图片压缩后转Base64（JPEG，长边不超过1080）
     */
    public static String bitmapToString(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // Doubles the sample size until the long side fits. A 4000 by 3000 image tries 4000, then
        // 2000, then 1000, so sampleSize is 4 and the image decodes at about 1000 by 750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1080) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // Compresses to JPEG at quality 80; Base64.DEFAULT wraps the output with line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 连接融云
     */
    public static void connectToRY() {
        // The token is read from GlobalValue's login bean at call time, so that bean must be set
        // first. Each outcome is only logged and nothing is retried.
        RongIM.connect(GlobalValue.getInstance().getLoginBean().getImToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                L.i("融云连接成功：" + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                L.e("融云连接失败：" + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                L.e("融云token错误");
            }
        });
    }

    /**
     * 软键盘弹出时把底部栏移到键盘之上
     */
    public static void addLayoutListener(Activity activity, View root, final View bottom) {
        final View decorView = activity.getWindow().getDecorView();
        // Runs on every layout pass of root, so the bar follows the keyboard as it opens and
        // closes.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int[] location = new int[2];
                bottom.getLocationInWindow(location);
                // 底部栏（不算已有的位移）被遮住的高度
                int covered = location[1] - (int) bottom.getTranslationY() + bottom.getHeight() - rect.bottom;
                bottom.setTranslationY(covered > 0 ? -covered : 0);
            }
        });
    }

    private static SimpleDateFormat serverFormat() {
        // Locale.US keeps parsing independent of the device locale. The Z is a quoted literal
        // rather than a parsed zone, so UTC must be set explicitly.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Date parseServerTime(String time) {
        if (StringUtils.isBlank(time)) return null;
        try {
            return serverFormat().parse(time);
        } catch (ParseException e) {
            // Returns null on blank or unparsable input, and each caller picks its own fallback.
            return null;
        }
    }

    /**
     * 服务器时间转为显示时间，不是时间的原样返回
     */
    public static String translateTime(String time) {
        Date date = parseServerTime(time);
        // Formats in the device's time zone: at UTC+8, 2016-03-20T12:30:00.000Z shows as
        // 2016-03-20 20:30.
        return date == null ? time : new SimpleDateFormat(SHOW_TIME_FORMAT, Locale.US).format(date);
    }

    /**
     * 聚会是否已开始
     */
    public static boolean isPartyStart(String time) {
        Date date = parseServerTime(time);
        // A time equal to now counts as started; unparsable input counts as not started.
        return date != null && !date.after(new Date());
    }

    /**
     * 服务器时间的日期部分 yyyy-MM-dd
     */
    public static String getDate(String time) {
        Date date = parseServerTime(time);
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * 服务器时间的时刻部分 HH:mm
     */
    public static String getTime(String time) {
        Date date = parseServerTime(time);
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm"是否为一小时之后的时间
     */
    public static boolean isTimeCorrent(String time) {
        try {
            Date date = new SimpleDateFormat(SHOW_TIME_FORMAT, Locale.US).parse(time);
            // The input is read in local time and must be at least 3,600,000 ms, one hour, after
            // now; bad input gives false.
            return date.getTime() >= System.currentTimeMillis() + 60 * 60 * 1000;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm"转为服务器时间格式
     */
    public static String formatTime(String time) {
        try {
            // Converts local input to UTC: at UTC+8, 2016-03-20 20:30 becomes
            // 2016-03-20T12:30:00.000Z. Unparsable text is returned unchanged.
            return serverFormat().format(new SimpleDateFormat(SHOW_TIME_FORMAT, Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Called only when a share reports code 200.
     */
    public interface OnShareSucceed {
        void onShareSucceed();
    }

    /**
     * 显示分享面板，三个图标依次从下方弹出
     */
    public static void setShareVisible(FrameLayout fl_share, ImageView iv_sina, ImageView iv_moments, ImageView iv_friends, Context context) {
        fl_share.setVisibility(View.VISIBLE);
        ImageView[] icons = {iv_sina, iv_moments, iv_friends};
        for (int i = 0; i < icons.length; i++) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, ScreenUtils.dipToPx(context, 200), 0);
            animation.setDuration(300);
            // Start offsets are 0, 80 and 160 ms, and each icon slides 200dp up over 300 ms, so
            // the last icon lands at 460 ms.
            animation.setStartOffset(i * 80);
            icons[i].startAnimation(animation);
        }
    }

    public static void setShareGone(FrameLayout fl_share, ImageView iv_sina, ImageView iv_moments, ImageView iv_friends) {
        // Pending or running icon animations are cancelled before the panel is hidden.
        iv_sina.clearAnimation();
        iv_moments.clearAnimation();
        iv_friends.clearAnimation();
        fl_share.setVisibility(View.GONE);
    }

    public static void shareSina(Activity activity, SinaShareContent content, OnShareSucceed onShareSucceed) {
        share(activity, content, SHARE_MEDIA.SINA, onShareSucceed);
    }

    public static void shareWechatFriends(Activity activity, WeiXinShareContent content, OnShareSucceed onShareSucceed) {
        share(activity, content, SHARE_MEDIA.WEIXIN, onShareSucceed);
    }

    public static void shareWechatMoment(Activity activity, CircleShareContent content, OnShareSucceed onShareSucceed) {
        share(activity, content, SHARE_MEDIA.WEIXIN_CIRCLE, onShareSucceed);
    }

    private static void share(Activity activity, UMediaObject content, SHARE_MEDIA media, final OnShareSucceed onShareSucceed) {
        UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The content is set on the controller before postShare, which shares it to the chosen
        // platform.
        controller.setShareMedia(content);
        controller.postShare(activity, media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // 200为成功
                if (eCode == 200) {
                    ToastUtils.showToast("分享成功");
                    onShareSucceed.onShareSucceed();
                }
            }
        });
    }
}
