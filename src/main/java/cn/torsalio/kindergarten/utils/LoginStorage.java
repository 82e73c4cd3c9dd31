/*
 * Persists the logged-in user's LoginBean with Java serialization in user.txt, inside a directory
 * named after the package under the app's files directory. It also reads the bean back and picks
 * the default role from it.
 */
package cn.torsalio.kindergarten.utils;

import android.content.Context;

import cn.torsalio.kindergarten.bean.LoginBean;
import cn.torsalio.kindergarten.bean.Role;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 登录用户信息存取
 */
public class LoginStorage {

    /**
     * Overwrites any earlier user.txt; LoginBean and everything it references must be
     * Serializable, or writeObject throws.
     */
    public static void saveLoginBean(Context mContext, LoginBean bean) throws FileNotFoundException, IOException {
        File storePath = new File(mContext.getFilesDir().getAbsolutePath(), mContext.getPackageName());
        if (!storePath.exists()) {
            storePath.mkdirs();
        }
        File userFile = new File(storePath, "user.txt");
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(userFile));
        oos.writeObject(bean);
        oos.close();
    }

    public static LoginBean loadLoginBean(Context mContext) throws Exception, IOException {
        File storePath = new File(mContext.getFilesDir().getAbsolutePath(), mContext.getPackageName());
        // Only a missing directory yields null; if the directory exists but user.txt does not,
        // FileInputStream throws FileNotFoundException to the caller.
        if (!storePath.exists()) {
            return null;
        }
        FileInputStream fis = new FileInputStream(new File(storePath, "user.txt"));
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            return (LoginBean) ois.readObject();
        } finally {
            fis.close();
        }
    }

    public static Role getDefaultRole(Context mContext) throws Exception {
        LoginBean bean = loadLoginBean(mContext);
        // Returns the first role whose isDefault is 1, and null when nothing is stored or no role
        // is marked as default.
        if (bean != null && bean.getItems().size() >= 1) {
            for (Role role : bean.getItems()) {
                if (role.getIsDefault() == 1) {
                    return role;
                }
            }
        }
        return null;
    }
}
