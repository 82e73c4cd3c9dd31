/*
 * Exercises the logged-in user's encrypted SQLCipher database through the app's DAOs: chat
 * messages and their conversation list, media attached to a message, the address book and cached
 * notices. Before each test, open databases and DAO instances are dropped and a teacher with user
 * id 12 and user type 1 becomes the application's role; after each test they are dropped again.
 * Every test therefore starts on that role's database. Conversation lists are read back by polling
 * until the expected number of rows appears.
 */
package cn.torsalio.kindergarten.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Audio;
import cn.torsalio.kindergarten.bean.ChatMessage;
import cn.torsalio.kindergarten.bean.ContactsBean;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Event;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.NoticeBean;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import cn.torsalio.kindergarten.utils.AppConstants;
import cn.torsalio.kindergarten.utils.JsonUtils;

import net.sqlcipher.database.SQLiteDatabase;

/** The logged-in teacher's database, used through the app's own DAOs. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private Context context;

    @Before
    public void logIn() {
        closeDatabase(); // other test classes in this sandbox may have left a DAO bound to no role
        context = RuntimeEnvironment.getApplication();
        Role teacher = new Role();
        teacher.setUserId(12);
        teacher.setUserType(1);
        teacher.setUserName("Ms Li");
        // User id 12 and type 1 pick this role's database; the file name zjkindergarten_12_2.db
        // checked in the last test shows both go into the name.
        ZjmApplication.getInstance().setRole(teacher);
    }

    @After
    public void closeDatabase() {
        // Closes the database first and then resets each DAO's cached instance, so no DAO from
        // before is reused. The last test calls this mid-test to switch roles.
        DatabaseHelper.exitDb();
        SendGroupMsgDao.setInstance();
        MediaDB.setInstance();
        NoticeDB.setInstance();
        ContactsDBHelper.setInstance();
    }

    /**
     * Builds an incoming chat message. Its content, "text " plus its id, lets an assertion tell
     * which message a conversation shows. The tests pair groupType and sendType as 0 and 1 for a
     * single chat and 20 and 3 for the class group.
     */
    private static ChatMessage message(String msgId, long dt, long senderId, String groupId, int groupType, int sendType) {
        ChatMessage m = new ChatMessage();
        m.setMsgId(msgId);
        m.setDt(dt);
        m.setSenderId(senderId);
        m.setSenderType(2);
        m.setSenderName("parent " + senderId);
        m.setGroupId(groupId);
        m.setGroupType(groupType);
        m.setSendType(sendType);
        m.setMessageType(1);
        m.setContent("text " + msgId);
        return m;
    }

    /**
     * Polls the conversation list every 50 ms, up to 100 times (about 5 s), until it has at least
     * expected rows. It then keys each row as "user <sender>" when its group id is "0" and "group
     * <id>" otherwise. The list starts empty, so at least one query is made for any expected above
     * zero. On timeout the last list read is returned and the callers' asserts fail. Rows with the
     * same key overwrite one another.
     */
    private Map<String, SendGroupsMsgBean> conversations(int expected) throws InterruptedException {
        List<SendGroupsMsgBean> list = new ArrayList<>();
        for (int i = 0; i < 100 && list.size() < expected; i++) {
            Thread.sleep(50);
            list = SendGroupMsgDao.getInstance(context).queryNewMessageList(0);
        }
        Map<String, SendGroupsMsgBean> byPeer = new HashMap<>();
        for (SendGroupsMsgBean bean : list) {
            byPeer.put("0".equals(bean.getGropuId()) ? "user " + bean.getSenderId() : "group " + bean.getGropuId(), bean);
        }
        return byPeer;
    }

    @Test
    public void receivedMessagesListTheirConversationsWithUnreadCountsUntilRead() throws Exception {
        // stored in order on a worker thread; a message received twice is kept once
        SendGroupMsgDao.getInstance(context).insertMqttList(new ArrayList<>(Arrays.asList(
                message("m1", 1000, 7, "0", 0, 1), message("m2", 2000, 7, "", 0, 1),
                message("m1", 1000, 7, "0", 0, 1), message("m3", 1500, 8, "30", 20, 3))),
                new Event.ItemListEvent(null, null, null));

        // m1 and m2 from sender 7 make one single chat, including m2 with its empty group id. m3
        // makes the group 30 conversation, giving two rows.
        Map<String, SendGroupsMsgBean> conversations = conversations(2);
        assertEquals(2, conversations.size());
        // The single chat shows its newest message, m2 at dt 2000, over m1 at 1000.
        SendGroupsMsgBean single = conversations.get("user 7");
        assertEquals("text m2", single.getContent());
        // Two unread, not three: the repeated m1 counts once.
        assertEquals("2", single.getUnreadcount());
        assertEquals("1", conversations.get("group 30").getUnreadcount());

        // Reading the chat between user 12 and peer 7 with send type 1 zeroes only that chat's
        // count; group 30 keeps its 1.
        SendGroupMsgDao.getInstance(context).updateUnReadSumMsg("12", "7", "", "", 1);
        conversations = conversations(2);
        assertEquals("0", conversations.get("user 7").getUnreadcount());
        assertEquals("1", conversations.get("group 30").getUnreadcount());

        // Group 30 is read by its group id with send type 3, which clears its one unread message.
        SendGroupMsgDao.getInstance(context).updateUnReadSumMsg("", "", "30", "", 3);
        assertEquals("0", conversations(2).get("group 30").getUnreadcount());
    }

    /**
     * Builds a one-to-one row from senderId to user 12 with id "sender@dt". For example,
     * chatRow(7, 1200) has id "7@1200", the form the unread check compares.
     */
    private static SendGroupsMsgBean chatRow(long senderId, long dt) {
        SendGroupsMsgBean row = new SendGroupsMsgBean();
        row.setMsgId(senderId + "@" + dt);
        row.setSenderId(senderId);
        row.setReceiverId("12");
        row.setGropuId("0");
        row.setSendType(1);
        row.setDt(dt);
        return row;
    }

    @Test
    public void theShownPageOfOneChatIsMarkedReadAndTheRestStaysUnread() {
        SendGroupMsgDao dao = SendGroupMsgDao.getInstance(context);
        for (long dt : new long[]{1000, 1100, 1200}) {
            dao.insertSendGroupsMsg(chatRow(7, dt));
        }
        dao.insertSendGroupsMsg(chatRow(8, 1050));
        // the chat with user 7 scrolled back from 1150: the page before it is shown, and read
        assertEquals(2, dao.QueryMsgListFromMessageType(1, 7, "0", 0, 0, 0, 1150, 1, 1).size());
        List<String> unread = new ArrayList<>();
        for (SendGroupsMsgBean row : dao.QueryUnRead(1, "0", 0, 0, 0)) {
            unread.add(row.getMsgId());
        }
        // Of user 7's rows only 1000 and 1100 lie in the page before 1150, so 7@1200 stays unread,
        // as does user 8's row in another chat. The list is compared unsorted, so the order
        // QueryUnRead returns matters too.
        assertEquals(Arrays.asList("7@1200", "8@1050"), unread);
    }

    @Test
    public void aMessagesMediaWaitForALoginAndOutlastAFailedReplacement() throws Exception {
        // asked for before a role is set, the media store opens the database once one is
        Role teacher = ZjmApplication.getInstance().getRole();
        // The media store is fetched while no role is set, then the teacher is restored; each
        // insert below must still return 1.
        ZjmApplication.getInstance().setRole(null);
        MediaDB.getInstance(context);
        ZjmApplication.getInstance().setRole(teacher);
        Image picture = new Image();
        picture.setForeign_id("m1");
        picture.setOriginal("old.jpg");
        assertEquals(1, MediaDB.getInstance(context).insertImage(picture));
        Audio voice = new Audio();
        voice.setForeign_id("m1");
        voice.setUrl("old.amr");
        assertEquals(1, MediaDB.getInstance(context).insertAudio(voice));

        // the database refuses the replacements, as on a failed constraint
        SQLiteDatabase db = DatabaseHelper.getInstance(context, 12, 1).getWritableDatabase(AppConstants.DB_PASSWORD);
        // Opens the same database the DAOs use, user 12 type 1 with the app's password, and adds
        // triggers that abort every insert into image and audio. Only INSERT is blocked, so
        // whatever part of a replacement inserts a row is what fails.
        db.execSQL("CREATE TRIGGER refuse_image BEFORE INSERT ON image BEGIN SELECT RAISE(ABORT, 'refused'); END", new Object[0]);
        db.execSQL("CREATE TRIGGER refuse_audio BEFORE INSERT ON audio BEGIN SELECT RAISE(ABORT, 'refused'); END", new Object[0]);
        picture.setOriginal("new.jpg");
        MediaDB.getInstance(context).updateImage(picture);
        voice.setUrl("new.amr");
        MediaDB.getInstance(context).updateAudio(voice);
        // The old values must still be there after the refused replacements, for both the picture
        // and the recording of m1.
        assertEquals("old.jpg", MediaDB.getInstance(context).queryImage("m1").get(0).getOriginal());
        assertEquals("old.amr", MediaDB.getInstance(context).queryAudio("m1").get(0).getUrl());
    }

    /**
     * Three groups in the fetched JSON shape: teachers (type 1, people 12 and 13), parents (type
     * 2, person 21) and the class (type 20, jid g30, people 21 and 13). So 13 and 21 each appear
     * in two groups.
     */
    private static final String ADDRESS_BOOK = "{\"items\":["
            + "{\"id\":\"1\",\"name\":\"Teachers\",\"type\":1,\"contactsGroupsList\":["
            + "{\"id\":12,\"type\":1,\"name\":\"Li Hua\",\"phone\":\"13800000012\"},"
            + "{\"id\":13,\"type\":1,\"name\":\"Wang Fang\",\"phone\":\"13800000013\"}]},"
            + "{\"id\":\"2\",\"name\":\"Sunflower parents\",\"type\":2,\"contactsGroupsList\":["
            + "{\"id\":21,\"type\":2,\"name\":\"Zhao Lei\",\"phone\":\"13900000021\",\"ctd\":\"\"}]},"
            + "{\"id\":\"30\",\"name\":\"Sunflower class\",\"type\":20,\"jid\":\"g30\",\"count\":2,\"contactsGroupsList\":["
            + "{\"id\":21,\"type\":2,\"name\":\"Zhao Lei\",\"phone\":\"13900000021\"},"
            + "{\"id\":13,\"type\":1,\"name\":\"Wang Fang\",\"phone\":\"13800000013\"}]}]}";

    /**
     * Sorted names, so lists are compared without depending on the order rows come back in.
     */
    private static List<String> names(List<ContactsInformation> people) {
        List<String> names = new ArrayList<>();
        for (ContactsInformation person : people) {
            names.add(person.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void fetchedAddressBookIsFoundByTypeAndBySearchKey() throws Exception {
        ContactsBean book = JsonUtils.parseObject(ADDRESS_BOOK, ContactsBean.class);
        // The first book is stored under user id 12.
        book.setUserId(12);
        ContactsDBHelper contacts = ContactsDBHelper.getInstance(context);
        contacts.insertContactsInfo(book);

        List<ContactsGroups> teachers = contacts.queryGroups(1);
        assertEquals(1, teachers.size());
        assertEquals(Arrays.asList("Li Hua", "Wang Fang"), names(teachers.get(0).getContactsGroupsList()));
        List<ContactsGroups> classes = contacts.queryGroups(20);
        assertEquals("g30", classes.get(0).getJid());
        assertEquals(2, classes.get(0).getContactsGroupsList().size());
        // People of type 1 come back once each, though Wang Fang is also a member of the class
        // group.
        assertEquals(Arrays.asList("Li Hua", "Wang Fang"), names(contacts.queryInfromationList(1)));
        assertEquals("Zhao Lei", contacts.queryOneInfromation("21").getName());
        assertEquals("Sunflower class", contacts.queryContactsGroupsById("30").getName());
        // An unknown id gives null rather than an exception.
        assertNull(contacts.queryOneInfromation("99"));
        assertEquals(3, contacts.queryAllGroups().size());

        // The lowercase key "wang" matches "Wang Fang", and "00021" matches the end of Zhao Lei's
        // phone 13900000021.
        assertEquals(Arrays.asList("Wang Fang"), names(contacts.searchContactsByKeys("wang")));
        assertEquals(Arrays.asList("Zhao Lei"), names(contacts.searchContactsByKeys("00021")));
        // Only the class comes back, although the parents group's name also contains the key.
        List<ContactsGroups> found = contacts.searchGroupByKeys("Sunflower");
        assertEquals(1, found.size());
        assertEquals("30", found.get(0).getId());

        // a later fetch replaces the whole address book
        contacts.insertContactsInfo(JsonUtils.parseObject("{\"items\":[{\"id\":\"1\",\"name\":\"Teachers\","
                + "\"type\":1,\"contactsGroupsList\":[{\"id\":14,\"type\":1,\"name\":\"Sun Mei\"}]}]}", ContactsBean.class));
        // After the second fetch only its one teacher remains; the class group and person 21 from
        // the first fetch are gone.
        assertEquals(Arrays.asList("Sun Mei"), names(contacts.queryInfromationList(1)));
        assertTrue(contacts.queryGroups(20).isEmpty());
        assertNull(contacts.queryOneInfromation("21"));
    }

    /**
     * Builds a notice titled after its id; with no images its image list is empty, not null.
     */
    private static NoticeBean notice(String noticeId, long dt, Image... images) {
        NoticeBean notice = new NoticeBean();
        notice.setNoticeId(noticeId);
        notice.setDt(dt);
        notice.setTitle("notice " + noticeId);
        notice.setImages(new ArrayList<>(Arrays.asList(images)));
        return notice;
    }

    @Test
    public void cachedNoticesStayUnreadUntilRead() {
        Image picture = new Image();
        picture.setOriginal("http://127.0.0.1:8080/files/trip.jpg");
        NoticeDB notices = NoticeDB.getInstance(context);
        // An insert returns 1 for a new notice and 0 for an id already stored, even when the
        // repeat carries no images. The second argument is the type that queryNotice selects by.
        assertEquals(1, notices.insertNoticeBean(notice("n1", 1000, picture), 1));
        assertEquals(1, notices.insertNoticeBean(notice("n2", 2000), 1));
        assertEquals(0, notices.insertNoticeBean(notice("n1", 1000), 1));
        assertEquals(1, notices.insertNoticeBean(notice("n3", 3000), 2));

        List<NoticeBean> received = notices.queryNotice(1);
        assertEquals(2, received.size());
        // Newest first: n2 at dt 2000 comes before n1 at 1000, and n1 keeps its flag for having an
        // image.
        assertEquals("n2", received.get(0).getNoticeId());
        assertEquals(1, received.get(1).getHasImages());
        assertEquals("http://127.0.0.1:8080/files/trip.jpg", notices.imagesByNoticeId("n1").get(0).getOriginal());

        // Sorted because this query's order is not asserted; n3, stored with type 2, is not in the
        // unread list.
        List<String> unread = notices.queryUnRead();
        Collections.sort(unread);
        assertEquals(Arrays.asList("n1", "n2"), unread);
        // Marking n1 read leaves one id, so the list needs no sorting.
        notices.updateIsRead("n1");
        assertEquals(Arrays.asList("n2"), notices.queryUnRead());

        // each role has its own database: after logging out, the same user as a parent has no notices
        closeDatabase();
        // The same Role object is switched to user type 2 after the databases are dropped. The
        // notice store then reopens on that role's own file, zjkindergarten_12_2.db, which holds
        // no notices.
        ZjmApplication.getInstance().getRole().setUserType(2);
        assertTrue(NoticeDB.getInstance(context).queryUnRead().isEmpty());
        assertTrue(context.getDatabasePath("zjkindergarten_12_2.db").exists());
    }
}
