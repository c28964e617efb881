/*
 * An expert publishes a party through the full form, and each check is first hit with a bad value
 * and then passed. A three-character title, a head count too large for an int and a price of the
 * same size are each refused with their own toast. A time less than an hour away is refused and
 * cleared. The place comes from ChooseLocationActivity, whose result is delivered to the form by
 * hand, and private helpers drive the date and time pickers and flush the main looper after each
 * choice.
 */
package com.selvelix.jingyingquanzi.parties;

import static com.selvelix.jingyingquanzi.parties.PartyFlow.*;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static com.selvelix.jingyingquanzi.support.Toasts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Job 25: an expert publishes a party, its place picked through the map search; the form's checks first. */
@RunWith(RobolectricTestRunner.class)
public class PublishPartyTest {

    @Test
    public void expertPublishesPartyWithPlaceFromMapSearch() throws Exception {
        MainActivity main = signIn(PartyFlow.member(true));
        main.findViewById(R.id.tv_my_party).performClick();
        PartyAndFriendsListActivity list = next(main, PartyAndFriendsListActivity.class);
        // For an expert the bottom bar opens the empty party form.
        list.findViewById(R.id.rl_bottom).performClick();
        EditPartyActivity edit = next(list, EditPartyActivity.class);
        assertEquals("发 起 聚 会", text(edit, R.id.tv_title));

        type(edit, R.id.et_title, "周末聚");
        type(edit, R.id.et_description, "聊聊创业与产品");
        type(edit, R.id.et_price, "100");
        type(edit, R.id.et_people_num, "8");
        // 周末聚 has three characters, below the five-character minimum named in the toast.
        edit.findViewById(R.id.tv_send).performClick();
        awaitToast("聚会标题应为5-30字");
        type(edit, R.id.et_title, "周末产品经理聚会");
        type(edit, R.id.et_people_num, "12345678901"); // more digits than an int holds
        edit.findViewById(R.id.tv_send).performClick();
        awaitToast("聚会应为1-500人");
        type(edit, R.id.et_people_num, "8");

        // now is less than an hour ahead: refused and cleared
        Calendar now = Calendar.getInstance();
        pickDate(edit, now);
        pickTime(edit, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        awaitToast("请选择一个小时之后的时间");
        assertEquals("", text(edit, R.id.tv_time));
        // Three days ahead at 19:30 satisfies the one-hour rule.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        pickDate(edit, later);
        pickTime(edit, 19, 30);

        // the place, through the map search
        edit.findViewById(R.id.ll_location).performClick();
        // Peeked before next() so that the pick's result can be returned to edit against this same
        // request.
        Intent pick = shadowOf(edit).peekNextStartedActivity();
        ChooseLocationActivity choose = next(edit, ChooseLocationActivity.class);
        type(choose, R.id.et_input, "广州");
        ListView places = (ListView) choose.findViewById(R.id.lv_search_result);
        // The results come from a server search, so their count is polled.
        assertTrue(StubBackend.waitFor(() -> places.getAdapter().getCount() == 2));
        shadowOf(places).performItemClick(1);
        assertTrue(choose.isFinishing());
        // Robolectric does not return the result on its own, so the chosen place's result code and
        // Intent are handed to edit.
        shadowOf(edit).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("广州天河城", text(edit, R.id.tv_location));

        // The same eleven-digit value in the price field is refused with the price toast.
        type(edit, R.id.et_price, "12345678901");
        edit.findViewById(R.id.tv_send).performClick();
        awaitToast("请输入坐席价值");
        type(edit, R.id.et_price, "100");
        edit.findViewById(R.id.tv_send).performClick();
        SummitMeetDialog done = dialog(edit, SummitMeetDialog.class);
        // The result is set as soon as the dialog shows, before its button is tapped.
        assertEquals(EditPartyActivity.RESULT_OK, shadowOf(edit).getResultCode());
        done.getView().findViewById(R.id.tv_see_meet).performClick();
        assertTrue(edit.isFinishing());
        PartyDetailActivity detail = next(edit, PartyDetailActivity.class);
        awaitText(detail, R.id.tv_party_title, "周末产品经理聚会");
        assertEquals("正在召集", text(detail, R.id.tv_party_status));
        // The location line ends with the city, after a space.
        assertTrue(text(detail, R.id.tv_party_location).endsWith(" 广州市"));
        assertEquals("8", text(detail, R.id.tv_party_people));
    }

    /**
     * Opens the date picker, sets the day from the given Calendar and confirms.
     */
    private static void pickDate(EditPartyActivity edit, Calendar day) {
        edit.findViewById(R.id.ll_date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(d);
    }

    /**
     * Opens the time picker, sets the hour and minute and confirms; the form's one-hour check
     * follows this confirmation.
     */
    private static void pickTime(EditPartyActivity edit, int hour, int minute) {
        edit.findViewById(R.id.ll_time).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        click(d);
    }

    /**
     * Presses the positive button, then idles the main looper so that callbacks it posted have run
     * before the test reads the form.
     */
    private static void click(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
