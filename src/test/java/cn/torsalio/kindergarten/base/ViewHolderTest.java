/*
 * Checks which Picasso requests a list row's ViewHolder builds for its pictures, without loading
 * any. Before each test, a Picasso whose request transformer records every request replaces
 * Picasso's shared instance, and afterwards the shared instance is cleared. The test inflates a
 * row, lays it out, makes three loads into one icon and inspects the recorded requests.
 */
package cn.torsalio.kindergarten.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A row's pictures, as the holder asks Picasso for them. */
@RunWith(RobolectricTestRunner.class)
public class ViewHolderTest {
    private final List<Request> requests = new ArrayList<>();

    @Before
    public void recordPicassoRequests() throws Exception {
        setPicasso(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(request -> {
                    requests.add(request);
                    return request;
                }).build());
    }

    @After
    public void forgetPicasso() throws Exception {
        setPicasso(null);
    }

    /**
     * Writes Picasso's private static singleton field by reflection; null lets Picasso build a
     * fresh default instance for whoever asks next.
     */
    private static void setPicasso(Picasso picasso) throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
    }

    @Test
    public void centreCroppedPicturesFitTheirViewAndCircleOnesAreRound() {
        Context context = RuntimeEnvironment.getApplication();
        ViewHolder holder = ViewHolder.obtain(context, null, new FrameLayout(context), R.layout.item_receivers, 0);
        View row = holder.getRootView();
        // An exact 200 by 200 layout gives the icon a nonzero size before any load, so a request
        // fitted to the view can take its target size at once and be recorded with it.
        row.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 200, 200);
        ImageView icon = holder.findView(R.id.iv_receiver_icon);
        // The file does not exist; only the requests are checked, not whether a picture arrives.
        String url = "file:///no/such/picture.png";

        holder.loadImageIntoViewDefault(icon, url, R.drawable.notice_icon, R.drawable.notice_icon);
        holder.loadCircleImage(R.id.iv_receiver_icon, url, R.drawable.notice_icon, R.drawable.notice_icon);
        holder.loadCircleImageResized(R.id.iv_receiver_icon, url, 30, 30, R.drawable.notice_icon, R.drawable.notice_icon);

        assertEquals(3, requests.size());
        for (Request request : requests) {
            assertTrue(request.centerCrop && request.targetWidth > 0);
        }
        // The default load is sized to the icon's laid-out width.
        assertEquals(icon.getWidth(), requests.get(0).targetWidth);
        assertTrue(requests.get(1).transformations.get(0) instanceof CircleTransform);
        assertTrue(requests.get(2).transformations.get(0) instanceof CircleTransform);
    }
}
