/*
 * Feeds each numeric code to AppHelper's attendance and temperature label setters. For each code
 * it checks the label text, the text colour and that some background was set. Codes past the known
 * range must set no text and no background. Each text and colour array is indexed by code, so
 * entry order is the mapping under test.
 */
package cn.torsalio.kindergarten.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.torsalio.kindergarten.R;

/** The status labels of the attendance and health records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppHelperTest {

    /**
     * The expected colour is resolved through the same Context, so the check holds whatever values
     * the colour resources carry; the background is only checked for presence, not for which
     * drawable.
     */
    private void check(Context context, TextView view, String text, int color) {
        assertEquals(text, view.getText().toString());
        assertEquals(context.getResources().getColor(color), view.getCurrentTextColor());
        assertNotNull(view.getBackground());
    }

    @Test
    public void attendanceCodesStartWithNormalAtZero() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        String[] texts = {"正常", "迟到", "早退", "未打卡", "请假", "旷课", "异常"};
        int[] colors = {R.color.green, R.color.late, R.color.app_theme_color, R.color.not_time,
                R.color.bright_blue, R.color.red, R.color.nonormal};
        // Adding an attendance code means adding one entry to both arrays at the same index, or
        // the pairs shift.
        for (int type = 0; type < texts.length; type++) {
            AppHelper.setAttendanceStatus(context, type, view);
            check(context, view, texts[type], colors[type]);
        }
    }

    @Test
    public void temperatureCodesMarkZeroAsAbnormal() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        // The temperature table is ordered differently: code 0 is 异常 (abnormal) and 1 is 正常
        // (normal), so the two setters do not share one code table.
        String[] texts = {"异常", "正常", "低烧", "中度发烧", "高烧"};
        int[] colors = {R.color.nonormal, R.color.green, R.color.late, R.color.middle_fever, R.color.not_time};
        for (int type = 0; type < texts.length; type++) {
            AppHelper.setTemperatureStatus(context, type, view);
            check(context, view, texts[type], colors[type]);
        }
    }

    @Test
    public void unknownCodesLeaveAnEmptyLabel() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        // 7 is one past the last attendance code (6), and 5 is one past the last temperature code
        // (4). The view starts fresh, so these checks show only that an unknown code adds no text
        // or background.
        AppHelper.setAttendanceStatus(context, 7, view);
        assertEquals("", view.getText().toString());
        assertNull(view.getBackground());
        AppHelper.setTemperatureStatus(context, 5, view);
        assertEquals("", view.getText().toString());
        assertNull(view.getBackground());
    }
}
