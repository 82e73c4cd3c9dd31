package cn.torsalio.kindergarten.ui.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ZjmApplication.class)
public class ChatScratchTest {
    @Test
    public void smoke() throws Exception {
        Role role = new Role();
        role.setUserId(101); role.setUserType(1); role.setUserName("李老师"); role.setAreaAbb("sz"); role.setAccountId(1);
        ZjmApplication.getInstance().setRole(role);
        ContactsInformation c = new ContactsInformation();
        c.setId(201); c.setType(2); c.setName("王芳"); c.setJid("user/2/201");
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatActivity.class);
        i.putExtra("personContacts", c);
        i.putExtra("isGroup", false);
        ActivityController<ChatActivity> ctl = Robolectric.buildActivity(ChatActivity.class, i).setup();
        ChatActivity a = ctl.get();
        ((EditText) a.findViewById(R.id.et_sendmessage)).setText("hello [微笑]");
        a.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        XListView lv = a.findViewById(R.id.pullRecycler);
        System.out.println("count " + lv.getAdapter().getCount());
        a.findViewById(R.id.btn_more).performClick();
        System.out.println("more " + a.findViewById(R.id.more).getVisibility() + " btns " + a.findViewById(R.id.ll_btn_container).getVisibility());
        a.findViewById(R.id.btn_picture).performClick();
        System.out.println("next " + shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.iv_emoticons_normal).performClick();
        System.out.println("face " + a.findViewById(R.id.ll_face_container).getVisibility());
        ctl.pause().stop().destroy();
    }
}
