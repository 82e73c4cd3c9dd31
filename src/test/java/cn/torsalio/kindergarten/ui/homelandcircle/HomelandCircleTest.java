/*
 * Drives the home tab's feed in HomePageFragment after a parent or a teacher logs in, by changing
 * the backend's feed records and tapping rows. home waits until the fragment's data list is filled
 * and the first post's row is bound. row maps an adapter position to its bound view, with the
 * header at 0 and the post at dataList index i at i + 1, and post reads a feed record from the
 * store by id. Tests check both the fragment's dataList and the store, often add their own posts
 * dated now, and in some cases put the store back at the end.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.HomelandCircleBean;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.ImagePagerActivity;
import cn.torsalio.kindergarten.utils.DialogUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** The home tab's homeland-circle feed: list, like, comment, delete, images and publishing. */
@RunWith(RobolectricTestRunner.class)
public class HomelandCircleTest {

    static HomePageFragment home(MainActivity main) {
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().findFragmentByTag("HomePageFragment");
        // Row 1 being bound means the first post is laid out, so callers can tap its views
        // straight away.
        AppHost.waitFor("the feed", () -> home.dataList != null && !home.dataList.isEmpty() && row(home, 1) != null);
        return home;
    }

    /** The row view at an adapter position (0 is the header). */
    static View row(HomePageFragment home, int position) {
        RecyclerView.ViewHolder holder = list(home).recyclerView.findViewHolderForAdapterPosition(position);
        // Positions the RecyclerView has not laid out give no holder and so return null, which is
        // why callers wait or scroll first.
        return holder == null ? null : holder.itemView;
    }

    static PullRecycler list(HomePageFragment home) {
        return (PullRecycler) home.getView().findViewById(R.id.homeland_pullRecycler);
    }

    static JSONObject post(Backend backend, int id) {
        // Returns null when no feed has that id, which is what the delete test waits for.
        return backend.store.find("feeds", "id", id);
    }

    @Test
    public void feedShowsTheChildAndTheClassPosts() {
        Backend backend = AppHost.start();
        HomePageFragment home = home(AppHost.login(AppHost.PARENT, AppHost.PASSWORD));
        View header = row(home, 0);
        assertEquals("王小明", ((TextView) header.findViewById(R.id.tv_childname)).getText().toString());
        // The parent's header shows the child's name and a grid of four tools.
        assertEquals(4, ((GridView) header.findViewById(R.id.gv_tools)).getCount());
        ArrayList<Integer> ids = new ArrayList<>();
        for (HomelandCircleBean b : home.dataList) {
            ids.add(b.getId());
        }
        assertTrue(ids.containsAll(Arrays.asList(1, 2)));
        HomelandCircleBean first = home.dataList.get(0);
        // The feed is ordered newest first by dt.
        assertTrue(first.getDt() >= home.dataList.get(1).getDt());
        // a post by another parent of the class comes in with a refresh, at the top
        JSONObject other = (JSONObject) post(backend, 2).clone();
        other.put("id", 900);
        other.put("userId", 202);
        other.put("dt", System.currentTimeMillis());
        backend.store.list("feeds").add(other);
        list(home).refresh();
        AppHost.waitFor("the refreshed feed", () -> home.dataList.get(0).getId() == 900);
    }

    @Test
    public void likeCommentAndDeleteReachTheBackend() {
        Backend backend = AppHost.start();
        // A copy of post 2 under id 901 with empty likes and comments, dated now so that it comes
        // first once the parent logs in.
        JSONObject mine = (JSONObject) post(backend, 2).clone();
        mine.put("id", 901);
        mine.put("dt", System.currentTimeMillis());
        mine.put("likes", new JSONArray());
        mine.put("comments", new JSONArray());
        backend.store.list("feeds").add(mine);
        HomePageFragment home = home(AppHost.login(AppHost.PARENT, AppHost.PASSWORD));
        assertEquals(901, home.dataList.get(0).getId());
        View row = row(home, 1);

        row.findViewById(R.id.ib_like).performClick();
        // The like sets isLike on the fragment's item and records user 201 in the post's likes.
        AppHost.waitFor("the like", () -> home.dataList.get(0).getIsLike() == 1);
        assertEquals(201, mine.getJSONArray("likes").getJSONObject(0).getIntValue("userId"));
        // row(home, 1) is looked up again instead of reusing row, since the holder at that
        // position may be rebound after the update; its count reads 1.
        assertEquals("1", ((TextView) row(home, 1).findViewById(R.id.tv_like_homelandcircle)).getText().toString());

        // The comment link opens the fragment's comment box, and sending stores one comment on the
        // post.
        row(home, 1).findViewById(R.id.tv_comment_homelandcircle).performClick();
        ((EditText) home.getView().findViewById(R.id.et_comment)).setText("真棒");
        home.getView().findViewById(R.id.btn_send_comment).performClick();
        AppHost.waitFor("the comment", () -> mine.getJSONArray("comments").size() == 1);
        assertEquals("%E7%9C%9F%E6%A3%92", mine.getJSONArray("comments").getJSONObject(0).getString("content"));
        // The row then shows the commenter's name followed by the text.
        AppHost.waitFor("the comment line", () -> ((TextView) row(home, 1).findViewById(R.id.tv_comment)).getText().toString().equals("王芳：真棒"));

        row(home, 1).findViewById(R.id.tv_delete_homelandcircle).performClick();
        // Deleting asks for confirmation; pressing the positive button removes the post from the
        // store, after which it is no longer first in the list.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the delete", () -> post(backend, 901) == null);
        assertTrue(home.dataList.isEmpty() || home.dataList.get(0).getId() != 901);
    }

