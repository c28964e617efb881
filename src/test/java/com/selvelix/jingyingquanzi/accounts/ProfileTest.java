/*
 * Robolectric tests of the profile screens: loading the city table and the expertise list at
 * launch, editing name and position, and building and applying an expert profile. Each test
 * registers a fresh member in setUp, signs in through the screens and walks from the main screen
 * through settings. Robolectric only records service starts, so each test runs the services the
 * app asked for by hand. It then polls until their results appear in the database helper or the
 * global value. Results are checked on screen, and by signing in on the stub server to read back
 * the saved member.
 */
package com.selvelix.jingyingquanzi.accounts;

import static com.selvelix.jingyingquanzi.accounts.Flow.*;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static com.selvelix.jingyingquanzi.support.Toasts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.db.DataBaseHelper;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.service.*;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.support.ToastRecorder;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 10 (name, position and avatar), 11 (expert profile, expertise, province and city, apply) and 12 (city and expertise loads). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastRecorder.class, instrumentedPackages = "com.github.johnpersano.supertoasts")
public class ProfileTest {
    private String phone;

    @Before
    public void setUp() throws Exception {
        begin();
        phone = newMember();
    }

    @Test
    public void cityAndExpertiseListsAreLoadedAtStart() {
        // Starting the launch screen is what triggers the start-time loads.
        Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        // Polls a condition that never holds, only to give the fade-in time before the started
        // services are collected.
        StubBackend.waitFor(() -> false, 100); // the loads start when the buttons have faded in
        runService(GetAllCityService.class);
        runService(GetAllExpertiseService.class);
        DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Both services call the stub backend off the main thread. The test polls until the city
        // table exists and nine expertise entries are held.
        assertTrue(StubBackend.waitFor(() -> db.hasCity() && GlobalValue.getInstance().getExpertiseBeans().size() == 9));
        assertTrue(db.getAllProvince().contains("内蒙古"));
        // Cities come back per province in stored order, and this province has exactly these two.
        assertEquals(Arrays.asList("广州", "深圳"), db.getAllCitiesByProvince("广东省"));
        assertEquals(Arrays.asList("哈尔滨"), db.getAllCitiesByProvince("黑龙江"));
    }

    @Test
    public void nameAndPositionAreEdited() throws Exception {
        EditUserInfoActivity edit = editUserInfo();
        // a picture picked from the gallery with no SD card to copy it to is not uploaded, and the member is told
        click(edit, R.id.iv_avatar);
        // Idles the main looper so the avatar dialog fragment is attached before its choose button
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("EditUserInfoActivity")).getView().findViewById(R.id.tv_choose).performClick();
        // The first result answers the gallery pick with the picture file. The second answers the
        // activity started after it, with no data.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The card is removed only after picking, so it is the upload service that finds no card
        // and shows the toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        runService(UploadAvatarService.class);
        assertEquals("sd卡不可用", lastToast());

        type(edit, R.id.et_name, "王五");
        // Typing a name enables saving.
        assertTrue(edit.findViewById(R.id.tv_save_edit).isEnabled());
        type(edit, R.id.et_position, "某银行 行长");
        // Clearing the name leaves the position typed, but saving is refused with a toast.
        type(edit, R.id.et_name, "");
        click(edit, R.id.tv_save_edit);
        assertEquals("姓名不能为空", lastToast());
        type(edit, R.id.et_name, "欧阳明");
        // The part after the first character is shown with its characters spaced apart, so a
        // three-character name shows its last two separated by a space.
        assertEquals("阳 明", ((TextView) edit.findViewById(R.id.tv_expert_name_part2)).getText().toString());
        click(edit, R.id.tv_save_edit);
        assertTrue(waitToast("资料更新成功"));
        // Reads the member back from the server by signing in with the unchanged password.
        JSONObject saved = onServer(phone, PW);
        assertEquals("欧阳明", saved.getString("name"));
        assertEquals("某银行 行长", saved.getJSONArray("position").getString(0));

