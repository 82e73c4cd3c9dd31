/*
 * Builds a bare Robolectric activity and calls ActivityUtils.sendSms from it. It then reads back
 * the intent Robolectric captured and checks that the number sits in an sms: URI and the message
 * text in the sms_body extra.
 */
package cn.torsalio.kindergarten.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The other apps' screens that the app opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityUtilsTest {

    @Test
    public void theMessagingScreenOpensWithTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.sendSms(activity, "13800000002", "明天见");
        // Robolectric records started intents instead of launching them, so this is exactly what
        // sendSms asked to open.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:13800000002", sms.getDataString());
        assertEquals("明天见", sms.getStringExtra("sms_body"));
    }
}
