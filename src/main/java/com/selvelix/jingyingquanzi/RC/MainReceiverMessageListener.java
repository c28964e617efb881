/*
 * Listens for incoming RongIM messages, announces each one with an app-wide broadcast, and then
 * singles out two kinds for special handling. Group text messages whose sender id is "-1" are
 * replaced by a locally inserted information notice, and the original message is deleted. Private
 * text messages from the admin account named in the logged-in user's data become system-tray
 * notifications, but only while GlobalValue reports that notifications are enabled. For those,
 * sendNotification reads a "type" and a "data" object from the message extra. It maps the type to
 * a fixed notification id and, for most types, to an activity to open on tap, then posts the
 * notification through a cached NotificationManager.
 */
package com.selvelix.jingyingquanzi.RC;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ConfirmMeetActivity;
import com.selvelix.jingyingquanzi.activity.ConfirmPartyActivity;
import com.selvelix.jingyingquanzi.activity.EditExpertInfoActivity;
import com.selvelix.jingyingquanzi.activity.EditPartyActivity;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.activity.PartyAndFriendsListActivity;
import com.selvelix.jingyingquanzi.activity.PartyDetailActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.utils.JSONUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import org.json.JSONObject;

/**
 * State lives in two fields and carries over from one received message to the next, so what a
 * notification looks like can depend on what this same instance handled before.
 */
public class MainReceiverMessageListener implements RongIMClient.OnReceiveMessageListener {
    /**
     * Fetched from the application context on the first notification and reused after that; it
     * stays null until sendNotification first runs.
     */
    private NotificationManager notificationManager;
    /**
     * Id of the most recent notification, starting at 0. It is reassigned only inside the switch,
     * so a message whose extra has no "data" object reuses the previous id and replaces that
     * notification in the tray.
     */
    private int notificationId;

    public MainReceiverMessageListener() {
    }

    /**
     * Returns true only when one of the two branches below takes the message; any other
     * conversation type, sender or content type leaves the result false.
     */
    @Override
    public boolean onReceived(Message message, int i) {
        //收到任何消息
        BaseApplication.getInstance().sendBroadcast(new Intent("com.pintu.ganjiang.finish.new.msg"));

        // The broadcast above fires for every message, including ones deleted below; this flag
        // tracks only the two special cases.
        boolean handled = false;

        //系统消息
        if (message.getConversationType() == Conversation.ConversationType.GROUP &&
                message.getSenderUserId().equals("-1") && message.getContent() instanceof TextMessage) {
            //收到新人加入群聊
            handled = true;
            // Clears the "-1" sender on the Message object this listener was given, after the
            // condition above has already matched it.
            message.setSenderUserId("");
            // The cast is guarded by the instanceof test in the condition above.
            TextMessage textMessage = (TextMessage) message.getContent();
            // Only the text body is passed to obtain; the TextMessage extra is not carried into
            // the notice.
            InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(textMessage.getContent());
            // Stores the notice in the same group with the text "有人加入了群聊" as the third argument
            // and a null callback, so neither success nor failure of the insert is observed here;
            // the original is then removed by its message id.
            RongIM.getInstance().getRongIMClient().insertMessage(Conversation.ConversationType.GROUP, message.getTargetId(), "有人加入了群聊", informationNotificationMessage, null);
            //删除原消息，只保留插入的本地提示消息
            RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{message.getMessageId()});
        } else if (GlobalValue.getInstance().isNotificate() && message.getConversationType() == Conversation.ConversationType.PRIVATE && message.getSenderUserId().equals(GlobalValue.getInstance().getLoginBean().getAdminAccountId())
                && message.getContent() instanceof TextMessage) {
            //收到系统通知消息，需要显示通知栏
            handled = true;
            // Both the text and the extra come from the admin's TextMessage. The condition checks
            // isNotificate first, so the login bean is consulted only while notifications are on.
            sendNotification(((TextMessage) message.getContent()).getContent(), ((TextMessage) message.getContent()).getExtra());
        }

