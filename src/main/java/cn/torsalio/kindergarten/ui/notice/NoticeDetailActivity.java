/*
 * Shows one notice passed in as a parcel: its title or sender, date, text and an optional grid of
 * images. The noticeType extra decides the layout: 1 is a received notice and 2 is a sent one,
 * matching the tab types that NoticeItemsFragment passes on. Tapping an image opens the pager at
 * that image, over all the original image URLs. Tapping the send-to row of a sent notice opens
 * MsgReceiversActivity for its receivers.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.base.ItemListAdapter;
import cn.torsalio.kindergarten.base.ViewHolder;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.NoticeBean;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情
 */
public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private TextView countView;
    private LinearLayout sendToLayout;
    private MyGridView imageGrid;

    private NoticeBean notice;
    private int noticeType;
    /**
     * Original image URLs in the same order as the grid, so a tapped grid position indexes
     * straight into this list.
     */
    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = new ArrayList<>();
        setContentView(R.layout.activity_notice_detail);
    }

    @Override
    protected void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Without the noticeBean key both fields keep their defaults: notice stays null and
            // noticeType stays 0.
            if (bundle.containsKey("noticeBean")) {
                notice = bundle.getParcelable("noticeBean");
                noticeType = bundle.getInt("noticeType");
            }
        }
    }

    @Override
    protected void findWidgets() {
        titleView = (TextView) findView(R.id.tv_notice_title);
        timeView = (TextView) findView(R.id.tv_notice_time);
        contentView = (TextView) findView(R.id.tv_notice_content);
        countView = (TextView) findView(R.id.tv_receiver_count);
        sendToLayout = (LinearLayout) findView(R.id.rl_send_to);
        imageGrid = (MyGridView) findView(R.id.myGridView_notice_image);
    }

    @Override
    protected void initComponent() {

        sendToLayout.setOnClickListener(this);
        title.setText(getString(R.string.detail));

        // An empty image list hides the grid entirely.
        List<Image> imageList = notice.getImages();
        if (imageList.size() > 0) {

            imageGrid.setVisibility(View.VISIBLE);
            for (Image image : imageList) {
                imageUrls.add(image.getOriginal());
            }

            final ItemListAdapter<Image> imageAdapter = new ItemListAdapter<Image>(mContext, R.layout.item_homeland_image) {
                @Override
                public void bindView(ViewHolder holder, Image img, int position) {
                    // Grid cells load the original image and use the default picture both as
                    // placeholder and on error.
                    holder.loadImage(R.id.iv_homeland_image, img.getOriginal(), R.mipmap.default_pic, R.mipmap.default_pic);
                }
            };
            imageAdapter.setItems(imageList);
            imageGrid.setAdapter(imageAdapter);

            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppHelper.openImagePager(NoticeDetailActivity.this, position, imageUrls);
                }
            });
        } else {
            imageGrid.setVisibility(View.GONE);
        }
        // Received notices show the sender as the title and move the date into the count row,
        // dropping its drawables. Sent notices show the title, the time row and the receiver
        // count. Any other type keeps the layout defaults.
        if (noticeType == 1) {
            timeView.setVisibility(View.GONE);
            titleView.setText(String.format(getString(R.string.from_name), notice.getSender()));
            countView.setText(DateUtils.formatDate(notice.getDt(), DateUtils.FULL_DATE_FORMAT));
            countView.setCompoundDrawables(null, null, null, null);
        } else if (noticeType == 2) {
            titleView.setText(notice.getTitle());
            timeView.setVisibility(View.VISIBLE);
            countView.setText(String.format(getString(R.string.receiver_count), notice.getReceiverCount()));
        }

        // The time is set for every type, but it stays hidden for received notices.
        timeView.setText(DateUtils.formatDate(notice.getDt(), DateUtils.FULL_DATE_FORMAT));
        // Empty or null content hides the content row.
        if (!TextUtils.isEmpty(notice.getContent())) {
            contentView.setText(notice.getContent());
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // 已发通知，查看消息回执
        if (noticeType == 2) {
            // These keys match the ones read in MsgReceiversActivity.getIntentData.
            Bundle bundle = new Bundle();
            bundle.putString("noticeId", notice.getNoticeId());
            bundle.putInt("receivers_count", notice.getReceiverCount());
            ActivityUtils.startActivityWithBundle(NoticeDetailActivity.this, MsgReceiversActivity.class, bundle);
        }
    }
}