    @Test
    public void aLikeTheServerRefusesShowsItsMessageAndNoSpinner() {
        Backend backend = AppHost.start();
        HomePageFragment home = home(AppHost.login(AppHost.PARENT, AppHost.PASSWORD));
        JSONObject top = post(backend, home.dataList.get(0).getId());
        // The top post is taken out of the store so that the like names a post the backend no
        // longer has; it is put back afterwards.
        backend.store.list("feeds").remove(top);
        row(home, 1).findViewById(R.id.ib_like).performClick();
        // The server's refusal message appears as a toast, and no loading dialog is left open.
        AppHost.waitFor("the refusal", () -> "该内容不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DialogUtils.isShowing());
        backend.store.list("feeds").add(top);
    }

    @Test
    public void enterCommentsOnTheChosenPostAndAnUnlikeOfANamelessLikeGoesThrough() {
        Backend backend = AppHost.start();
        JSONObject[] posts = new JSONObject[2];
        for (int i = 0; i < 2; i++) {
            posts[i] = (JSONObject) post(backend, 2).clone();
            // Each copy is by user 202 with empty likes and comments, and gets its own id and a dt
            // of about now.
            posts[i].putAll(JSONObject.parseObject("{\"userId\":202,\"likes\":[],\"comments\":[]}"));
            posts[i].put("id", 930 + i);
            posts[i].put("dt", System.currentTimeMillis() - i);
            backend.store.list("feeds").add(posts[i]);
        }
        // the parent's own like has no name, so the row lists none
        posts[0].getJSONArray("likes").add(JSONObject.parseObject("{\"userId\":201,\"userName\":\"\"}"));
        HomePageFragment home = home(AppHost.login(AppHost.PARENT, AppHost.PASSWORD));
        // the header scrolls away and the post below the first one comes into view
        list(home).recyclerView.scrollBy(0, row(home, 0).getHeight());
        // Scrolling by the header's height brings a second post row into view, and the wait makes
        // sure it is bound.
        AppHost.waitFor("the second post", () -> row(home, 2) != null);
        // The comment goes to the post at row 1 and is sent with the Enter key instead of the
        // button; only posts[0] gains a comment, and posts[1] gets none.
        row(home, 1).findViewById(R.id.tv_comment_homelandcircle).performClick();
        EditText box = (EditText) home.getView().findViewById(R.id.et_comment);
        box.setText("真棒");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // the app's own reply toast comes first, so that the unlike's toast below is the latest
        AppHost.waitFor("the comment", () -> posts[0].getJSONArray("comments").size() == 1
                && home.getString(R.string.comment_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, posts[1].getJSONArray("comments").size());

        // The like button on that row, whose post already holds the parent's nameless like, sends
        // an unlike, which empties the likes list.
        row(home, 1).findViewById(R.id.ib_like).performClick();
        AppHost.waitFor("the unlike", () -> home.getString(R.string.unlike_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, posts[0].getJSONArray("likes").size());
        // Both added posts are taken out of the store again.
        backend.store.list("feeds").removeAll(Arrays.asList(posts));
    }

    @Test
    public void aPictureOpensThePagerWithItsUrl() {
        AppHost.start();
        HomePageFragment home = home(AppHost.login(AppHost.PARENT, AppHost.PASSWORD));
        int position = 0;
        for (int i = 0; i < home.dataList.size(); i++) {
            // Finds post 1 and adds 1 for the header; if post 1 were absent, position would stay
            // 0, which is the header row.
            if (home.dataList.get(i).getId() == 1) {
                position = i + 1;
            }
        }
        // A final copy is needed because the lambda cannot capture the reassigned position.
        int at = position;
        list(home).recyclerView.scrollToPosition(at);
        AppHost.waitFor("the post with a picture", () -> row(home, at) != null);
        // Tapping the single image opens ImagePagerActivity with that post's image URL as its only
        // entry.
        row(home, at).findViewById(R.id.iv_one).performClick();
        Intent pager = AppHost.nextIntent();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(Arrays.asList(Backend.BASE_URL + "/files/seed/student.png"), pager.getStringArrayListExtra("imageUrls_string"));
    }

    @Test
    public void teacherPublishesPicturesToAClassAndASecondSendAfterAFailureSendsBoth() throws Exception {
        Backend backend = AppHost.start();
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        HomePageFragment home = home(main);
        // The teacher's title button opens the menu, whose send button opens the publish screen.
        main.findViewById(R.id.homepage_common_right).performClick();
        TeacherHomelandActivity menu = AppHost.next(TeacherHomelandActivity.class);
        menu.findViewById(R.id.ib_send_homeland).performClick();
        SendHomelandCircleActivity send = AppHost.next(SendHomelandCircleActivity.class);

        // two pictures from the album
        ((GridView) send.findViewById(R.id.gridview_addImage)).performItemClick(null, 0, 0);
        // Tapping the first grid cell opens a popup whose album button starts a picker for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        Intent picker = shadowOf(send).getNextStartedActivityForResult().intent;
        ArrayList<String> pictures = new ArrayList<>();
        // Two copies of the same seed image, saved under different names in the cache dir, are
        // returned as the picked album paths.
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(send.getCacheDir(), name);
            Files.copy(new File("stubs/server/files/seed/student.png").toPath(), f.toPath());
            pictures.add(f.getPath());
        }
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("albumSelectedPicture", pictures));
        ((EditText) send.findViewById(R.id.et_content)).setText("运动会");

        // the class list from the class screen; the first send names a class that is not the teacher's
        send.findViewById(R.id.rl_send_to).performClick();
        Intent classes = shadowOf(send).getNextStartedActivityForResult().intent;
        // The class screen's result is delivered by hand, with class names and ids in two parallel
        // lists.
        shadowOf(send).receiveResult(classes, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selected_class", new ArrayList<>(Arrays.asList("向日葵班", "别的班")))
                .putStringArrayListExtra("selected_classId", new ArrayList<>(Arrays.asList("1", "9"))));
        int before = backend.store.list("feeds").size();
        send.tv_right_text.performClick();
        // The send button becomes clickable again once the refused request ends, and no feed has
        // been added.
        AppHost.waitFor("the refusal", () -> send.tv_right_text.isClickable());
        assertEquals(before, backend.store.list("feeds").size());

        send.findViewById(R.id.rl_send_to).performClick();
        // This time SelectClassActivity actually runs, and checking all of its two classes and
        // confirming yields the result that is handed back under the same request.
        SelectClassActivity select = AppHost.launch(shadowOf(send).getNextStartedActivityForResult().intent);
        AppHost.waitFor("the classes", () -> ((PullRecycler) select.findViewById(R.id.pullRecycler_select_class))
                .recyclerView.getAdapter().getItemCount() == 2);
        select.findViewById(R.id.ll_check_all).performClick();
        select.tv_right_text.performClick();
        shadowOf(send).receiveResult(classes, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The second send publishes one post that holds both pictures as two different stored
        // originals, for class ids 1 and 2 from check-all.
        send.tv_right_text.performClick();
        AppHost.waitFor("the post", () -> send.isFinishing());
        JSONObject post = backend.store.list("feeds").getJSONObject(backend.store.list("feeds").size() - 1);
        assertEquals(2, post.getJSONArray("images").size());
        assertFalse(post.getJSONArray("images").getJSONObject(0).getString("original")
                .equals(post.getJSONArray("images").getJSONObject(1).getString("original")));
        assertEquals(Arrays.asList("1", "2"), post.getJSONArray("classIds"));

        // the teacher's feed refreshes and shows it at the top
        AppHost.waitFor("the new post on top", () -> home.dataList.get(0).getId() == post.getIntValue("id"));
    }
}
