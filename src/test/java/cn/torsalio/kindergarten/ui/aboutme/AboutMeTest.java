/*
 * Drives the "about me" screen as the parent account: log in, switch the main screen to tab 2, tap
 * the about row, then check the rows against the backend's store. One test follows a comment row
 * into the post's detail screen, sends a reply and checks that it was stored under the post's
 * comments. The other puts an extra post with empty text and one like into the store and
 * refreshes. It then checks that the new top row shows empty text. Each test begins with
 * AppHost.start(), so no login or service from an earlier test carries over.
 */
package cn.torsalio.kindergarten.ui.aboutme;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.homelandcircle.HomelandCircleDetailActivity;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Backend;

/** About me: others' likes and comments on my posts, and the post they lead to. */
@RunWith(RobolectricTestRunner.class)
public class AboutMeTest {

    @Test
    public void aCommentOnMyPostOpensThePostWhereICommentToo() {
        Backend backend = AppHost.start();
        AboutMeActivity about = openAboutMe();
        RecyclerView list = ((PullRecycler) about.findViewById(R.id.pullRecycler)).recyclerView;
        // Rows are bound only after the reply reaches the main thread, so
        // findViewHolderForAdapterPosition stays null until waitFor has idled the looper enough
        // times.
        AppHost.waitFor("the teacher's comment", () -> list.findViewHolderForAdapterPosition(0) != null);
        TextView comment = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_title);
        assertEquals("孩子们真可爱", comment.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        HomelandCircleDetailActivity detail = AppHost.next(HomelandCircleDetailActivity.class);
        RecyclerView comments = ((PullRecycler) detail.findViewById(R.id.pullRecycler_comment)).recyclerView;
        // The list holds one row before the comments, so the existing comment is expected at
        // adapter position 1.
        AppHost.waitFor("the post's comments", () -> comments.findViewHolderForAdapterPosition(1) != null);
        assertEquals("孩子们真可爱", ((TextView) comments.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_homelandcircle_content)).getText().toString());
        ((EditText) detail.findViewById(R.id.et_comment)).setText("谢谢");
        detail.findViewById(R.id.btn_detail_send_comment).performClick();
        // The wait below reads size() from this same array object, so it relies on the backend
        // appending the new comment in place.
        JSONArray stored = backend.store.find("feeds", "id", 2).getJSONArray("comments");
        // Two stored comments (the existing one plus the reply) and three adapter items (the
        // leading row plus two comments) mean the send reached both the server and the list.
        AppHost.waitFor("my comment", () -> stored.size() == 2 && comments.getAdapter().getItemCount() == 3);
        // Index 1 is the new reply, and it must carry the logged-in parent's user name.
        assertEquals("王芳", stored.getJSONObject(1).getString("userName"));
    }

    @Test
    public void aLikeOnAPostWithNoTextShowsNoTextInARecycledRow() {
        Backend backend = AppHost.start();
        AboutMeActivity about = openAboutMe();
        PullRecycler pull = (PullRecycler) about.findViewById(R.id.pullRecycler);
        // The first page must be bound before the store changes, so that the count read below is
        // the count without the injected post.
        AppHost.waitFor("the teacher's comment", () -> pull.recyclerView.findViewHolderForAdapterPosition(0) != null);

        // another parent likes my post that has neither text nor picture; a refresh puts it on top
        JSONObject bare = (JSONObject) backend.store.find("feeds", "id", 2).clone();
        // putAll overwrites the copy's id, text and comments, giving a separate post with id 940
        // that otherwise matches post 2.
        bare.putAll(JSONObject.parseObject("{\"id\":940,\"content\":\"\",\"comments\":[]}"));
        // A fresh array, so the like added next lands only on the new post and not on post 2's
        // likes.
        bare.put("likes", new JSONArray());
        bare.getJSONArray("likes").add(JSONObject.parseObject("{\"userId\":202,\"userName\":\"张伟\",\"dt\":" + System.currentTimeMillis() + "}"));
        backend.store.list("feeds").add(bare);
        // The baseline is taken before refresh, so the wait below succeeds on exactly one added
        // row.
        int before = pull.recyclerView.getAdapter().getItemCount();
        pull.refresh();
        AppHost.waitFor("the like", () -> pull.recyclerView.getAdapter().getItemCount() == before + 1
                && pull.recyclerView.findViewHolderForAdapterPosition(0) != null);
        // An empty item_text proves that the row bound for this post replaced any text left from
        // the post previously shown in it.
        assertEquals("", ((TextView) pull.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_text)).getText().toString());
        // Takes the injected post back out of the store.
        backend.store.list("feeds").remove(bare);
    }

    /** Logs the parent in and opens "about me" from the messages tab. */
    private static AboutMeActivity openAboutMe() {
        MainActivity main = AppHost.login(AppHost.PARENT, AppHost.PASSWORD);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The about row exists only once the messages tab's content has been created, hence the
        // wait after switching tabs.
        AppHost.waitFor("the messages tab", () -> main.findViewById(R.id.rl_item_about) != null);
        main.findViewById(R.id.rl_item_about).performClick();
        return AppHost.next(AboutMeActivity.class);
    }
}
