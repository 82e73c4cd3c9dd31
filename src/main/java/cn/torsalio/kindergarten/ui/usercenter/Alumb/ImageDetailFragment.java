/*
 * Shows one picture full screen with PhotoViewAttacher handling taps and offers save and collect
 * actions on long press. The arguments choose the source: type 1 carries an Image parcel and loads
 * its thumb URL. Any other type carries a string, which is loaded as a local file when fromPage is
 * 100 and as a URL otherwise. Save and collect requests go to ImageDetailPresenter, which reports
 * back through the AlumbView methods here, and a tap on the photo finishes the hosting activity.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpFragment;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.photoview.PhotoViewAttacher;
import cn.torsalio.kindergarten.utils.ToastUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 图片详情
 */

public class ImageDetailFragment extends BaseMvpFragment<AlumbView, ImageDetailPresenter> implements View.OnLongClickListener, AlumbView {
    private Image image;
    private String imageUrl;
    private ImageView imageView;
    private ProgressBar progressBar;

    private PhotoViewAttacher photoAttacher;
    private int type;

    /**
     * Never reassigned in this class, so every tap on the photo closes the activity.
     */
    private static boolean closeOnTap = true;

    /**
     * Each instance has its own array, so the label change made for type 1 in onCreate does not
     * reach other pages.
     */
    private String[] menuItems = new String[]{"保存到手机", "收藏到相册"};
    private int fromPage;


    public static ImageDetailFragment newInstance(int type, String imageUrl, int fromPage) {
        ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("imageUrl", imageUrl);
        args.putInt("fromPage", fromPage);
        f.setArguments(args);
        return f;
    }

    /**
     * The Image parcel is stored under the same imageUrl key the string variant uses, and onCreate
     * tells them apart by type; no fromPage is stored, so it stays 0 for these pages.
     */
    public static ImageDetailFragment newInstance(int type, Image image) {
        ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelable("imageUrl", image);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 swaps the second label to the un-collect text and reads the parcel; every other
        // type reads the URL string and fromPage.
        type = getArguments().getInt("type");
         if(type==1){
            menuItems[0] = "保存到手机";
            menuItems[1] = "取消收藏";
            image = getArguments().getParcelable("imageUrl");
        } else {
            imageUrl = getArguments().getString("imageUrl");
            fromPage = getArguments().getInt("fromPage");
        }
    }

    @Override
    public ImageDetailPresenter createPresenter() {
        return new ImageDetailPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_imagedetail, container, false);
        return rootView;
    }

    @Override
    protected void findWidgets() {
        progressBar = findView(R.id.pb_loading);
        imageView = findView(R.id.iv_image_thumb);

    }

    @Override
    protected void initComponent() {
        photoAttacher = new PhotoViewAttacher(imageView);
        photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (closeOnTap)
                    activity.finish();
            }
        });

        // Shown before the load and hidden in each branch's success callback.
        progressBar.setVisibility(View.VISIBLE);
        if (image != null) {
            Picasso.with(context)
                    .load(image.getThumb())
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            photoAttacher.update();
                            progressBar.setVisibility(View.GONE);
                            // The long-press menu is attached only after the picture has loaded,
                            // so saveImage has a drawable to read.
                            photoAttacher.setOnLongClickListener(ImageDetailFragment.this);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.showToastById(context, R.string.load_picture_failed);
                        }
                    });

        } else if (fromPage == 100) {
            // fromPage 100 means imageUrl is a path on the device; this branch never registers the
            // long-press listener, so local files get no menu.
            Picasso.with(context)
                    .load(new File(imageUrl))
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            photoAttacher.update();
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            ToastUtils.showToastById(context, R.string.load_picture_failed);
                        }
                    });

        } else {
            // Remaining string pages load imageUrl over the network and, like type 1, get the
            // long-press menu after a successful load.
            Picasso.with(context)
                    .load(imageUrl)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            photoAttacher.update();
                            progressBar.setVisibility(View.GONE);
                            photoAttacher.setOnLongClickListener(ImageDetailFragment.this);
                        }

                        @Override
                        public void onError() {
                            ToastUtils.showToastById(context, R.string.load_picture_failed);
                        }
                    });
        }
    }


    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Item 0 saves the drawable on screen; for item 1, type 2 pages send id 0 with
                // source type 1, and all other types send the image's thumb id with source type 2.
                if (which == 0) {
                    presenter.saveImage(imageView);
                } else if (which == 1) {
                    if (type == 2) {
                        presenter.collectPhoto(0, imageUrl, 1);
                    } else {
                        presenter.collectPhoto(image.getThumbId(), imageUrl, 2);
                    }

                }
            }
        });
        builder.create().show();
        // Returning false reports the long click as not consumed.
        return false;
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(context, message);
        // For type 1 hosted in ImagePagerActivity, the un-collect result also removes the current image
        // from the pager.
        if (type == 1 && context instanceof ImagePagerActivity) {
            ((ImagePagerActivity) context).removeCurrentImage();
        }
    }

    @Override
    public void showLoading(String text) {
        showDialog(context, text);
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void showError(String errorMsg) {
        ToastUtils.showToast(context, errorMsg);
    }

    /**
     * Read by ImagePagerActivity through currentFragment to save whichever page is on screen.
     */
    public ImageView getImageView() {
        return imageView;
    }

}