        // False means this listener did nothing beyond the broadcast for this message.
        return handled;
    }

    /**
     * Builds and posts one tray notification. The title is the app name, and the ticker and body
     * are both contentText. The type string picks the notification id (0 to 26) and the launch
     * intent. When extra yields no "data" object the switch is skipped entirely, so no content
     * intent is attached and the id stays as it was.
     */
    private void sendNotification(String contentText, String extra) {
        // Lazy lookup; later calls reuse the cached manager.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The large icon is decoded from the launcher resource on every call.
        Notification.Builder builder = new Notification.Builder(BaseApplication.getInstance())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.mipmap.ic_launcher))
                .setTicker(contentText)
                .setContentTitle(BaseApplication.getInstance().getResources().getString(R.string.app_name))
                .setContentText(contentText);

        //获取extra
        JSONObject extraJsonObject = JSONUtils.getJSONObject(extra, "data", null);
        // "" is passed as the fallback type. That value matches no case and reaches default with
        // id 26, but only when a "data" object exists, since the switch is guarded below.
        String type = JSONUtils.getString(extra, "type", "");
        // Example: an extra of {"type":"applyMeet"} with no data skips this block, so the
        // notification has no tap action and reuses the previous notificationId.
        if (extraJsonObject != null) {
            // Built only by the cases that open an activity; it is not read after the switch.
            Intent resultIntent = null;
            // Each type gets its own notification id, so a newer message of a type replaces the
            // older one in the tray while different types stack. Request codes also differ per
            // case, which keeps the many intents aimed at the same activity from sharing one
            // PendingIntent. When the same type arrives again, FLAG_UPDATE_CURRENT refreshes that
            // PendingIntent's extras.
            switch (type) {
                // Shows text only; this type sets no content intent.
                case "applyExpert":
                    notificationId = 0;
                    break;

                case "applyExpertSuccess":
                    notificationId = 1;
                    //设置已经成为专家
                    GlobalValue.getInstance().getLoginBean().setStatus("expert");

                    // The status change above is applied to the shared login bean as soon as the
                    // message arrives, not when the notification is tapped.
                    resultIntent = new Intent(BaseApplication.getInstance(), ExpertDetailActivity.class);
                    // The expert id comes from data.currentUserId, not from _id as in most other
                    // cases; a missing key gives "".
                    resultIntent.putExtra("expert_id", JSONUtils.getString(extraJsonObject, "currentUserId", ""));
                    resultIntent.putExtra("isNotification", true);
                    // Request code 0 here, one below notificationId; that offset holds through
                    // cancelReceiveMeet (id 10, code 9).
                    PendingIntent pendingIntent1 = PendingIntent.getActivity(BaseApplication.getInstance(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent1);
                    break;

                case "applyExpertFail":
                    notificationId = 2;

                    // No id is passed; the edit screen receives only the notification flag.
                    resultIntent = new Intent(BaseApplication.getInstance(), EditExpertInfoActivity.class);
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent2 = PendingIntent.getActivity(BaseApplication.getInstance(), 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent2);
                    break;

                case "applyMeet":
                    notificationId = 3;

                    // Id 3, code 2. Every meet type from here through cancelReceiveMeet opens the
                    // confirm screen with data._id as meetId, differing only in id and request
                    // code.
                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmMeetActivity.class);
                    resultIntent.putExtra("meetId", JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent3 = PendingIntent.getActivity(BaseApplication.getInstance(), 2, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent3);
                    break;

                case "applyMeetSuccess":
                    notificationId = 4;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmMeetActivity.class);
                    resultIntent.putExtra("meetId", JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent4 = PendingIntent.getActivity(BaseApplication.getInstance(), 3, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent4);
                    break;

                case "applyMeetFail":
                    notificationId = 5;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmMeetActivity.class);
                    resultIntent.putExtra("meetId", JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent5 = PendingIntent.getActivity(BaseApplication.getInstance(), 4, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent5);
                    break;

                case "meetConfirm":
                    notificationId = 6;

                    resultIntent = new Intent(BaseApplication.getInstance(), PartyAndFriendsListActivity.class);
                    // No field from data is read for this case.
                    resultIntent.putExtra("isParty", false);//跳到我的好友
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent6 = PendingIntent.getActivity(BaseApplication.getInstance(), 5, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent6);
                    break;

                case "receiveMeet":
                    notificationId = 7;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmMeetActivity.class);
                    resultIntent.putExtra("meetId", JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent7 = PendingIntent.getActivity(BaseApplication.getInstance(), 6, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent7);
                    break;

                case "receiveMeetPaid":
                    notificationId = 8;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmMeetActivity.class);
                    resultIntent.putExtra("meetId", JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent8 = PendingIntent.getActivity(BaseApplication.getInstance(), 7, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent8);
                    break;

                case "receiveMeetComment":
                    notificationId = 9;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmMeetActivity.class);
                    resultIntent.putExtra("meetId", JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent9 = PendingIntent.getActivity(BaseApplication.getInstance(), 8, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent9);
                    break;

                case "cancelReceiveMeet":
                    notificationId = 10;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmMeetActivity.class);
                    resultIntent.putExtra("meetId", JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent10 = PendingIntent.getActivity(BaseApplication.getInstance(), 9, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent10);
                    break;

                case "partyApprove":
                    // partyApprove sets no content intent and uses no request code, which is why
                    // codes from here on run two below the id.
                    notificationId = 11;
                    break;

                case "partyApproveFail":
                    notificationId = 12;

                    // Opens the party editor on an existing party (isNew false), keyed by
                    // data._id; request code 10 for id 12.
                    resultIntent = new Intent(BaseApplication.getInstance(), EditPartyActivity.class);
                    resultIntent.putExtra("isNew", false);
                    resultIntent.putExtra("partyId", JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent12 = PendingIntent.getActivity(BaseApplication.getInstance(), 10, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent12);
                    break;

                case "partyApproveSuccess":
                    notificationId = 13;

                    // Opens the detail screen keyed by data._id as partyId; id 13, code 11.
                    resultIntent = new Intent(BaseApplication.getInstance(), PartyDetailActivity.class);
                    resultIntent.putExtra("partyId", JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification", true);
                    PendingIntent pendingIntent13 = PendingIntent.getActivity(BaseApplication.getInstance(), 11, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent13);
                    break;

                case "partyApply":
                    notificationId = 14;

                    // The six cases from here through partyApplyFail send data._id under the key
                    // partyApplyId to the confirm screen, differing only in id and request code
                    // (14/12 through 19/17).
                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmPartyActivity.class);
                    resultIntent.putExtra("partyApplyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent14 = PendingIntent.getActivity(BaseApplication.getInstance(), 12, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent14);
                    break;

                case "partyApplyPaid":
                    notificationId = 15;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmPartyActivity.class);
                    resultIntent.putExtra("partyApplyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent15 = PendingIntent.getActivity(BaseApplication.getInstance(), 13, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent15);
                    break;

                case "quiteParty":
                    notificationId = 16;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmPartyActivity.class);
                    resultIntent.putExtra("partyApplyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent16 = PendingIntent.getActivity(BaseApplication.getInstance(), 14, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent16);
                    break;

                case "partyComment":
                    notificationId = 17;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmPartyActivity.class);
                    resultIntent.putExtra("partyApplyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent17 = PendingIntent.getActivity(BaseApplication.getInstance(), 15, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent17);
                    break;

                case "partyApplySuccess":
                    notificationId = 18;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmPartyActivity.class);
                    resultIntent.putExtra("partyApplyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent18 = PendingIntent.getActivity(BaseApplication.getInstance(), 16, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent18);
                    break;

                case "partyApplyFail":
                    notificationId = 19;

                    resultIntent = new Intent(BaseApplication.getInstance(), ConfirmPartyActivity.class);
                    resultIntent.putExtra("partyApplyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent19 = PendingIntent.getActivity(BaseApplication.getInstance(), 17, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent19);
                    break;

                case "partyOtherComment":
                    notificationId = 20;

                    // This case and the next three open party detail with data._id as partyId (ids
                    // 20 to 23, codes 18 to 21).
                    resultIntent = new Intent(BaseApplication.getInstance(), PartyDetailActivity.class);
                    resultIntent.putExtra("partyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent20 = PendingIntent.getActivity(BaseApplication.getInstance(), 18, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent20);
                    break;

                case "followPartyNoSeat":
                    notificationId = 21;

                    resultIntent = new Intent(BaseApplication.getInstance(), PartyDetailActivity.class);
                    resultIntent.putExtra("partyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent21 = PendingIntent.getActivity(BaseApplication.getInstance(), 19, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent21);
                    break;

                case "followUserAddParty":
                    notificationId = 22;

                    resultIntent = new Intent(BaseApplication.getInstance(), PartyDetailActivity.class);
                    resultIntent.putExtra("partyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent22 = PendingIntent.getActivity(BaseApplication.getInstance(), 20, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent22);
                    break;

                case "followUserAddPartyApply":
                    notificationId = 23;

                    resultIntent = new Intent(BaseApplication.getInstance(), PartyDetailActivity.class);
                    resultIntent.putExtra("partyId",JSONUtils.getString(extraJsonObject, "_id", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent23 = PendingIntent.getActivity(BaseApplication.getInstance(), 21, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent23);
                    break;

                case "newUserFollower":
                    notificationId = 24;

                    // The expert id here comes from data.userId.
                    resultIntent = new Intent(BaseApplication.getInstance(), ExpertDetailActivity.class);
                    resultIntent.putExtra("expert_id",JSONUtils.getString(extraJsonObject, "userId",""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent24 = PendingIntent.getActivity(BaseApplication.getInstance(), 22, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent24);
                    break;

                case "newPartyFollower":
                    notificationId = 25;

                    resultIntent = new Intent(BaseApplication.getInstance(), PartyDetailActivity.class);
                    // The party id is read from data.sourceId rather than _id.
                    resultIntent.putExtra("partyId",JSONUtils.getString(extraJsonObject, "sourceId", ""));
                    resultIntent.putExtra("isNotification",true);
                    PendingIntent pendingIntent25 = PendingIntent.getActivity(BaseApplication.getInstance(), 23, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent25);
                    break;

                default:
                    // Any unrecognised type, including the "" fallback, gets id 26 and no content
                    // intent, so all such messages share one tray slot and replace each other.
                    notificationId = 26;
                    break;
            }
        }

        // Builds from everything set above, including the content intent if a case attached one.
        Notification notification = builder.getNotification();
        // This assignment replaces any flags the builder set with auto-cancel alone; with a
        // content intent, tapping opens the activity and clears the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(notificationId, notification);
    }
}
