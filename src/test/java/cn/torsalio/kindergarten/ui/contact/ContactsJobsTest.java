/*
 * Drives the address book through the real screens after a teacher logs in through AppHost, and
 * checks what a sync writes to ContactsDBHelper, what the lists and adapters show, and which
 * activities the contact actions start. The tab helper switches the main TabHost and idles the
 * main looper so that the chosen fragment's view can be read. syncedContactsTab builds on tab and
 * blocks until the sync's success toast. Every wait on a toast comes after ShadowToast.reset, so
 * only a toast raised by the awaited action can end it. Tests steer a sync by changing the
 * backend's store or the stored session, and one of them restores the store in a finally block.
 */
package cn.torsalio.kindergarten.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.GroupUser;
import cn.torsalio.kindergarten.bean.ReceiverInfo;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.ctd.GdCtdPhoneActivity;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.ui.message.ChatActivity;
import cn.torsalio.kindergarten.ui.notice.SendNoticeActivity;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.DialogUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Backend;

/**
 * The address book (sync, browse, search, a contact's actions, click-to-dial) on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    /** Opens a tab of the main screen and returns its fragment's view. */
    static View tab(MainActivity main, int index, String tag) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Runs what the tab switch queued on the main looper, so the fragment under the tag has
        // been added and has a view before the lookup below; a tag with no fragment makes the
        // lookup null and the call throw.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Opens the contacts tab, which syncs on the first visit of the day, and waits for the sync. */
    static View syncedContactsTab(MainActivity main) {
        // Clears earlier toasts, such as any left from logging in, so the wait below can only be
        // ended by this sync's own message.
        ShadowToast.reset();
        // Tab index 1 holds the fragment tagged ContactsFragment, and opening it is what starts
        // the sync.
        View contacts = tab(main, 1, "ContactsFragment");
        // The sync reports success only through this toast, so its exact text is the signal the
        // wait polls for.
        AppHost.waitFor("the address book", () -> "更新通讯录成功".equals(ShadowToast.getTextOfLatestToast()));
        return contacts;
    }

    /**
     * Builds a child row straight from the adapter with no view to reuse, so the row exists even
     * when its group is collapsed on screen; the throwaway FrameLayout only serves as the parent
     * to inflate into.
     */
    private static View child(ExpandableListView list, int group, int child) {
        return ((ExpandableListAdapter) list.getExpandableListAdapter())
                .getChildView(group, child, false, null, new FrameLayout(list.getContext()));
    }

    @Test
    public void syncReplacesTheAddressBookAndTheRefreshButtonSyncsAgain() throws Exception {
        AppHost.start();
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        View contacts = syncedContactsTab(main);
        ContactsDBHelper db = ContactsDBHelper.getInstance(main);
        // After the first sync the stored book holds two groups for queryGroups(2), two for
        // queryGroups(20) and one for queryGroups(1), and the on-screen list shows as many groups
        // as queryGroups(2) returns.
        List<ContactsGroups> parents = db.queryGroups(2);
        assertEquals(2, parents.size());
        assertEquals(2, db.queryGroups(20).size());
        assertEquals(1, db.queryGroups(1).size());
        ExpandableListView parentList = contacts.findViewById(R.id.contacts_expandaList_view);
        assertEquals(2, parentList.getExpandableListAdapter().getGroupCount());

        // The wait below accepts any toast, so a failure message also ends it and is then caught
        // by the exact-text assertion instead of stalling the wait.
        ShadowToast.reset();
        contacts.findViewById(R.id.common_right).performClick();
        AppHost.waitFor("a second sync", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("更新通讯录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.queryGroups(2).size());
        // The counts are read after the repeat sync, so a sync that appended instead of replacing
        // would show up here as more groups or contacts than the two groups and four contacts
        // expected.
        assertEquals(4, db.queryInfromationList(2).size() + db.queryInfromationList(1).size());

        // A reply that is not the gzip address book (here: the session has ended) keeps the stored one.
        AppPrefs.getInstance().setSession("ended");
        // Reset again so the earlier success toast cannot end the wait for the failing sync.
        ShadowToast.reset();
        contacts.findViewById(R.id.common_right).performClick();
        AppHost.waitFor("a failed sync", () -> ShadowToast.getTextOfLatestToast() != null);
        // A failed sync reports this message, closes the loading dialog, and leaves queryGroups(2)
        // at the two groups stored before it.
        assertEquals("请求通讯录数据失败,请稍后再试!", ShadowToast.getTextOfLatestToast());
        assertFalse("the loading dialog is closed", DialogUtils.isShowing());
        assertEquals(2, db.queryGroups(2).size());
    }

    @Test
    public void aSyncThatLeavesNoClassGroupsEmptiesTheirTab() throws Exception {
        // The backend handle is kept so the test can edit its store between syncs.
        Backend backend = AppHost.start();
        View contacts = syncedContactsTab(AppHost.login(AppHost.TEACHER, AppHost.PASSWORD));
        ((ViewPager) contacts.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Page 2 of the pager holds the class-group list; idling lets the page change settle
        // before the list is read, and the list starts with two class groups.
        shadowOf(Looper.getMainLooper()).idle();
        ListView groups = contacts.findViewById(R.id.lv_classGroup);
        assertEquals(2, groups.getAdapter().getCount());

        // the teacher no longer has a class
        JSONObject teacher = backend.store.find("roles", "userId", 101);
        // Removing classIds from user 101's role record makes the next sync return no class
        // groups; the removed value is kept so it can be put back.
        Object classIds = teacher.remove("classIds");
        try {
            ShadowToast.reset();
            contacts.findViewById(R.id.common_right).performClick();
            AppHost.waitFor("the sync", () -> "更新通讯录成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The finally block puts classIds back even when the wait fails, so the store is left
            // as it was found.
            teacher.put("classIds", classIds);
        }
        // The adapter must now report zero rows, not the two it held before this sync.
        assertEquals("no row is left that a tap would look up in the emptied list", 0, groups.getAdapter().getCount());
    }

    @Test
    public void aRecycledRowShowsTheDefaultAvatarNotThePhotoItsLastContactWasLoading() throws Exception {
        AppHost.start();
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        String photo = Backend.BASE_URL + "/files/seed/parent.png";
        // Hand-made beans: the contact at child index 0 and the first member have a photo URL,
        // while those at index 1 have none; the three adapters are built directly on these beans,
        // the search one inside a set-up SearchContactActivity.
        ContactsInformation withPhoto = new ContactsInformation(), without = new ContactsInformation();
        withPhoto.setName("王芳");
        withPhoto.setAvatarThumb(photo);
        without.setName("陈刚");
        ContactsGroups group = new ContactsGroups();
        group.setContactsGroupsList(Arrays.asList(withPhoto, without));
        GroupUser member = new GroupUser(), memberWithout = new GroupUser();
        member.setAvatarThumb(photo);
        ContactsExpandableAdapter contactRows = new ContactsExpandableAdapter(main);
        contactRows.setGroups(Arrays.asList(group));
        SearchContactAdapter foundRows = new SearchContactAdapter(Robolectric.buildActivity(SearchContactActivity.class).setup().get());
        foundRows.setGroups(new ArrayList<>(Arrays.asList(group)));
        GroupMemberAdapter memberCells = new GroupMemberAdapter(main, Arrays.asList(member, memberWithout));
        FrameLayout parent = new FrameLayout(main);

        // Each of these calls passes no view to reuse, so it inflates a fresh row and binds it to
        // the contact without a photo.
        View contactRow = contactRows.getRealChildView(0, 1, false, null, parent);
        View foundRow = foundRows.getRealChildView(0, 1, false, null, parent);
        View memberCell = memberCells.getView(1, null, parent);
        // keptRow is a fourth fresh row, set aside so it can be bound to the photo contact and
        // left there.
        View keptRow = contactRows.getRealChildView(0, 1, false, null, parent);

        // Each row starts loading the photo and is at once reused for someone without one; another row keeps it.
        contactRows.getRealChildView(0, 1, false, contactRows.getRealChildView(0, 0, false, contactRow, parent), parent);
        // As on the line above for the contacts adapter, the inner call binds the search row to
        // the photo contact, which starts its load, and the outer call at once rebinds the same
        // view to the contact without one.
        foundRows.getRealChildView(0, 1, false, foundRows.getRealChildView(0, 0, false, foundRow, parent), parent);
        // The member grid does the same: position 0 has the photo and position 1 does not.
        memberCells.getView(1, memberCells.getView(0, memberCell, parent), parent);
        // This row stays on the photo contact, so its image turning into the photo shows that
        // loads are being delivered.
        ImageView kept = contactRows.getRealChildView(0, 0, false, keptRow, parent).findViewById(R.id.contacts_icon);
        // A one-slot array is used because the lambda below can only capture effectively final
        // locals, yet it needs a counter it can change.
        int[] after = {0};
        AppHost.waitFor("the photo, and then the delivery of every load", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each poll first advances the main looper by 100 ms. Because of the short-circuit,
            // the counter only grows once the kept row shows the photo, so the wait ends on the
            // sixth such poll. That gives pending loads at least 500 ms more to reach the reused
            // rows.
            return shadowOf(kept.getDrawable()).getCreatedFromResId() != R.mipmap.default_avater && ++after[0] > 5;
        });
        ImageView[] reused = {contactRow.findViewById(R.id.contacts_icon), foundRow.findViewById(R.id.contacts_icon),
                memberCell.findViewById(R.id.groupmember_avatar)};
        StringBuilder shown = new StringBuilder();
        for (ImageView avatar : reused) {
            // A drawable created from the default avatar resource counts as default; any other
            // drawable counts as a photo.
            shown.append(shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.mipmap.default_avater ? "default;" : "photo;");
        }
        // All three reused rows, in the order contacts, search results and group members, must
        // still show the default avatar.
        assertEquals("contacts, search results, group members", "default;default;default;", shown.toString());
    }

    @Test
    public void browseShowsGroupsWithTheirMemberCountsAlsoOnASecondVisit() throws Exception {
        AppHost.start();
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        syncedContactsTab(main);
        // The first visit synced; switching to tab 0 and back to tab 1 gives the contacts tab a
        // second visit, and that visit's list is what gets checked.
        tab(main, 0, "HomePageFragment");
        View contacts = tab(main, 1, "ContactsFragment");
        ExpandableListView parentList = contacts.findViewById(R.id.contacts_expandaList_view);
        ExpandableListAdapter adapter = parentList.getExpandableListAdapter();
        StringBuilder headers = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each header is built from the adapter with no view to reuse, and its name text and
            // size text are appended together, so a group named 向日葵班家长 with two members reads as
            // that name followed by (2人).
            View header = adapter.getGroupView(g, false, null, parentList);
            headers.append(((TextView) header.findViewById(R.id.groupName_tv)).getText())
                    .append(((TextView) header.findViewById(R.id.groupName_size)).getText()).append(';');
        }
        // Both parent groups must show their member counts, two and one, on this second visit as
        // well.
        assertTrue(headers.toString(), headers.toString().contains("向日葵班家长(2人)"));
        assertTrue(headers.toString(), headers.toString().contains("月亮班家长(1人)"));
    }

    @Test
    public void searchGroupsTheResultsAndAClassGroupOpensItsChat() throws Exception {
        AppHost.start();
        View contacts = syncedContactsTab(AppHost.login(AppHost.TEACHER, AppHost.PASSWORD));
        // Tapping the search box on the contacts tab starts SearchContactActivity, which the next
        // line picks up.
        contacts.findViewById(R.id.contacts_search_edit).performClick();
        SearchContactActivity search = AppHost.next(SearchContactActivity.class);
        ExpandableListView list = search.findViewById(R.id.contacts_expandaList_view);
        EditText edit = search.findViewById(R.id.contacts_search_edit);

        edit.setText("王");
        // The wait treats a non-null adapter as the sign that the first results are in.
        AppHost.waitFor("results", () -> list.getExpandableListAdapter() != null);
        // Searching for 王 yields one result group, named 家长, whose first child is 王芳.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("家长", ((ContactsGroups) list.getExpandableListAdapter().getGroup(0)).getName());
        assertEquals("王芳", ((ContactsInformation) list.getExpandableListAdapter().getChild(0, 0)).getName());

        edit.setText("向日葵");
        // The adapter already exists from the first search, so the earlier wait would pass at
        // once; idling the main looper lets the new query take effect instead.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The value -1 means no group named 班群 was found, and the loop keeps the last match.
        int classGroups = -1;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if ("班群".equals(((ContactsGroups) adapter.getGroup(g)).getName())) {
                classGroups = g;
            }
        }
        assertTrue(classGroups >= 0);
        // Calls the activity's child-click handler directly for the first entry under the
        // class-group heading; the started chat must be a group chat for the group with id 1.
        search.onChildClick(list, null, classGroups, 0, 0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("isGroup", false));
        assertEquals("1", ((ContactsGroups) chat.getSerializableExtra("groups")).getId());

        // A query that matches nothing shows the no-data view.
        edit.setText("没有这个人");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void aContactsChatNoticeAndPhoneActionsAndClickToDial() throws Exception {
        // From the messages tab's contacts entry.
        AppHost.start();
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        // Tab 2 is the messages tab; its contacts entry opens GroupContactsActivity, which syncs
        // as well.
        tab(main, 2, "MessageFragment").findViewById(R.id.rl_item_message).performClick();
        // Cleared before the wait so that only this screen's sync toast can end it.
        ShadowToast.reset();
        GroupContactsActivity a = AppHost.next(GroupContactsActivity.class);
        AppHost.waitFor("the address book", () -> "更新通讯录成功".equals(ShadowToast.getTextOfLatestToast()));
        ExpandableListView parentList = a.findViewById(R.id.contacts_expandaList_view);
        // The test does not rely on the order of the two parent groups, so it picks whichever
        // index holds 向日葵班家长 and uses that group's first contact.
        int group = "向日葵班家长".equals(((ContactsGroups) parentList.getExpandableListAdapter().getGroup(0)).getName()) ? 0 : 1;
        View row = child(parentList, group, 0);
        // The icons ignore a tap that follows another within half a second (the guard's clock outlives each test).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The contact behind the row, whose id and phone the started intents are compared with.
        ContactsInformation contact = (ContactsInformation) parentList.getExpandableListAdapter().getChild(group, 0);

        row.findViewById(R.id.contacts_chat).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The default of true makes a missing extra fail this check, so the chat must be
        // explicitly marked as not a group chat.
        assertFalse(chat.getBooleanExtra("isGroup", true));
        assertEquals(contact.getId(), ((ContactsInformation) chat.getSerializableExtra("personContacts")).getId());

        row.findViewById(R.id.contacts_msg).performClick();
        Intent notice = shadowOf(a).getNextStartedActivity();
        assertEquals(SendNoticeActivity.class.getName(), notice.getComponent().getClassName());
        // The notice screen gets the contact preselected as a personal receiver with user type 2.
        ReceiverInfo receiver = (ReceiverInfo) notice.getSerializableExtra("selected_personal_receivers");
        assertEquals(contact.getId(), receiver.getUserId());
        assertEquals(2, receiver.getUserType());

        // The phone icon's popup: call, SMS, click-to-dial.
        Intent[] started = new Intent[3];
        int[] ids = {R.id.btn_call_phone, R.id.btn_send_sms, R.id.btn_ctd_call};
        for (int i = 0; i < ids.length; i++) {
            // Each round taps the phone icon again, so it first advances the clock by a second to
            // get past the half-second guard.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            row.findViewById(R.id.contacts_phone).performClick();
            // Each tap opens a new popup, and the latest one is the one just shown; the button for
            // this round is pressed in it.
            PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
            assertNotNull(popup);
            popup.getContentView().findViewById(ids[i]).performClick();
            // Records the intent each button started, in the order call, SMS, click-to-dial.
            started[i] = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_DIAL, started[0].getAction());
        // Call opens the dialer with a tel: URI and SMS uses an sms: URI, both on the contact's
        // phone.
        assertEquals("tel:" + contact.getPhone(), started[0].getDataString());
        assertEquals("sms:" + contact.getPhone(), started[1].getDataString());
        Intent dial = started[2];
        assertEquals(GdCtdPhoneActivity.class.getName(), dial.getComponent().getClassName());

        // The click-to-dial intent is launched as a real activity so that it places the call
        // against the backend.
        GdCtdPhoneActivity call = Robolectric.buildActivity(GdCtdPhoneActivity.class, dial).setup().get();
        TextView title = call.findViewById(R.id.gd_phone_title1_id);
        // The title switching to gd_phone_title3 marks the call as placed, and the retry view
        // stays hidden.
        AppHost.waitFor("the call", () -> call.getString(R.string.gd_phone_title3).equals(title.getText().toString()));
        assertEquals(call.getString(R.string.gd_phone_title3), title.getText().toString());
        assertEquals(View.GONE, call.findViewById(R.id.gd_ctd_phone_report_id).getVisibility());
        // The last entry in the backend store's ctdCalls list must name the contact's phone as the
        // callee.
        JSONArray calls = Backend.start().store.list("ctdCalls");
        assertEquals(contact.getPhone(), calls.getJSONObject(calls.size() - 1).getString("calleePhone"));
    }

    @Test
    public void aRefusedCallShowsTheRetryWhichCallsAgain() throws Exception {
        AppHost.start();
        AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        // A contact built by hand whose ctd address is /ctd/999 on the backend; the wait below
        // expects that call to be refused.
        ContactsInformation nobody = new ContactsInformation();
        nobody.setName("无人");
        nobody.setCtd(Backend.BASE_URL + "/ctd/999");
        // The contact travels to the click-to-dial screen in the extra named object.
        Intent intent = new Intent(ZjmApplication.getInstance(), GdCtdPhoneActivity.class).putExtra("object", nobody);
        GdCtdPhoneActivity call = Robolectric.buildActivity(GdCtdPhoneActivity.class, intent).setup().get();
        View retry = call.findViewById(R.id.gd_ctd_phone_report_id);
        AppHost.waitFor("the refusal", () -> retry.getVisibility() == View.VISIBLE);
        TextView title = call.findViewById(R.id.gd_phone_title1_id);
        // A refusal shows gd_phone_title5 together with the retry view.
        assertEquals(call.getString(R.string.gd_phone_title5), title.getText().toString());

        // Retry resets the screen at once, before any reply arrives: the title goes back to
        // gd_phone_title1 and the retry view is hidden, and then the repeated call is refused
        // again.
        retry.performClick();
        assertEquals(call.getString(R.string.gd_phone_title1), title.getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
        AppHost.waitFor("the second refusal", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
    }
}
