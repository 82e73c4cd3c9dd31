// STAND-IN for the third-party video player SDK's in/out video screen (see the class comment).
package com.obrivex.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obrivex.player.entity.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the third-party player's in/out video screen (the player SDK itself is not rebuilt).
 * It plays nothing: it shows which device, which direction ("入" in, "出" out) and which time
 * (epoch seconds) it was asked to play.
 */
public class SystemMainPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceId = getIntent().getStringExtra(Constants.INTENT_DEVICEID);
        String door = getIntent().getStringExtra(Constants.INTENT_ACTION);
        String time = getIntent().getStringExtra(Constants.INTENT_DATETIME);
        String shown = time;
        try {
            shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
        } catch (NumberFormatException e) {
            // an unreadable time is shown as given
        }
        TextView text = new TextView(this);
        text.setPadding(40, 40, 40, 40);
        text.setTextSize(18);
        text.setText(("入".equals(door) ? "入园视频" : "离园视频") + "\n设备：" + deviceId + "\n时间：" + shown + "\n视频暂不可用");
        setContentView(text);
    }
}
