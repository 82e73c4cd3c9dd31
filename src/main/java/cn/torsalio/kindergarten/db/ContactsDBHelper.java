package cn.torsalio.kindergarten.db;

import android.content.Context;

import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.ContactsBean;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Role;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The address book in the logged-in role's database: groups in contactsgroups, and one
 * contactsinformation row per member of each group, whose groupIds is that group's id.
 */
public class ContactsDBHelper {
    private static ContactsDBHelper instance;
    private final Context context;
    private final DatabaseHelper dbHelper;
    private final Dao<ContactsGroups, Integer> daoGroups;
    private final Dao<ContactsInformation, Integer> daoContacts;

    private ContactsDBHelper(Context context) throws SQLException {
        this.context = context;
        Role role = ZjmApplication.getInstance().getRole();
        dbHelper = DatabaseHelper.getInstance(context, role.getUserId(), role.getUserType());
        daoGroups = dbHelper.getDao(ContactsGroups.class);
        daoContacts = dbHelper.getDao(ContactsInformation.class);
    }

    public static synchronized ContactsDBHelper getInstance(Context context) throws SQLException {
        if (instance == null) {
            instance = new ContactsDBHelper(context);
        }
        return instance;
    }

    /**
     * Cleared at logout, so the next getInstance opens the then-current role's database.
     */
    public static synchronized void setInstance() {
        instance = null;
    }

    /**
     * Replaces the stored address book with the fetched one.
     */
    public void insertContactsInfo(final ContactsBean bean) throws SQLException {
        TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                daoGroups.deleteBuilder().delete();
                daoContacts.deleteBuilder().delete();
                if (bean.getItems() == null) {
                    return null;
                }
                for (ContactsGroups group : bean.getItems()) {
                    daoGroups.create(group);
                    if (group.getContactsGroupsList() == null) {
                        continue;
                    }
                    for (ContactsInformation contact : group.getContactsGroupsList()) {
                        contact.setGroupIds(group.getId());
                        daoContacts.create(contact);
                    }
                }
                return null;
            }
        });
    }

    /**
     * The groups of a type (1 teachers, 2 parents, 20 class groups), each with its members.
     */
    public List<ContactsGroups> queryGroups(int type) throws SQLException {
        List<ContactsGroups> groups = daoGroups.queryForEq("type", type);
        for (ContactsGroups group : groups) {
            group.setContactsGroupsList(daoContacts.queryForEq("groupIds", new SelectArg(group.getId())));
        }
        return groups;
    }

    /**
     * Everyone of a type, once each.
     */
    public List<ContactsInformation> queryInfromationList(int type) throws SQLException {
        return distinct(daoContacts.queryForEq("type", type));
    }

    /**
     * The person with this user id, or null.
     */
    public ContactsInformation queryOneInfromation(String id) throws SQLException {
        List<ContactsInformation> list = daoContacts.queryForEq("id", new SelectArg(id));
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The group with this id, without its members, or null.
     */
    public ContactsGroups queryContactsGroupsById(String groupId) throws SQLException {
        List<ContactsGroups> list = daoGroups.queryForEq("id", new SelectArg(groupId));
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * All stored groups, without their members; null until the address book is fetched.
     */
    public List<ContactsGroups> queryAllGroups() throws SQLException {
        List<ContactsGroups> groups = daoGroups.queryForAll();
        return groups.isEmpty() ? null : groups;
    }

    /**
     * People whose name or phone contains the keys, once each.
     */
    public List<ContactsInformation> searchContactsByKeys(String keys) throws SQLException {
        Where<ContactsInformation, Integer> where = daoContacts.queryBuilder().where();
        where.or(where.like("name", new SelectArg("%" + keys + "%")),
                where.like("phone", new SelectArg("%" + keys + "%")));
        return distinct(where.query());
    }

    /**
     * Class groups whose name contains the keys.
     */
    public List<ContactsGroups> searchGroupByKeys(String keys) throws SQLException {
        Where<ContactsGroups, Integer> where = daoGroups.queryBuilder().where();
        where.like("name", new SelectArg("%" + keys + "%")).and().eq("type", 20);
        return where.query();
    }

    /**
     * Sets a sent message's state and its server id, as SendGroupMsgDao.updateMsgStatus does.
     */
    public void updateMsgStatus(String msgId, String newMsgId, int isSending, long dt) throws SQLException {
        SendGroupMsgDao.getInstance(context).updateMsgStatus(msgId, newMsgId, isSending, dt);
    }

    private static List<ContactsInformation> distinct(List<ContactsInformation> contacts) {
        Map<String, ContactsInformation> people = new LinkedHashMap<>();
        for (ContactsInformation contact : contacts) {
            String key = contact.getType() + "_" + contact.getId();
            if (!people.containsKey(key)) {
                people.put(key, contact);
            }
        }
        return new ArrayList<>(people.values());
    }
}
