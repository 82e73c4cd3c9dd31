/*
 * Exercises the notice screens under Robolectric against the backend at Backend.BASE_URL. Test
 * data goes straight to that backend through post, teacherSession, publish and listed, while the
 * screens are reached through AppHost logins and checked through their package-visible fields
 * (dataList, adapter, groupAdapter, searchEditText). page and pickerPage find a screen's fragment
 * by its type, and row forces a layout so that view holders exist. Every test calls
 * AppHost.start() before any backend call or login. Loads run asynchronously, so results are read
 * only after AppHost.waitFor has seen them arrive. The app's NoticeDB, ContactsDBHelper, AppPrefs
 * session and ShadowToast are shared state that the assertions read.
 */
package cn.torsalio.kindergarten.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.ContactsBean;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Group;
import cn.torsalio.kindergarten.bean.NoticeBean;
import cn.torsalio.kindergarten.bean.ReceiverInfo;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.db.NoticeDB;
import cn.torsalio.kindergarten.network.api.ContactApi;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.homelandcircle.PickImageActivity;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.ImagePagerActivity;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import server.Backend;

/**
 * Notices (lists, reading, receivers, picking receivers, sending with pictures) on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
    /**
     * A parent login. The received-list test addresses its notices to user 202 and expects to find
     * them under this account.
     */
    private static final String OTHER_PARENT = "13800000003";

    /**
     * Sends one blocking POST with a raw JSON body to BASE_URL plus path and returns the reply
     * body as text. The HTTP status is not checked, so callers judge success from fields in the
     * reply JSON.
     */
    private static String post(String path, String json) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(Backend.BASE_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body().string();
    }

    /** A session of the teacher's account, for test data sent straight to the backend. */
    static String teacherSession() throws Exception {
        // Sends login command 100101 and reads "session" from the reply. The JSON is built by
        // concatenation, so the account and password must not contain quotes or backslashes.
        return JSON.parseObject(post("/account/100101", "{\"cmd\":100101,\"username\":\"" + AppHost.TEACHER
                + "\",\"password\":\"" + AppHost.PASSWORD + "\"}")).getString("session");
    }

    /** Logs in from the login screen and opens the notices from the messages tab. */
    static NoticeListActivity notices(String account) {
        // Tab 2 of the main TabHost holds the message fragment. The looper is idled so that the
        // fragment is attached and has a view before it is looked up by its tag.
        MainActivity main = AppHost.login(account, AppHost.PASSWORD);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Without this idle, findFragmentByTag could return a fragment whose getView() is still
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("MessageFragment").getView()
                .findViewById(R.id.rl_item_notice).performClick();
        // Clicking the notice entry only records a start intent. AppHost.next turns that intent
        // into the running NoticeListActivity.
        return AppHost.next(NoticeListActivity.class);
    }

    /** The teacher (user 101) sends a notice straight to the backend, as test data. */
    private static void publish(String teacherSession, String content, String receivers, String groups, String images,
                                long dt) throws Exception {
        // receivers, groups and images are pasted in as raw JSON array text, so they must already
        // be valid JSON. content must hold no quote or backslash. dt is the notice time in
        // milliseconds and decides list order. sign is what the screens show after "来自：".
        JSONObject reply = JSON.parseObject(post("/notice/100202", "{\"cmd\":100202,\"session\":\"" + teacherSession
                + "\",\"userId\":101,\"userType\":1,\"content\":\"" + content + "\",\"receivers\":" + receivers
                + ",\"groups\":" + groups + ",\"images\":" + images + ",\"dt\":" + dt + ",\"sign\":\"李老师\"}"));
        // Fails the test at once unless the backend answers with state 1, so each later test can
        // rely on its data being stored.
        assertEquals(1, reply.getIntValue("state"));
    }

    /** A user's notices of a type (1 received, 2 sent) as the backend lists them. */
    private static JSONArray listed(String session, int userId, int userType, int type) throws Exception {
        // Lists at most 50 items (size) starting from dt 0, using the given session and user. type
        // 1 means received and type 2 means sent, as the javadoc says.
        return JSON.parseObject(post("/notice/100201", "{\"cmd\":100201,\"session\":\"" + session + "\",\"userId\":"
                + userId + ",\"userType\":" + userType + ",\"type\":" + type + ",\"pullType\":1,\"dt\":0,\"size\":50}"))
                .getJSONArray("items");
    }

    /**
     * The notice list holds one NoticeItemsFragment per type, told apart by the ARG_TYPE argument.
     * If none matches, an AssertionError ends the test.
     */
    private static NoticeItemsFragment page(NoticeListActivity list, int type) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoticeItemsFragment && f.getArguments().getInt(NoticeItemsFragment.ARG_TYPE) == type) {
                return (NoticeItemsFragment) f;
            }
        }
        throw new AssertionError("no notice page of type " + type);
    }

    private static RecyclerView recycler(Fragment page, int id) {
        // PullRecycler wraps the RecyclerView that holds the rows and exposes it as a field.
        return ((PullRecycler) page.getView().findViewById(id)).recyclerView;
    }

    private static View row(RecyclerView recycler, int position) {
        // Robolectric lays out nothing by itself. An exact 480×2000 measure and layout makes the
        // RecyclerView create holders for the rows that fit. Calling this again after new data has
        // arrived lays the rows out afresh.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        // A position outside the laid-out 2000 px, or past the data, has no holder, and the test
        // fails here.
        assertNotNull(holder);
        return holder.itemView;
    }

    @Test
    public void receivedNoticesListWithUnreadDotsAndLoadMore() throws Exception {
        AppHost.start();
        String teacher = teacherSession();
        // Ten days ahead, so these notices sort before any earlier ones. The loop runs i = 0…10,
        // which is 11 notices with dt base+0 … base+10, so the newest is "列表通知10".
        long base = System.currentTimeMillis() + 10L * 24 * 3600 * 1000;
        for (int i = 0; i <= 10; i++) {
            publish(teacher, "列表通知" + i, "[{\"userId\":202,\"userType\":2}]", "[]", "[]", base + i);
        }
        // An empty-content notice at base−1 is the oldest of the 12. After the second page it sits
        // at position 11.
        publish(teacher, "", "[{\"userId\":202,\"userType\":2}]", "[]", "[]", base - 1);
        NoticeListActivity list = notices(OTHER_PARENT);
        NoticeItemsFragment received = page(list, 1);
        // Waits for at least ten rows, then requires exactly ten, so the first page must stop at
        // ten items even though 12 exist.
        AppHost.waitFor("the first page", () -> received.dataList != null && received.dataList.size() >= 10);
        assertEquals(10, received.dataList.size());
        assertEquals("列表通知10", received.dataList.get(0).getContent());
        // A notice that has just been fetched and not opened must be recorded as unread in
        // NoticeDB.
        assertTrue(NoticeDB.getInstance(list).queryUnRead().contains(received.dataList.get(0).getNoticeId()));
        View first = row(recycler(received, R.id.notice_pullRecycler), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.notice_red).getVisibility());
        assertEquals("来自：李老师", ((TextView) first.findViewById(R.id.notice_title)).getText().toString());

        // Asks for the next page. It should append the two older notices, giving position 10 =
        // "列表通知0" (dt base+0) and position 11 = the empty one.
        received.loadData(2);
        AppHost.waitFor("the next page", () -> received.dataList.size() > 10);
        assertEquals("列表通知0", received.dataList.get(10).getContent());
        // A received page loaded later is not kept as sent notices.
        assertTrue(NoticeDB.getInstance(list).queryNotice(2).isEmpty());
        // A holder that has shown every unread notice, recycled for an older one that is not among them
        // and has no text, shows neither a dot nor the text it showed before.
        RecyclerView rows = recycler(received, R.id.notice_pullRecycler);
        // Takes the single holder of row 0 and binds it in turn to every unread notice on
        // positions 0–9, then to position 11. Leftover visibility or text from the earlier binds
        // would make the next two asserts fail.
        RecyclerView.ViewHolder holder = rows.getChildViewHolder(row(rows, 0));
        for (int i = 0; i < 10; i++) {
            received.adapter.onBindViewHolder((RecycleViewHolder) holder, i);
        }
        received.adapter.onBindViewHolder((RecycleViewHolder) holder, 11);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.notice_red).getVisibility());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.notice_content)).getText().toString());
    }

    @Test
    public void readingANoticeMarksItReadAndOpensItsPictures() throws Exception {
        AppHost.start();
        String teacher = teacherSession();
        // The picture is served by the backend's file route. The same URL is used as thumb and
        // original.
        String picture = Backend.BASE_URL + "/files/seed/student.png";
        publish(teacher, "带图片的通知", "[{\"userId\":201,\"userType\":2}]", "[]",
                "[{\"thumb\":\"" + picture + "\",\"original\":\"" + picture + "\"}]",
                System.currentTimeMillis() + 20L * 24 * 3600 * 1000);
        NoticeListActivity list = notices(AppHost.PARENT);
        NoticeItemsFragment received = page(list, 1);
        AppHost.waitFor("the notices", () -> received.dataList != null && received.dataList.size() > 0);
        NoticeBean notice = received.dataList.get(0);
        assertEquals("带图片的通知", notice.getContent());
        View first = row(recycler(received, R.id.notice_pullRecycler), 0);
        // Opening a row must hide its dot at once and remove the notice from NoticeDB's unread
        // set.
        first.performClick();
        assertEquals(View.INVISIBLE, first.findViewById(R.id.notice_red).getVisibility());
        assertFalse(NoticeDB.getInstance(list).queryUnRead().contains(notice.getNoticeId()));

        // The click only records an intent. The detail screen is built from it by hand so that its
        // fields can be checked.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
        assertEquals("带图片的通知", ((TextView) detail.findViewById(R.id.tv_notice_content)).getText().toString());
        assertEquals("来自：李老师", ((TextView) detail.findViewById(R.id.tv_notice_title)).getText().toString());
        GridView pictures = detail.findViewById(R.id.myGridView_notice_image);
        assertEquals(1, pictures.getAdapter().getCount());
        // Clicking picture 0 must start ImagePagerActivity, passing the picture's URL first in the
        // "imageUrls_string" list.
        pictures.performItemClick(null, 0, 0);
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(picture, pager.getStringArrayListExtra("imageUrls_string").get(0));
    }

    @Test
    public void aSentNoticeShowsWhoReceivedIt() throws Exception {
        AppHost.start();
        String teacher = teacherSession();
        // Receivers are the teacher (user 101, type 1) plus group p2 of type 2. Forty days ahead
        // keeps it first among the sent notices.
        publish(teacher, "家长会", "[{\"userId\":101,\"userType\":1}]", "[{\"groupId\":\"p2\",\"groupType\":2}]", "[]",
                System.currentTimeMillis() + 40L * 24 * 3600 * 1000);
        NoticeListActivity list = notices(AppHost.TEACHER);
        NoticeItemsFragment sent = page(list, 2);
        AppHost.waitFor("the sent notices", () -> sent.dataList != null && sent.dataList.size() > 0);
        // On the sent page the published content is read back through getTitle.
        assertEquals("家长会", sent.dataList.get(0).getTitle());
        row(recycler(sent, R.id.notice_pullRecycler), 0).performClick();

        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // "共2人" counts the one named receiver plus the one parent in group p2.
        assertEquals("共2人", ((TextView) detail.findViewById(R.id.tv_receiver_count)).getText().toString());
        detail.findViewById(R.id.rl_send_to).performClick();

        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(MsgReceiversActivity.class.getName(), open.getComponent().getClassName());
        MsgReceiversActivity receivers = Robolectric.buildActivity(MsgReceiversActivity.class, open).setup().get();
        RecyclerView grid = ((PullRecycler) receivers.findViewById(R.id.recyclerView_receivers)).recyclerView;
        // The receiver list loads asynchronously, so the test waits until both entries are in the
        // adapter before it asserts the exact count.
        AppHost.waitFor("the receivers", () -> grid.getAdapter().getItemCount() >= 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The teacher himself and the one parent of the class group (the teacher account's parent role).
        assertEquals("李老师", ((TextView) row(grid, 1).findViewById(R.id.tv_receiver_name)).getText().toString());
        // The screen title repeats the same count of 2.
        assertEquals("接收人（2）", ((TextView) receivers.findViewById(R.id.tv_common_title)).getText().toString());
    }

    /** Syncs the teacher's address book the way the contacts screens do, with any more teachers given. */
    private static void syncContacts(Activity context, ContactsInformation... moreTeachers) throws Exception {
        // Fetches the address book on the test thread and uses the result directly. Groups of type
        // 1 take any extra teachers given. The book is stamped with user 101 and stored in
        // ContactsDBHelper, where the picker screens read it.
        ContactsBean book = ContactApi.getInstance().fetchContacts(System.currentTimeMillis(), 1, context);
        for (ContactsGroups group : book.getItems()) {
            if (group.getType() == 1) {
                group.getContactsGroupsList().addAll(java.util.Arrays.asList(moreTeachers));
            }
        }
        book.setUserId(101);
        ContactsDBHelper.getInstance(context).insertContactsInfo(book);
    }

    private static SelectReceiversFragment pickerPage(SelectReceiversActivity picker, int receiverType) {
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            // In the picker, receiverType 1 is the teachers page and 2 is the parents page, as the
            // tests use them.
            if (f instanceof SelectReceiversFragment && ((SelectReceiversFragment) f).receiverType == receiverType) {
                return (SelectReceiversFragment) f;
            }
        }
        throw new AssertionError("no receivers page of type " + receiverType);
    }

    private static int groupNamed(SelectReceiversFragment parents, String name) {
        // Looks up a class group by its displayed name, because its index depends on the synced
        // data. An unknown name fails with that name.
        for (int g = 0; g < parents.groupAdapter.getGroupCount(); g++) {
            if (name.equals(parents.groupAdapter.getGroupItem(g).getName())) {
                return g;
            }
        }
        throw new AssertionError(name);
    }

    private static CheckBox header(SelectReceiversFragment parents, int group) {
        // Asks the adapter for the group's view with no view to reuse and no parent. The header
        // box then reflects the adapter's current state, and clicking it toggles the whole group.
        return parents.groupAdapter.getGroupView(group, false, null, null).findViewById(R.id.cb_check_header);
    }

    /** Confirms the pick; returns the result, with the chosen people as "type:name" and the groups' ids. */
    private static Intent confirm(SelectReceiversActivity picker, Set<String> people, Set<String> groups) {
        // Presses confirm, which must finish with RESULT_OK. The sets are only added to, never
        // cleared, so callers clear them between rounds. A missing extra comes back as null and is
        // skipped by the loop condition.
        picker.findViewById(R.id.tv_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<ReceiverInfo> personal = (ArrayList<ReceiverInfo>) result.getSerializableExtra("selected_personal_receivers");
        for (int i = 0; personal != null && i < personal.size(); i++) {
            people.add(personal.get(i).getUserType() + ":" + personal.get(i).getUserName());
        }
        ArrayList<Group> chosen = (ArrayList<Group>) result.getSerializableExtra("selected_group_receivers");
        for (int i = 0; chosen != null && i < chosen.size(); i++) {
            groups.add(chosen.get(i).getGroupId());
        }
        return result;
    }

    @Test
    public void pickedReceiversComeBackExactlyAsTicked() throws Exception {
        AppHost.start();
        AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        // An activity that is built but not set up is enough as the Context for the sync.
        syncContacts(Robolectric.buildActivity(SelectReceiversActivity.class).get());

        // Both parents of a class ticked one by one make the class; unticking one leaves the other. Plus a teacher.
        SelectReceiversActivity picker = Robolectric.buildActivity(SelectReceiversActivity.class).setup().get();
        SelectReceiversFragment parents = pickerPage(picker, 2);
        int sunflower = groupNamed(parents, "向日葵班家长");
        String first = "2:" + parents.groupAdapter.getChildItem(sunflower, 0).getName();
        // Child 0 is ticked, then child 1 is ticked and unticked again. Only the first parent
        // remains, so the class must not be sent as a group.
        parents.onChildClick(null, null, sunflower, 0, 0);
        parents.onChildClick(null, null, sunflower, 1, 0);
        parents.onChildClick(null, null, sunflower, 1, 0);
        SelectReceiversFragment teachers = pickerPage(picker, 1);
        AppHost.waitFor("the teachers", () -> teachers.dataList.size() > 0);
        // Row 0 of the teacher list adds one teacher, which makes the count "已选择2人".
        row(recycler(teachers, R.id.recyclerView_teacher), 0).performClick();
        assertEquals("已选择2人", ((TextView) picker.findViewById(R.id.tv_selected_count)).getText().toString());
        Set<String> people = new HashSet<>();
        Set<String> groups = new HashSet<>();
        assertEquals(2, confirm(picker, people, groups).getIntExtra("receivers_count", 0));
        assertEquals(new HashSet<>(java.util.Arrays.asList(first, "1:李老师")), people);
        assertTrue(groups.isEmpty());

        // A parent ticked alone, then the class ticked and unticked: nobody of that class. Another class whole.
        picker = Robolectric.buildActivity(SelectReceiversActivity.class).setup().get();
        parents = pickerPage(picker, 2);
        // Parent 1 is ticked on its own. Then the class header is clicked on and off, which must
        // also drop that individual tick. The moon class header picks the whole class.
        parents.onChildClick(null, null, sunflower, 1, 0);
        CheckBox sunflowerBox = header(parents, sunflower);
        sunflowerBox.performClick();
        sunflowerBox.performClick();
        header(parents, groupNamed(parents, "月亮班家长")).performClick();
        // A whole class goes as group p2 and counts its one parent, so the result is 1, with no
        // individual people.
        assertEquals("已选择1人", ((TextView) picker.findViewById(R.id.tv_selected_count)).getText().toString());
        people.clear();
        assertEquals(1, confirm(picker, people, groups).getIntExtra("receivers_count", 0));
        assertTrue(people.toString(), people.isEmpty());
        assertEquals(java.util.Collections.singleton("p2"), groups);

        // Every class by select-all on the page shown first, then one parent unticked: that class goes as its
        // other parent.
        picker = Robolectric.buildActivity(SelectReceiversActivity.class).setup().get();
        parents = pickerPage(picker, 2);
        // The page shown first (index 0) is the parents page, so select-all ticks every class.
        // Unticking sunflower's child 0 breaks that class into its remaining parent, while p2
        // still goes as a group. Total 2.
        picker.findViewById(R.id.check_all).performClick();
        parents.onChildClick(null, null, sunflower, 0, 0);
        String other = "2:" + parents.groupAdapter.getChildItem(sunflower, 1).getName();
        people.clear();
        groups.clear();
        assertEquals(2, confirm(picker, people, groups).getIntExtra("receivers_count", 0));
        assertEquals(java.util.Collections.singleton(other), people);
        assertEquals(java.util.Collections.singleton("p2"), groups);
    }

    @Test
    public void searchAndSelectAllKeepTheOtherTicks() throws Exception {
        AppHost.start();
        AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        ContactsInformation zhao = new ContactsInformation();
        // Adds a second teacher, id 103, so the teacher list has exactly two entries to search and
        // tick.
        zhao.setId(103);
        zhao.setType(1);
        zhao.setName("赵老师");
        zhao.setPhone("13800000009");
        syncContacts(Robolectric.buildActivity(SelectReceiversActivity.class).get(), zhao);

        // A teacher ticked among search hits, then another in the whole list: both go.
        SelectReceiversActivity picker = Robolectric.buildActivity(SelectReceiversActivity.class).setup().get();
        SelectReceiversFragment teachers = pickerPage(picker, 1);
        AppHost.waitFor("the teachers", () -> teachers.dataList.size() == 2);
        // With the filter the only row is the added teacher. After the filter is cleared, row 0 is
        // the other teacher. Both ticks must survive the change of list.
        teachers.searchEditText.setText("赵");
        row(recycler(teachers, R.id.recyclerView_teacher), 0).performClick();
        teachers.searchEditText.setText("");
        row(recycler(teachers, R.id.recyclerView_teacher), 0).performClick();
        Set<String> people = new HashSet<>();
        Set<String> groups = new HashSet<>();
        assertEquals(2, confirm(picker, people, groups).getIntExtra("receivers_count", 0));
        assertEquals(new HashSet<>(java.util.Arrays.asList("1:李老师", "1:赵老师")), people);

        // Every teacher by select-all; select-all on the class tab then off again keeps them; one unticked goes.
        picker = Robolectric.buildActivity(SelectReceiversActivity.class).setup().get();
        android.support.v4.view.ViewPager pages = picker.findViewById(R.id.viewPager);
        // Page 1 is the teachers page. The looper is idled so the page change takes effect before
        // the fragment is read.
        pages.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        SelectReceiversFragment allTeachers = pickerPage(picker, 1);
        AppHost.waitFor("the teachers", () -> allTeachers.dataList.size() == 2);
        CheckBox checkAll = picker.findViewById(R.id.check_all);
        // Select-all ticks both teachers. The box is shared by both pages, and the three clicks on
        // the parents page must still leave exactly those two ticks.
        checkAll.performClick();
        pages.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        checkAll.performClick();
        checkAll.performClick();
        checkAll.performClick();
        assertEquals("已选择2人", ((TextView) picker.findViewById(R.id.tv_selected_count)).getText().toString());
        pages.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Unticking row 1, the added teacher, leaves only the first teacher, count 1.
        row(recycler(allTeachers, R.id.recyclerView_teacher), 1).performClick();
        people.clear();
        assertEquals(1, confirm(picker, people, groups).getIntExtra("receivers_count", 0));
        assertEquals(java.util.Collections.singleton("1:李老师"), people);
        assertTrue(groups.isEmpty());

        // A whole class, one parent unticked among search hits, then ticked again: the class again.
        picker = Robolectric.buildActivity(SelectReceiversActivity.class).setup().get();
        SelectReceiversFragment parents = pickerPage(picker, 2);
        int sunflower = groupNamed(parents, "向日葵班家长");
        // The sunflower header ticks the whole class. Search hits for a parent name are shown in
        // the same list id, and unticking the hit clears the header.
        header(parents, sunflower).performClick();
        parents.searchEditText.setText("王芳");
        row(recycler(parents, R.id.recyclerView_teacher), 0).performClick();
        parents.searchEditText.setText("");
        assertFalse(header(parents, sunflower).isChecked());
        // Ticking the same parent again makes the class whole once more. It goes as group p1,
        // counting its two parents, with no individual people.
        parents.searchEditText.setText("王芳");
        row(recycler(parents, R.id.recyclerView_teacher), 0).performClick();
        parents.searchEditText.setText("");
        assertTrue(header(parents, sunflower).isChecked());
        people.clear();
        assertEquals(2, confirm(picker, people, groups).getIntExtra("receivers_count", 0));
        assertTrue(people.toString(), people.isEmpty());
        assertEquals(java.util.Collections.singleton("p1"), groups);
    }

    private static String picture(Activity context, String name) throws Exception {
        // Copies the seed PNG, read from that path relative to the working directory, into the
        // activity's cache. The picker result can then point at real files to upload.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(java.nio.file.Files.readAllBytes(new File("stubs/server/files/seed/student.png").toPath()));
        }
        return file.getPath();
    }

    @Test
    public void sendingWithPicturesReachesTheReceiversAndARetrySendsTheNewPick() throws Exception {
        AppHost.start();
        AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        // Keeps the live session so it can be restored after the forced refusal.
        String teacher = AppPrefs.getInstance().getSession();
        // Opened from a contact (a parent of the sunflower class).
        ReceiverInfo contact = new ReceiverInfo();
        contact.setUserId(202);
        contact.setUserType(2);
        contact.setUserName("陈刚");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SendNoticeActivity.class)
                .putExtra("selected_personal_receivers", contact);
        SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class, launch).setup().get();
        // nanoTime makes the content unique, so the stored notice can be found among earlier ones.
        String content = "运动会" + System.nanoTime();
        ((EditText) send.findViewById(R.id.et_notice_content)).setText(content);

        GridView grid = send.findViewById(R.id.myGridView_send_notice);
        // Cell 0 of the picture grid opens a popup. Its pick-photo button starts
        // PickImageActivity, whose result delivers the two file paths under
        // "albumSelectedPicture".
        grid.performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(send.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        assertEquals(PickImageActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(java.util.Arrays.asList(picture(send, "a.png"), picture(send, "b.png")));
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("albumSelectedPicture", paths));

        // The session has ended meanwhile: the pictures go up, then the server refuses the notice.
        AppPrefs.getInstance().setSession("ended");
        ShadowToast.reset();
        send.findViewById(R.id.tv_right_text).performClick();
        AppHost.waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The uploads that went well showed no error of their own.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(send.isFinishing());
        AppPrefs.getInstance().setSession(teacher);

        // Another pick replaces the contact given at the start.

        send.findViewById(R.id.ll_chose_receiver).performClick();
        Intent choose = shadowOf(send).getNextStartedActivity();
        Group moon = new Group();
        moon.setGroupId("p2");
        moon.setGroupType(2);
        moon.setGroupName("月亮班家长");
        // The picker result must replace the start contact entirely. The stored receivers check
        // this below.
        shadowOf(send).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("receivers_count", 1)
                .putExtra("selected_group_receivers", new ArrayList<>(java.util.Collections.singletonList(moon))));
        send.findViewById(R.id.tv_right_text).performClick();
        // A successful send finishes the activity, which is what the wait watches for.
        AppHost.waitFor("the notice to go", send::isFinishing);
        assertEquals(send.getString(R.string.send_notice_succeed), ShadowToast.getTextOfLatestToast());

        JSONObject stored = null;
        // Scans the backend's stored notices and keeps the one whose content matches.
        for (Object o : Backend.start().store.list("notices")) {
            if (content.equals(((JSONObject) o).getString("content"))) {
                stored = (JSONObject) o;
            }
        }
        assertNotNull(stored);
        assertEquals(2, stored.getJSONArray("images").size());
        // Group p2 is stored as its single member, user 204, and contact 202 is gone, so the new
        // pick replaced the old one.
        assertEquals(1, stored.getJSONArray("receivers").size());
        assertEquals(204, stored.getJSONArray("receivers").getJSONObject(0).getIntValue("userId"));
        // Delivered: in the receiver's received list (user 204 is the teacher account's parent role) and the sender's sent list.
        assertTrue(listed(teacher, 204, 2, 1).toJSONString().contains(content));
        assertTrue(listed(teacher, 101, 1, 2).toJSONString().contains(content));
    }

    @Test
    public void sendAndPickRefuseWhatTheScreensCheck() throws Exception {
        AppHost.start();
        AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class).setup().get();
        // Empty content is refused first with send_tips. Content with no receiver is refused with
        // receiver_tips.
        send.findViewById(R.id.tv_right_text).performClick();
        assertEquals(send.getString(R.string.send_tips), ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.et_notice_content)).setText("没有接收人");
        send.findViewById(R.id.tv_right_text).performClick();
        assertEquals(send.getString(R.string.receiver_tips), ShadowToast.getTextOfLatestToast());

        SelectReceiversActivity picker = Robolectric.buildActivity(SelectReceiversActivity.class).setup().get();
        // Confirming an empty pick shows the same receiver_tips resource and leaves the picker
        // open.
        picker.findViewById(R.id.tv_right_text).performClick();
        assertEquals(send.getString(R.string.receiver_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }
}
