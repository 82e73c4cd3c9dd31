/*
 * Lets the user pick up to nine local JPEG or PNG images from the media store and returns their
 * file paths. onCreate shows a loading dialog and starts a CursorLoader. The loader's callback
 * turns rows that point at existing files into Photo items, sorts them newest first and refreshes
 * the 4-column grid. selectedPaths holds the selection, seeded from the albumSelectedPicture
 * extra. Thumbnail taps add to or remove from it, the preview screen can replace it, and the
 * title-bar text returns it under the same key with RESULT_OK.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListActivity;
import cn.torsalio.kindergarten.bean.Photo;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.ImageLoader;
import cn.torsalio.kindergarten.utils.ScreenUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.LayoutManagerBase;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.MyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickImageActivity extends BaseListActivity<Photo> implements
        View.OnClickListener {
    private static final int LOADER_ID = 0;
    /**
     * Request code for the preview screen. onActivityResult reads only results that carry it.
     */
    private static final int REQUEST_PREVIEW = 200;
    /**
     * Thumbnail size in pixels, a quarter of the screen width to match the 4 columns. For example,
     * a width of 1080 gives 270.
     */
    private int thumbSize;
    private Button previewButton;
    /**
     * Counts selected pictures for the nine-picture check. It is kept in step with selectedPaths
     * on taps and after a preview result.
     */
    private int selectedCount;
    private ArrayList<String> selectedPaths;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                // The selection and bindPhotos use these columns by index: 0 path, 1 display name,
                // 2 date added, 3 MIME type, 4 size.
                private final String[] projection = new String[]{MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.MIME_TYPE,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media._ID
                };


                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // The two ? placeholders take image/jpeg and then image/png, in order. Rows
                    // come back by date added, newest first, but bindPhotos re-sorts them by file
                    // modification time.
                    return new CursorLoader(PickImageActivity.this,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            projection[4] + ">0 AND " + projection[3] + "=? OR " + projection[3] + "=? ",
                            new String[]{"image/jpeg", "image/png"},
                            projection[2] + " DESC"
                    );
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    bindPhotos(loader, data);
                }

                // Rejects rows whose path is empty or whose file no longer exists on disk.
                private boolean isValidPath(String path) {
                    return !TextUtils.isEmpty(path) && new File(path).exists();
                }

                public void bindPhotos(Loader<Cursor> loader, Cursor data) {
                    // A null or empty cursor returns here, after closeDialog and before
                    // notifyDataSetChanged.
                    if (data == null || data.getCount() <= 0) {
                        closeDialog();
                        return;
                    }
                    List<Photo> photos = new ArrayList<>();
                    String imagePath = "";
                    String imageName = "";
                    data.moveToFirst();
                    do {
                        imagePath = data.getString(data.getColumnIndexOrThrow(projection[0]));
                        imageName = data.getString(data.getColumnIndexOrThrow(projection[1]));
                        // continue inside a do-while jumps to the moveToNext test, so a skipped
                        // row still moves the cursor on, and the loop ends after the last row.
                        if (!isValidPath(imagePath) || TextUtils.isEmpty(imageName)) continue;
                        File file = new File(imagePath);
                        Photo photo = new Photo();
                        photo.setImagePath(imagePath);
                        // The file's modified time, not DATE_ADDED, drives the sort below.
                        photo.setLastLongTime(file.lastModified());
                        photos.add(photo);

                    } while (data.moveToNext());
                    // A later delivery (e.g. after the media store changes) replaces the photos.
                    dataList.clear();
                    dataList.addAll(photos);
                    // newest first
                    Collections.sort(dataList, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return comparePhotos((Photo) lhs, (Photo) rhs);
                        }

                        public int comparePhotos(Photo lhs, Photo rhs) {
                            // With lhs 100 and rhs 200 the difference is negative, so this returns
                            // 1 and lhs sorts after rhs. Equal times return 0.
                            return lhs.getLastLongTime() - rhs.getLastLongTime() < 0 ? 1 : lhs.getLastLongTime() == rhs.getLastLongTime() ? 0 : -1;
                        }
                    });
                    closeDialog();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {

                }


            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selectedPaths must exist before getIntentData adds the incoming paths to it. The dialog
        // opens before loadImages, and bindPhotos closes it whether or not any photo is found.
        selectedPaths = new ArrayList<>();
        dataList = new ArrayList<Photo>();
        showDialog(getString(R.string.load_ing));
        setContentView(R.layout.activity_pick_image);
        thumbSize = ScreenUtils.getScreenWidth(mContext) / 4;
        loadImages();
    }

    @Override
    protected void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("albumSelectedPicture")) {
            // selectedCount starts at the number of incoming paths, so pictures chosen earlier
            // count toward the limit.
            selectedPaths.addAll(bundle.getStringArrayList("albumSelectedPicture"));
            selectedCount = selectedPaths.size();
        }
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        previewButton = (Button) findView(R.id.preview_image);
    }


    @Override
    protected void initComponent() {
        super.initComponent();
        pullRecycler.setRefreshEnabled(false);
        pullRecycler.enableLoadMore(false);
        tv_right_text.setVisibility(View.VISIBLE);
        tv_right_text.setText(String.format(getResources().getString(R.string.select_pic_count), selectedCount));
        title.setText("选择照片");
        previewButton.setText(String.format(getResources().getString(R.string.preview_pic), selectedCount));
    }

    @Override
    protected void initListener() {
        previewButton.setOnClickListener(this);
        tv_right_text.setOnClickListener(this);
    }

    @Override
    public void loadData(int action) {

    }


    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.recyclerView_pickimage);
    }

    @Override
    protected LayoutManagerBase createLayoutManager() {
        return new MyGridLayoutManager(mContext,4);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(v);
    }

    private void loadImages() {
        // restartLoader with LOADER_ID replaces any earlier loader under that id and runs the
        // query again.
        getSupportLoaderManager().restartLoader(LOADER_ID, null, loaderCallbacks);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_image:
                // Preview opens only when something is selected. It starts at index 0 and comes
                // back through onActivityResult with REQUEST_PREVIEW.
                if (selectedPaths.size() > 0) {
                    AppHelper.openImagePagerForResult(this, REQUEST_PREVIEW,
                            selectedPaths, 0, 100);
                }
                break;
            case R.id.tv_right_text:
                // Returns the current selection under the same key it arrived with.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("albumSelectedPicture",
                        selectedPaths);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_PREVIEW) {
            // The preview result replaces the list object, so later taps edit the returned list.
            // The grid is redrawn so that its boxes match.
            selectedPaths = data.getStringArrayListExtra("albumSelectedPicture");
            selectedCount = selectedPaths.size();
            adapter.notifyDataSetChanged();
            tv_right_text.setText(String.format(getResources().getString(R.string.select_pic_count), selectedPaths.size()));
            previewButton.setText(String.format(getResources().getString(R.string.preview_pic), selectedPaths.size()));
        }
    }


    private class PhotoViewHolder extends RecycleViewHolder {
        private ImageView thumbView;
        private CheckBox checkBox;


        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_photo_thumb);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_markView);
        }

        @Override
        public void bind(final int position) {
            final Photo photo = dataList.get(position);
            final String imagePath = photo.getImagePath();
            ImageLoader.getInstance().setImage(imagePath, thumbSize, R.mipmap.default_pic, thumbView);
            // Holders are recycled, so the tag keeps the last tapped position, which may since have
            // been refused or taken off. The box is checked only when that position matches the one
            // being bound and its photo is still selected.
            if (checkBox.getTag() != null) {
                if (position == (int) checkBox.getTag() && selectedPaths.contains(imagePath)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setChecked(false);
            }
            // After this loop the box is checked exactly when selectedPaths holds the path,
            // whatever the tag branch above set.
            for (String photoPath : selectedPaths) {
                if (photoPath.equals(imagePath)) {
                    checkBox.setChecked(true);
                }
            }
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box's state decides add or remove. A refused tenth pick is checked and
                    // then unchecked at once, so the box ends unchecked and nothing is added, but
                    // the tag still takes this position.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        selectedCount--;
                        selectedPaths.remove(photo.getImagePath());
                    } else {
                        checkBox.setChecked(true);
                        checkBox.setTag(position);
                        // at most 9 pictures can be selected
                        if (selectedCount >= 9) {
                            checkBox.setChecked(false);
                            ToastUtils.showToastById(mContext, R.string.msg_amount_limit);
                        } else {
                            selectedCount++;
                            selectedPaths.add(photo.getImagePath());
                        }
                    }
                    // Both labels use selectedPaths.size(), the same number selectedCount tracks.
                    tv_right_text.setText(String.format(getResources().getString(R.string.select_pic_count), selectedPaths.size()));
                    previewButton.setText(String.format(getResources().getString(R.string.preview_pic), selectedPaths.size()));
                }
            });
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }


}