        // signed out elsewhere after a password change: the automatic sign-in fails, and the screen is told
        Members.postAs(phone, "/app/user/modifyPassword", "{\"oldPassword\":\"" + Utils.getMD5(PW) + "\",\"newPassword\":\"" + Utils.getMD5("new" + PW) + "\"}");
        Members.postAs(phone, "/app/user/signOut", "{}");
        click(edit, R.id.tv_save_edit);
        assertTrue(waitToast("密码不正确"));
    }

    @Test
    public void expertProfileIsSavedAndApplied() throws Exception {
        EditUserInfoActivity userInfo = editUserInfo();
        click(userInfo, R.id.tv_edit_expert_info);
        EditExpertInfoActivity edit = next(userInfo, EditExpertInfoActivity.class);
        // nothing cached yet: the screen starts both loads
        runService(GetAllExpertiseService.class);
        runService(GetAllCityService.class);
        // Polls until both services have filled the nine expertise entries and the city table.
        assertTrue(StubBackend.waitFor(() -> GlobalValue.getInstance().getExpertiseBeans().size() == 9
                && DataBaseHelper.getInstance(edit).hasCity()));

        // pick one listed expertise
        click(edit, R.id.tv_add_expertise);
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is added under the activity's class name as its tag.
        DialogFragment chooser = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("EditExpertInfoActivity");
        GridView grid = (GridView) page(chooser, 0);
        // The grid is measured and laid out by hand at 900x900 so that it has child views to
        // click.
        int size = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
        grid.measure(size, size);
        grid.layout(0, 0, 900, 900);
        grid.getChildAt(0).performClick();
        TextView confirm = chooser.getView().findViewById(R.id.tv_confirm_choose);
        // The confirm button shows how many items are chosen.
        assertEquals("确 认 这 1 项", confirm.getText().toString());
        // a recycled row shows the check of the item it is bound to, and the choice stays as it was
        CheckBox row = (CheckBox) grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        // Row view 0 rebound to position 1 shows unchecked, and rebound to position 0 it shows
        // checked again, so the check follows the item rather than the view.
        assertFalse(row.isChecked());
        assertTrue(((CheckBox) grid.getAdapter().getView(0, row, grid)).isChecked());
        assertEquals("确 认 这 1 项", confirm.getText().toString());
        confirm.performClick();
        LinearLayout expertise = edit.findViewById(R.id.ll_expertise);
        // Confirming adds one expertise row to the screen.
        assertEquals(1, expertise.getChildCount());

        // and add a new one from the last page
        addTopic(edit, "品牌策划", "");
        // removed, it can be added again
        expertise.getChildAt(1).findViewById(R.id.tv_close).performClick();
        addTopic(edit, "品牌策划", "");

        // province, then city
        click(edit, R.id.ll_location);
        // Peeks rather than takes the request, so next can still find the started picker. The
        // request is kept to deliver the picker's result later.
        Intent pick = shadowOf(edit).peekNextStartedActivityForResult().intent;
        SetLocationActivity location = next(edit, SetLocationActivity.class);
        ListView list = location.findViewById(R.id.lv_location);
        // a volume key leaves the page open; back from the search returns to the provinces
        location.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        location.findViewById(R.id.tv_search).performClick();
        location.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        location.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(location.isFinishing());
        // Picking a province replaces the list with its cities, so the city is looked up by name
        // in the new list.
        list.performItemClick(null, indexOf(list, "黑龙江"), 0);
        list.performItemClick(null, indexOf(list, "哈尔滨"), 0);
        // Choosing a city finishes the picker with RESULT_OK.
        assertEquals(SetLocationActivity.RESULT_OK, shadowOf(location).getResultCode());
        // Robolectric does not route results between activities, so the picker's result is handed
        // to the edit screen by hand.
        shadowOf(edit).receiveResult(pick, SetLocationActivity.RESULT_OK, shadowOf(location).getResultIntent());
        assertEquals("黑龙江 哈尔滨", ((TextView) edit.findViewById(R.id.tv_location)).getText().toString());

        type(edit, R.id.et_description, "十年品牌经验");
        // An empty price disables saving.
        type(edit, R.id.et_price, "");
        assertFalse(edit.findViewById(R.id.tv_save_edit).isEnabled());
        type(edit, R.id.et_price, "150");
        type(edit, R.id.et_alipay_account, "not-an-account");
        click(edit, R.id.tv_save_edit);
        // An account that is not a valid account is refused with a toast before any request.
        assertEquals("请填写正确：支付宝账号", lastToast());
        type(edit, R.id.et_alipay_name, "王小明");
        type(edit, R.id.et_alipay_account, "13912345678");
        click(edit, R.id.tv_save_edit);
        // With a name and a phone-number account the save succeeds.
        assertTrue(waitToast("保存成功"));
        JSONObject saved = onServer(phone, PW);
        assertEquals("黑龙江", saved.getString("province"));
        assertEquals("哈尔滨", saved.getString("city"));
        // The price reaches the server as a number.
        assertEquals(150, saved.getInt("price"));
        // The new topic comes second, after the one picked from the grid.
        assertEquals("品牌策划", saved.getJSONArray("expertiseDetails").getJSONObject(1).getString("expertiseName"));
        // reopened in the same run, the screen shows what was saved
        click(userInfo, R.id.tv_edit_expert_info);
        assertEquals("十年品牌经验", ((TextView) next(userInfo, EditExpertInfoActivity.class).findViewById(R.id.et_description)).getText().toString());

        // with a province saved the picker opens on its cities, and the province comes back with the city
        click(edit, R.id.ll_location);
        SetLocationActivity cities = next(edit, SetLocationActivity.class);
        ((ListView) cities.findViewById(R.id.lv_location)).performItemClick(null, 0, 0);
        assertEquals("黑龙江", shadowOf(cities).getResultIntent().getStringExtra("province"));

        click(edit, R.id.tv_apply_expert);
        // The submitted dialog replaces the chooser under the same tag once the apply request
        // returns. Only then does the server show the member as an expert.
        assertTrue(StubBackend.waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag("EditExpertInfoActivity") instanceof SummitMeetDialog));
        assertEquals("expert", onServer(phone, PW).getString("status"));
    }

    /**
     * Signs in and opens the user-info screen through settings.
     */
    private EditUserInfoActivity editUserInfo() {
        MainActivity main = signedIn(phone);
        click(main, R.id.tv_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.ll_edit_self_info);
        return next(setting, EditUserInfoActivity.class);
    }

    /** A page of the expertise chooser (9 choices each). */
    private static View page(DialogFragment chooser, int index) {
        // Moves the pager to the page, then takes that page fragment's view from the adapter.
        ViewPager pages = chooser.getView().findViewById(R.id.vp_expertise);
        pages.setCurrentItem(index);
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(index).getView();
    }

    private static int indexOf(ListView list, String text) {
        // Matches adapter items by equal text. A missing entry fails the test instead of returning
        // an index.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (text.equals(list.getAdapter().getItem(i))) return i;
        throw new AssertionError(text + " not listed");
    }
}
