package cn.torsalio.kindergarten.ui.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.LoginBean;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.utils.AppPrefs;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class UiaScratchTest {
    static void login(String user) throws Exception {
        Backend.start();
        String s = new OkHttpClient().newCall(new Request.Builder().url(Backend.BASE_URL + "/account/100101")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"cmd\":100101,\"username\":\"" + user + "\",\"password\":\"123456\"}")).build()).execute().body().string();
        LoginBean bean = JSON.parseObject(s, LoginBean.class);
        AppPrefs.getInstance().setSession(bean.getSession());
        for (Role r : bean.getItems()) if (r.getIsDefault() == 1) ZjmApplication.getInstance().setRole(r);
    }

    static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sync() throws Exception {
        login("13800000001");
        GroupContactsActivity a = Robolectric.buildActivity(GroupContactsActivity.class).setup().get();
        waitFor(() -> "更新通讯录成功".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        ExpandableListView lv = a.findViewById(R.id.contacts_expandaList_view);
        System.out.println("GROUPS " + (lv.getExpandableListAdapter() == null ? -1 : lv.getExpandableListAdapter().getGroupCount()));
    }
}
