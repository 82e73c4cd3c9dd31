/*
 * Pages through a list of pictures with one ImageDetailFragment per position and a position
 * indicator. The intent supplies either a list of path or URL strings, which may allow deleting
 * pages, or a list of Image parcels, which enables a menu to save the current picture or
 * un-collect it. Deleting or un-collecting removes the current entry, returns the remaining list
 * as the activity result and rebuilds the adapter. The activity finishes once nothing is left, and
 * it is the view of its own ImageDetailPresenter, whose success message triggers the removal.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.utils.ToastUtils;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseMvpActivity<AlumbView, ImageDetailPresenter> implements View.OnClickListener, AlumbView {
    public String from;
    private ArrayList<Image> images;
    private ArrayList<String> imageUrls;
    private ImagePagerAdapter adapter;
    private ViewPager viewPager;
    private int index;
    private TextView indicator;
    private TextView deleteButton;
    /**
     * Count at launch, used only for the first indicator text; later updates read
     * adapter.getCount.
     */
    private int total;
    private int fromPage;

    /**
     * A value of 1 shows the delete button; it is read from the intent only in string-list mode.
     */
    private int editMode;

    private String[] menuItems = new String[]{"保存到手机", "取消收藏"};

    /**
     * Set by the adapter's setPrimaryItem so the menu can save the page on screen.
     */
    ImageDetailFragment currentFragment; //当前Fragment

    @Override
    public ImageDetailPresenter createPresenter() {
        return new ImageDetailPresenter(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_pager);

        // A saved index replaces the one read from the intent.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("imageIndex");
        }

        // Relies on findWidgets and initComponent having set viewPager and its adapter before this
        // point.
        viewPager.setCurrentItem(index);
        hideToolBarTitle();
    }

    @Override
    protected void findWidgets() {
        viewPager = findView(R.id.viewPager);
        indicator = findView(R.id.indicator);
        ImageView more = findView(R.id.iv_more);
        deleteButton = findView(R.id.delete_image);
        // The more menu exists only for Image lists, which is why its click handler can index
        // images directly.
        if (images != null) {
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(this);
        }
    }

    @Override
    protected void initComponent() {
        if (editMode == 1) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }
        indicator.setText(String.format(getString(R.string.viewpager_indicator), index + 1, total));
        adapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                index = position;
                // Uses the adapter count rather than total, so the indicator stays right after
                // removals.
                indicator.setText(String.format(getString(R.string.viewpager_indicator), position + 1, adapter.getCount()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    protected void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // String lists win when both keys are present; with neither key, both lists stay null and
        // the adapter shows zero pages.
        if (bundle.containsKey("imageUrls_string")) {
            imageUrls = bundle.getStringArrayList("imageUrls_string");
            total = imageUrls.size();
            fromPage = bundle.getInt("fromPage");
            if (bundle.containsKey("iscan_edit_photo")) {
                editMode = bundle.getInt("iscan_edit_photo");
            }
        } else if (bundle.containsKey("imageUrls")) {
            images = bundle.getParcelableArrayList("imageUrls");
            total = images.size();
        }
        index = bundle.getInt("imageIndex");
        if (bundle.containsKey("from")) {
            from = bundle.getString("from");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_image:
                imageUrls.remove(index);
                // Clamps index into the shortened list: deleting index 2 of 3 leaves 2 items and
                // index 1, while emptying the list gives -1, which the next line lifts to 0.
                index = index > (imageUrls.size() - 1) ? (imageUrls.size() - 1) : index;
                index = index < 0 ? 0 : index;
                Intent result = new Intent();
                // The result carries the remaining paths after every deletion, so the caller sees
                // each one even if the user backs out later.
                result.putExtra("albumSelectedPicture", imageUrls);
                setResult(Activity.RESULT_OK, result);
                if (imageUrls.size() == 0) {
                    finish();
                } else {
                    // A new adapter makes the pager rebuild every page; FragmentStatePagerAdapter
                    // would otherwise keep the fragment of the removed position.
                    adapter = null;
                    adapter = new ImagePagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(index);
                    String text = getString(R.string.viewpager_indicator, index + 1, adapter.getCount());
                    indicator.setText(text);
                }
                break;
            case R.id.iv_more:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Image image = images.get(index);

                        if (which == 0) {
                            presenter.saveImage(currentFragment.getImageView());
                        } else if (which == 1) {
                            // Un-collects by thumb id with source type 2; a success comes back
                            // through showMessage, which removes this image.
                            presenter.collectPhoto(image.getThumbId(), image.getThumb(), 2);
                        }

                    }
                });
                builder.create().show();
                break;
            default:
                break;
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            int count = 0;
            if (images == null) {
                count = imageUrls != null ? imageUrls.size() : 0;
            } else {
                count = images != null ? images.size() : 0;
            }

            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // Image parcels get type 1 pages; strings get type 2 pages that carry fromPage.
            return images == null ? ImageDetailFragment.newInstance(2, imageUrls.get(position), fromPage) : ImageDetailFragment.newInstance(1, images.get(position));
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            currentFragment = (ImageDetailFragment) object;

            super.setPrimaryItem(container, position, object);
        }

    }

    /**
     * Same removal as delete, but on the Image list; called from this activity's showMessage and
     * from the fragment's collect result.
     */
    public void removeCurrentImage() {
        images.remove(index);
        index = index > (images.size() - 1) ? (images.size() - 1) : index;
        index = index < 0 ? 0 : index;
        Intent result = new Intent();
        result.putExtra("albumSelectedPicture", images);
        setResult(Activity.RESULT_OK, result);
        if (images.size() == 0) {
            finish();
        } else {
            adapter = null;
            adapter = new ImagePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);

            viewPager.setCurrentItem(index);
            String text = getString(R.string.viewpager_indicator, index + 1, adapter.getCount());
            indicator.setText(text);
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(mContext, message);
        // Only the un-collect result comes here (save results are toasts), and it removes the current image.
        removeCurrentImage();
    }

    /**
     * Loading and errors from this activity's own presenter are not displayed.
     */
    @Override
    public void showLoading(String text) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String errorMsg) {

    }
}
