/*
 * Stores Image and Audio rows keyed by a foreign_id string in the current role's database, through
 * the DatabaseHelper opened for that role's user id and type. getInstance must run first: it
 * builds the helper and caches both Daos in static fields shared by all callers. Each method
 * fetches its Dao again if it is null, works through ORMLite, and catches every exception,
 * returning null for queries and 0 for writes. Updates replace all rows for an id by a delete and
 * a create inside one transaction. setInstance drops the cached helper and Daos after a role
 * change.
 */
package cn.torsalio.kindergarten.db;

import android.content.Context;

import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Audio;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.Role;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import cn.torsalio.kindergarten.utils.LogUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class MediaDB {
    private static MediaDB instance = null;
    private static DatabaseHelper dbHelper;
    private static Dao<Image, Integer> daoImage;
    private static Dao<Audio, Integer> daoAudio;


    public static MediaDB getInstance(Context context) throws SQLException {

        // This check is not synchronized. With no role, dbHelper stays null and the next call
        // tries again; until then methods fail inside their catch blocks and return null or 0.
        if (instance == null || dbHelper == null) {
            // A new object is made even when only dbHelper was missing; the Daos are static, so
            // older instances see the same ones.
            instance = new MediaDB();
            Role role = ZjmApplication.getInstance().getRole();
            if (role != null) {
                dbHelper = DatabaseHelper.getInstance(context, role.getUserId(), role.getUserType());
                // These come from the helper's own Dao cache, keyed by simple class name.
                daoImage = dbHelper.getDao(Image.class);
                daoAudio = dbHelper.getDao(Audio.class);
            }
        }


        return instance;

    }

    /**
     * Clears the instance with its helper and Daos, so the next getInstance opens the then-current
     * role's database.
     */
    public static void setInstance() {
        instance = null;
        dbHelper = null;
        daoImage = null;
        daoAudio = null;
    }

    private MediaDB() {

    }

    public List<Image> queryImage(String id) {
        try {
            // After setInstance, dbHelper is null as well, so this call throws and the method
            // returns null through the catch below.
            if (daoImage == null) {
                daoImage = dbHelper.getDao(Image.class);
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("foreign_id", id);
            // Returns every Image whose foreign_id equals id; null means failure, while an empty
            // list means no match.
            return daoImage.queryForFieldValuesArgs(map);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Audio> queryAudio(String id) {
        try {
            if (daoAudio == null) {
                daoAudio = dbHelper.getDao(Audio.class);
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("foreign_id", id);
            // Same lookup as queryImage for Audio rows, with null again meaning failure.
            return daoAudio.queryForFieldValuesArgs(map);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public long insertAudio(Audio audio) {
        try {
            if (daoAudio == null) {
                daoAudio = dbHelper.getDao(Audio.class);
            }
            // create returns the number of rows inserted, 1 on success, so 0 from this method
            // means failure.
            return daoAudio.create(audio);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public long insertImage(Image image) {
        try {
            if (daoImage == null) {
                daoImage = dbHelper.getDao(Image.class);
            }
            // Adds one row without removing earlier ones for the same foreign_id; use updateImage
            // to replace them.
            return daoImage.create(image);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public long updateImage(final Image image) {
        try {
            if (daoImage == null) {
                daoImage = dbHelper.getDao(Image.class);
            }
            // Replaces rows by deleting, then creating, in one transaction: if create fails, the
            // old rows for this foreign_id are kept. The method returns 0 whatever the outcome.
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DeleteBuilder<Image, Integer> db = daoImage.deleteBuilder();
                    // The foreign id is turned into text, in line with how queryImage and
                    // deleteImage pass foreign_id.
                    db.where().eq("foreign_id", String.valueOf(image.getForeign_id()));
                    int deleteLen = db.delete();
                    QueryBuilder<Image, Integer> qb = daoImage.queryBuilder();
                    qb.where().eq("foreign_id", String.valueOf(image.getForeign_id()));
                    // Logs the deleted count and the rows still matching, read inside the same
                    // transaction, after the delete just removed them.
                    LogUtils.log("MediaDB", deleteLen + "  " + qb.query());
                    LogUtils.log("MediaDB", "" + daoImage.create(image));
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public long updateAudio(final Audio audio) {
        try {
            if (daoAudio == null) {
                daoAudio = dbHelper.getDao(Audio.class);
            }
            // Same delete-then-create replacement in one transaction as updateImage, also always
            // returning 0.
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DeleteBuilder<Audio, Integer> db = daoAudio.deleteBuilder();
                    db.where().eq("foreign_id", String.valueOf(audio.getForeign_id()));
                    int deleteLen = db.delete();
                    QueryBuilder<Audio, Integer> qb = daoAudio.queryBuilder();
                    qb.where().eq("foreign_id", String.valueOf(audio.getForeign_id()));
                    // As in updateImage, the query runs after the delete within the transaction,
                    // so it lists what is left for that id.
                    LogUtils.log("MediaDB", deleteLen + "  " + qb.query());
                    LogUtils.log("MediaDB", "" + daoAudio.create(audio));
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Same single create as insertImage, giving 1 on success and 0 on failure.
     */
    public long createImage(Image image) {
        try {
            if (daoImage == null) {
                daoImage = dbHelper.getDao(Image.class);
            }
            return daoImage.create(image);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same single create as insertAudio, giving 1 on success and 0 on failure.
     */
    public long createAudio(Audio audio) {
        try {
            if (daoAudio == null) {
                daoAudio = dbHelper.getDao(Audio.class);
            }
            return daoAudio.create(audio);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void deleteAudio(String foreignId) {
        try {
            if (daoAudio == null) {
                daoAudio = dbHelper.getDao(Audio.class);
            }
            DeleteBuilder<Audio, Integer> db = daoAudio.deleteBuilder();
            // String.valueOf turns a null foreignId into the text "null", so a null argument
            // targets rows whose foreign_id is that text.
            db.where().eq("foreign_id", String.valueOf(foreignId));
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every Image for the id in one statement, outside any transaction; failures are only
     * printed and nothing is returned.
     */
    public void deleteImage(String foreignId) {
        try {
            if (daoImage == null) {
                daoImage = dbHelper.getDao(Image.class);
            }
            DeleteBuilder<Image, Integer> db = daoImage.deleteBuilder();
            db.where().eq("foreign_id", String.valueOf(foreignId));
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
