/*
 * Robolectric tests of the teacher's chat screens, with the parent on the other side posting and
 * reading messages through the backend's IM endpoints over OkHttp. setUp logs the teacher in,
 * shows the contacts tab so the address book is stored, returns to the messages tab, then logs the
 * parent in and exchanges the session for the token that parentSends and received use. Each opened
 * screen is recorded in shown, newest first, and tearDown pauses, stops and destroys them in that
 * order. Helpers locate a conversation row by its title and unwrap the chat list's adapter to read
 * messages.
 */
package cn.torsalio.kindergarten.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.GroupUser;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.contact.GroupDetailActivity;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.widget.XListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.Backend;

/**
 * The chat jobs, from the teacher's screens; the parent (王芳, 201) is the other side, through the IM API.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * One client serves every post the tests make.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private MainActivity main;
    /**
     * Newest first, so tearDown closes screens in the reverse order they were opened.
     */
    private final List<Activity> shown = new ArrayList<>();
    /**
     * Set in setUp for the parent 201; one test replaces it with another parent's token.
     */
    private String parentToken;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        shown.add(main);
        // the address book is stored when its tab shows; received messages are kept only from known contacts
        tabs().setCurrentTabByTag("ContactsFragment");
        // contactStored returns false rather than throwing while the contacts table is not ready,
        // so the wait keeps polling.
        AppHost.waitFor("the address book", () -> contactStored("201"));
        tabs().setCurrentTabByTag("MessageFragment");
        AppHost.waitFor("the messages tab", () -> main.findViewById(R.id.listview_msg) != null);
        // The parent's login session is exchanged for an IM token as user 201 of user type 2.
        JSONObject login = post("/account/100101", new JSONObject().fluentPut("username", AppHost.PARENT).fluentPut("password", AppHost.PASSWORD));
        parentToken = post("/report/10017", new JSONObject().fluentPut("session", login.getString("session"))
                .fluentPut("userId", 201).fluentPut("userType", 2)).getString("token");
    }

    /** Closes the screens, as leaving the app would, so that they stop taking events. */
    @After
    public void tearDown() {
        // Iterates over a copy because close removes each screen from shown.
        for (Activity a : new ArrayList<>(shown)) {
            close(a);
        }
    }

    private <T extends Activity> T next(Class<T> type) {
        T a = AppHost.next(type);
        // Inserted at the front so the screen opened last is closed first.
        shown.add(0, a);
        return a;
    }

    @Test
    public void conversationListShowsUnreadAndOpeningMarksRead() throws Exception {
        // A random suffix makes the text unique, so the wait cannot match a message sent before.
        String text = "hello " + UUID.randomUUID();
        parentSends(text);
        ListView list = main.findViewById(R.id.listview_msg);
        // The wait needs both the row and this exact text, so a row that is still showing an older
        // last message does not end it.
        AppHost.waitFor("the conversation", () -> rowOf(list, "王芳") >= 0 && text.equals(row(list, "王芳", R.id.item_content)));
        TextView badge = rowView(list, "王芳").findViewById(R.id.tv_new_msg_count);
        assertEquals(View.VISIBLE, badge.getVisibility());

        int at = rowOf(list, "王芳");
        // The item click is given the row's view and its position as both position and id.
        list.performItemClick(rowView(list, "王芳"), at, at);
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("王芳", chat.title.getText().toString());
        // Pausing and resuming the main screen makes its list reload, and the badge should then be
        // gone.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.waitFor("the badge to drop", () -> rowView(list, "王芳").findViewById(R.id.tv_new_msg_count).getVisibility() != View.VISIBLE);
    }

    @Test
    public void textIsSentAndReceived() throws Exception {
        ChatActivity chat = openChatWithParent();
        EditText input = chat.findViewById(R.id.et_sendmessage);
        // Both the empty send and the 251-character send must leave this count unchanged.
        int before = adapter(chat).getCount();
        chat.findViewById(R.id.btn_send).performClick();
        input.setText(new String(new char[251]).replace('\0', 'x'));
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("empty and too long texts are refused", before, adapter(chat).getCount());

        String text = "你好 [微笑] " + UUID.randomUUID();
        input.setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        SendGroupsMsgBean sent = adapter(chat).getMessage(adapter(chat).getCount() - 1);
        assertEquals(text, sent.getContent());
        // -1 marks a message still being sent; it becomes 1 once sent, and a failed send reads 0.
        assertEquals(-1, sent.getIsSending());
        AppHost.waitFor("the send to complete", () -> sent.getIsSending() == 1);
        // user/2/201 is the parent's topic, so the text reached the parent.
        assertTrue(received("user/2/201").contains(text));
    }

    @Test
    public void pullingDownLoadsOlderPagesUntilNoneIsLeft() throws Exception {
        ChatActivity first = openChatWithParent();
        String mine = "mine " + UUID.randomUUID();
        type(first, mine);
        SendGroupsMsgBean sent = last(first);
        AppHost.waitFor("the send to complete", () -> sent.getIsSending() == 1);
        // With the later messages and the greeting that reopening sends, the ten newest messages
        // all come after mine, so it is left off the first page.
        for (int i = 0; i < 11; i++) {
            parentSends("later " + i);
        }
        AppHost.waitFor("the replies to show", () -> "later 10".equals(last(first).getContent()));
        // Closed so this screen stops taking the incoming messages while the second one is open.
        close(first);

        ChatActivity chat = openChatWithParent();
        ChatMessageAdapter messages = adapter(chat);
        // The first page holds the ten newest messages.
        assertEquals("the last page", 10, messages.getCount());
        assertFalse(contents(messages).contains(mine));
        XListView list = chat.findViewById(R.id.pullRecycler);
        int count;
        // Pulls down until a pull adds nothing, which loads every older page.
        do {
            count = messages.getCount();
            pullDown(list);
        } while (messages.getCount() > count);
        assertTrue("my own older message is on an older page", contents(messages).contains(mine));
        assertTrue("older pages go on top", contents(messages).indexOf(mine) < contents(messages).indexOf("later 0"));
    }

    @Test
    public void aPullInAnEmptyChatLeavesItShowingNewMessages() throws Exception {
        // the other side is now 陈刚 (202), whom the teacher has not chatted with
        JSONObject login = post("/account/100101", new JSONObject().fluentPut("username", "13800000003").fluentPut("password", AppHost.PASSWORD));
        // The new token makes parentSends post as 202 from here on.
        parentToken = post("/report/10017", new JSONObject().fluentPut("session", login.getString("session"))
                .fluentPut("userId", 202).fluentPut("userType", 2)).getString("token");
        // Launched straight from the stored contact, since no conversation row exists for this
        // parent.
        ChatActivity chat = AppHost.launch(new Intent(main, ChatActivity.class).putExtra("isGroup", false)
                .putExtra(ChatActivity.EXTRA_PERSON_CONTACTS, ContactsDBHelper.getInstance(main).queryOneInfromation("202")));
        // Recorded by hand because AppHost.launch bypasses next.
        shown.add(0, chat);
        assertEquals(0, adapter(chat).getCount());
        // A pull with no messages must not leave the screen unable to show the next one.
        pullDown(chat.findViewById(R.id.pullRecycler));

        String text = "first " + UUID.randomUUID();
        // Overrides the sender fields so the message comes from 202, not from the payload's
        // default 201.
        parentSends("user/1/101", payload(text).fluentPut("senderId", 202).fluentPut("senderName", "陈刚").fluentPut("sendType", 1)
                .fluentPut("subSendType", -1).fluentPut("groupId", "0").fluentPut("groupType", 0).fluentPut("receiverId", "101")
                .fluentPut("receiverType", 1));
        // Exactly one message, so the pull added nothing and the new message shows.
        AppHost.waitFor("the message to show", () -> adapter(chat).getCount() == 1 && text.equals(last(chat).getContent()));
    }

    @Test
    public void classGroupChatSendsReceivesAndShowsItsMembers() throws Exception {
        // The group message makes the group conversation appear in the list.
        parentSendsToGroup("group hi " + UUID.randomUUID());
        ListView list = main.findViewById(R.id.listview_msg);
        AppHost.waitFor("the group conversation", () -> rowOf(list, "向日葵班") >= 0);
        int at = rowOf(list, "向日葵班");
        list.performItemClick(rowView(list, "向日葵班"), at, at);
        ChatActivity chat = next(ChatActivity.class);

        String text = "to the class " + UUID.randomUUID();
        type(chat, text);
        SendGroupsMsgBean sent = last(chat);
        AppHost.waitFor("the send to complete", () -> sent.getIsSending() == 1);
        // group/1 is the class group's topic.
        assertTrue(received("group/1").contains(text));

        String reply = "reply " + UUID.randomUUID();
        parentSendsToGroup(reply);
        // The reply shows in the screen that is already open.
        AppHost.waitFor("the reply to show in the open chat", () -> reply.equals(last(chat).getContent()));

        // The right-hand text opens the group's member list.
        chat.tv_right_text.performClick();
        GroupDetailActivity members = next(GroupDetailActivity.class);
        GridView grid = members.findViewById(R.id.gridview);
        AppHost.waitFor("the members", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((GroupUser) grid.getAdapter().getItem(i)).getName());
        }
        assertTrue(names.toString(), names.contains("王芳"));
    }

    @Test
    public void voiceIsRecordedAndSentAndAReceivedOnePlaysAndIsMarkedListened() throws Exception {
        // the device's decoder: every clip lasts 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = openChatWithParent();
        // Switches the input to voice mode, which shows the hold-to-talk view.
        chat.findViewById(R.id.cb_yuyin).performClick();
        View talk = chat.findViewById(R.id.tv_speaking);
        assertEquals(View.VISIBLE, talk.getVisibility());
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Releasing 3000 ms after pressing makes a 3-second recording.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        SendGroupsMsgBean voice = last(chat);
        // Messages of type 3 are voice, 2 are pictures and 1 are texts, as in payload.
        assertEquals(3, voice.getMessageType());
        AppHost.waitFor("the voice to be sent", () -> voice.getIsSending() == 1);
        // The upload gives the voice message its URL, which the parent must then receive.
        String url = voice.getAudios().get(0).getUrl();
        assertTrue(received("user/2/201").contains(url));

        JSONArray audios = new JSONArray();
        audios.add(new JSONObject().fluentPut("duration", 3).fluentPut("url", url));
        // The parent sends back a voice message with the same URL.
        parentSends("user/1/101", payload("").fluentPut("messageType", 3).fluentPut("audios", audios).fluentPut("sendType", 1)
                .fluentPut("subSendType", -1).fluentPut("groupId", "0").fluentPut("groupType", 0).fluentPut("receiverId", "101"));
        // Checking msgType "1" tells the parent's message apart from the teacher's own voice
        // message, which is also of type 3.
        AppHost.waitFor("the parent's voice", () -> "1".equals(last(chat).getMsgType()) && last(chat).getMessageType() == 3);
        SendGroupsMsgBean heard = last(chat);
        // A null convert view makes the adapter build a fresh row for the last message.
        View row = adapter(chat).getView(adapter(chat).getCount() - 1, null, chat.findViewById(R.id.pullRecycler));
        // The unheard marker shows before the voice is played.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvReaded).getVisibility());
        row.findViewById(R.id.llAudio).performClick();
        AppHost.waitFor("the voice to play", () -> ((ImageView) row.findViewById(R.id.ivPlay)).getDrawable() instanceof AnimationDrawable);
        assertEquals(1, heard.getIsreadaudio());
        // Playing marks the message heard and hides the marker.
        assertEquals(View.GONE, row.findViewById(R.id.tvReaded).getVisibility());
    }

    /** Runs under native graphics, the mode that the start command draws in. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureFromTheAlbumIsUploadedAndSentAndShowsFullScreen() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a small 40 by 30 JPEG that the album provider lists.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set before registering the provider, whose query returns only this path.
        Album.picture = photo.getPath();
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        ChatActivity chat = openChatWithParent();
        // The more button shows the container holding the picture button.
        chat.findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_btn_container).getVisibility());
        chat.findViewById(R.id.btn_picture).performClick();
        Intent pick = AppHost.nextIntent();
        // The picker is launched with the intent the chat started, so it gets the chat's extras.
        MultiImageSelectorActivity picker = AppHost.launch(pick);
        GridView grid = picker.findViewById(R.id.grid);
        // Selects the first and only picture.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        picker.findViewById(R.id.commit).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result to the chat by hand, because each screen here is built on its
        // own.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        SendGroupsMsgBean picture = last(chat);
        // Type 2 is a picture message.
        assertEquals(2, picture.getMessageType());
        AppHost.waitFor("the picture to be sent", () -> picture.getIsSending() == 1);
        // The picture's original URL from the upload must reach the parent.
        String original = picture.getImages().get(0).getOriginal();
        assertTrue(received("user/2/201").contains(original));

        View row = adapter(chat).getView(adapter(chat).getCount() - 1, null, chat.findViewById(R.id.pullRecycler));
        row.findViewById(R.id.msg_pic_right_pic_id).performClick();
        // Tapping the picture opens a dialog that shows it full screen.
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertNotNull(full.findViewById(R.id.alert_dialog_img));
    }

    @Test
    public void failedMessagesAreSentAgainFromTheirMarker() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = openChatWithParent();
        // the server cannot be reached
        ((Runnable) System.getProperties().remove("server.Backend.running")).run();
        String text = "again " + UUID.randomUUID();
        type(chat, text);
        SendGroupsMsgBean failedText = last(chat);
        // A send that cannot reach the server ends with isSending 0.
        AppHost.waitFor("the text to fail", () -> failedText.getIsSending() == 0);
        Backend.start();
        // Tapping the failure marker on the last row sends the text again.
        lastRow(chat).findViewById(R.id.tvTextRightSendFailed).performClick();
        AppHost.waitFor("the text to be sent again", () -> failedText.getIsSending() == 1);
        assertTrue(received("user/2/201").contains(text));

        // the device is offline while a voice message is sent
        ConnectivityManager network = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored after the offline send.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network means the device is offline.
        shadowOf(network).setActiveNetworkInfo(null);
        chat.findViewById(R.id.cb_yuyin).performClick();
        View talk = chat.findViewById(R.id.tv_speaking);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        SendGroupsMsgBean failedVoice = last(chat);
        // With no network the voice fails at once, so no wait is needed.
        assertEquals(0, failedVoice.getIsSending());
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back, the voice's failure marker sends it again.
        lastRow(chat).findViewById(R.id.tvAudioRightSendFailed).performClick();
        AppHost.waitFor("the voice to be sent again", () -> failedVoice.getIsSending() == 1);
        assertTrue(received("user/2/201").contains(failedVoice.getAudios().get(0).getUrl()));
    }

    /** The device's media store, with one picture. */
    public static class Album extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider and must read the path the test set.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection and returns a single data column holding the one picture
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG, matching the picture the test writes.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not kept: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- the other side, and finding things on the screens

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        // Sends what was typed, with the same checks as a tap on the send button.
        chat.findViewById(R.id.btn_send).performClick();
    }

    private static SendGroupsMsgBean last(ChatActivity chat) {
        // The newest message is at the end of the adapter.
        return adapter(chat).getMessage(adapter(chat).getCount() - 1);
    }

    private static View lastRow(ChatActivity chat) {
        // Builds a new row for the last message with no convert view.
        return adapter(chat).getView(adapter(chat).getCount() - 1, null, chat.findViewById(R.id.pullRecycler));
    }

    private static List<String> contents(ChatMessageAdapter messages) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < messages.getCount(); i++) {
            out.add(messages.getMessage(i).getContent());
        }
        return out;
    }

    /** Scrolls to the top and drags the list's header down, as a finger would. */
    private static void pullDown(XListView list) {
        // Parsed as (i < 50 and not at the top) or i < 1, so it scrolls at least once and at most
        // 50 times.
        for (int i = 0; i < 50 && list.getFirstVisiblePosition() > 0 || i < 1; i++) {
            list.scrollListBy(-2000);
            // Lets the main looper run 20 ms so each scroll settles before the position is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(0, list.getFirstVisiblePosition());
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves from y 40 to 400 in steps of 30 after touching down at y 10, dragging the header
        // down before release.
        for (int y = 40; y <= 400; y += 30) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // The condition is already true, so this returns after its first check.
        AppHost.waitFor("the list to settle", () -> true);
    }

    private void close(Activity a) {
        // Removed first, so that tearDown does not close a screen twice.
        shown.remove(a);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy run in lifecycle order.
        host.callActivityOnPause(a);
        host.callActivityOnStop(a);
        host.callActivityOnDestroy(a);
    }

    private ChatActivity openChatWithParent() throws Exception {
        String hi = "hi " + UUID.randomUUID();
        // The parent's greeting makes the conversation row appear, and its unique text tells the
        // wait when the row is current.
        parentSends(hi);
        ListView list = main.findViewById(R.id.listview_msg);
        AppHost.waitFor("the conversation", () -> rowOf(list, "王芳") >= 0 && hi.equals(row(list, "王芳", R.id.item_content)));
        int at = rowOf(list, "王芳");
        list.performItemClick(rowView(list, "王芳"), at, at);
        return next(ChatActivity.class);
    }

    private static ChatMessageAdapter adapter(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.pullRecycler);
        // XListView wraps its adapter in a HeaderViewListAdapter for its header, so the message
        // adapter is unwrapped.
        return (ChatMessageAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private TabHost tabs() {
        return main.findViewById(android.R.id.tabhost);
    }

    private static boolean contactStored(String id) {
        try {
            return ContactsDBHelper.getInstance(RuntimeEnvironment.getApplication()).queryOneInfromation(id) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SendGroupsMsgBean row = (SendGroupsMsgBean) list.getAdapter().getItem(i);
            // A group id of "0" marks a private conversation, titled by its sender's name; any
            // other is titled by its group name.
            if (title.equals(row.getGropuId().equals("0") ? row.getSenderName() : row.getGroupName())) {
                return i;
            }
        }
        return -1;
    }

    private static View rowView(ListView list, String title) {
        // Builds a new view for the row with no convert view; rowOf must have found the title.
        return list.getAdapter().getView(rowOf(list, title), null, list);
    }

    private static String row(ListView list, String title, int id) {
        return ((TextView) rowView(list, title).findViewById(id)).getText().toString();
    }

    private void parentSends(String text) throws Exception {
        // Private message to the teacher's topic user/1/101, with group id "0" and receiver 101 of
        // receiver type 1.
        parentSends("user/1/101", payload(text).fluentPut("sendType", 1).fluentPut("subSendType", -1).fluentPut("groupId", "0")
                .fluentPut("groupType", 0).fluentPut("receiverId", "101").fluentPut("receiverType", 1));
    }

    private void parentSendsToGroup(String text) throws Exception {
        // Message to the class group's topic group/1, titled 向日葵班 as the conversation list shows
        // it.
        parentSends("group/1", payload(text).fluentPut("sendType", 3).fluentPut("subSendType", 31).fluentPut("groupId", "1")
                .fluentPut("groupName", "向日葵班").fluentPut("groupType", 20).fluentPut("receiverId", "0").fluentPut("receiverType", 20));
    }

    /** A text message from the parent, as the app builds its payload. */
    private static JSONObject payload(String text) {
        // The sender is the parent 201 with user type 2, the message is a text of type 1, and the
        // images and audios arrays are empty.
        return new JSONObject().fluentPut("senderId", 201).fluentPut("senderType", 2).fluentPut("senderName", "王芳")
                .fluentPut("messageType", 1).fluentPut("content", text).fluentPut("dt", System.currentTimeMillis())
                .fluentPut("images", new JSONArray()).fluentPut("audios", new JSONArray());
    }

    private void parentSends(String to, JSONObject payload) throws Exception {
        // The payload goes inside the IM request as a JSON string, posted with the parent's token.
        JSONObject reply = post("/im/10001", new JSONObject().fluentPut("token", parentToken).fluentPut("to", to)
                .fluentPut("from", "sz_2_201").fluentPut("bizSys", "chat").fluentPut("bizType", "private")
                .fluentPut("mimeType", "text/json").fluentPut("payload", payload.toJSONString()));
        // A state of 1 means the post was accepted; otherwise the whole reply is shown in the
        // failure.
        assertEquals(reply.toJSONString(), 1, reply.getIntValue("state"));
    }

    /** The payloads on a topic of the parent's. */
    private String received(String topic) throws Exception {
        // Reads the topic from "0-0" with an empty end.
        JSONObject reply = post("/im/10002", new JSONObject().fluentPut("token", parentToken).fluentPut("topic", topic)
                .fluentPut("start", "0-0").fluentPut("end", ""));
        // Returns the items as JSON text, so callers check for a value with String.contains.
        return reply.getJSONArray("items").toJSONString();
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        // Posts the body as JSON and blocks until the reply comes, parsing its body as a JSON
        // object.
        return JSON.parseObject(HTTP.newCall(new Request.Builder().url(Backend.BASE_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build())
                .execute().body().string());
    }
}
