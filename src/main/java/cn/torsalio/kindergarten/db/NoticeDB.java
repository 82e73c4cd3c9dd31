package cn.torsalio.kindergarten.db;

import android.content.Context;

import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.NoticeBean;
import cn.torsalio.kindergarten.bean.Role;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The notice cache (table notice_bean) in the logged-in role's database, with each notice's pictures
 * as its items in the image table. Failures are printed and give 0, empty lists or no change.
 */
public class NoticeDB {
    private static NoticeDB instance;
    private Dao<NoticeBean, Integer> daoNotice;

    private NoticeDB(Context context) {
        Role role = ZjmApplication.getInstance().getRole();
        try {
            daoNotice = DatabaseHelper.getInstance(context, role.getUserId(), role.getUserType())
                    .getDao(NoticeBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static synchronized NoticeDB getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDB(context);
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
     * Stores a notice under a type (1 received, 2 sent) with its pictures, unless that notice is
     * already stored under the type. Returns the number of notices stored, 0 or 1.
     */
    public int insertNoticeBean(NoticeBean notice, int noticeType) {
        try {
            SelectArg noticeId = new SelectArg(notice.getNoticeId());
            if (daoNotice.queryBuilder().where().eq("noticeId", noticeId).and()
                    .eq("noticeType", noticeType).countOf() > 0) {
                return 0;
            }
            List<Image> images = notice.getImages();
            notice.setNoticeType(noticeType);
            notice.setHasImages(images != null && images.size() > 0 ? 1 : 0);
            daoNotice.create(notice);
            if (images != null) {
                daoNotice.assignEmptyForeignCollection(notice, "items");
                for (Image image : images) {
                    notice.getItems().add(image);
                }
            }
            return 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The stored notices of a type, newest first.
     */
    public List<NoticeBean> queryNotice(int noticeType) {
        try {
            return daoNotice.queryBuilder().orderBy("dt", false).where().eq("noticeType", noticeType).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The pictures of a stored notice.
     */
    public List<Image> imagesByNoticeId(String noticeId) {
        List<Image> images = new ArrayList<>();
        try {
            List<NoticeBean> notices = daoNotice.queryForEq("noticeId", new SelectArg(noticeId));
            if (notices.size() > 0 && notices.get(0).getItems() != null) {
                images.addAll(notices.get(0).getItems());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * The ids of the received notices not read yet.
     */
    public List<String> queryUnRead() {
        List<String> ids = new ArrayList<>();
        try {
            for (NoticeBean notice : daoNotice.queryBuilder().where().eq("noticeType", 1).and()
                    .eq("isRead", 0).query()) {
                ids.add(notice.getNoticeId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids;
    }

    public void updateIsRead(String noticeId) {
        try {
            UpdateBuilder<NoticeBean, Integer> update = daoNotice.updateBuilder();
            update.updateColumnValue("isRead", 1).where().eq("noticeId", new SelectArg(noticeId));
            update.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
