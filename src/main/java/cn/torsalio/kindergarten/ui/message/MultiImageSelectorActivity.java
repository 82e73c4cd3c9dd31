/*
 * Reads its options from the Intent extras, loads every picture path from the media store into
 * allImages and into per-folder lists, and shows them in a grid whose taps add paths to resultList
 * or remove them. resultList is the only record of the selection: the adapter is marked again from
 * it whenever the grid changes folder, and it is the list returned in the result Intent. The
 * category button shows or hides the folder list, and a folder tap switches the grid between all
 * pictures and that one folder.
 */
package cn.torsalio.kindergarten.ui.message;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks pictures from the device's media store, all of them or one folder at a time. The paths
 * picked come back under "select_result".
 */
public class MultiImageSelectorActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * Defaults to 9 when the extra is absent; only the multi mode checks it.
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /**
     * Paths to start with marked; they are read only in the multi mode, so a single-mode pick
     * starts empty.
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    /** One tap returns the picture; in the multi mode taps mark pictures and "done" returns them. */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private int maxCount;
    private int mode;
    /**
     * The picked paths in tap order; this same list is put into the result Intent.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private List<Image> allImages = new ArrayList<>();
    private List<Folder> folders = new ArrayList<>();
    private ImageGridAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private ListView folderList;
    private Button categoryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (mode == MODE_MULTI && defaults != null) {
            resultList.addAll(defaults);
        }

        GridView grid = (GridView) findViewById(R.id.grid);
        imageAdapter = new ImageGridAdapter(this, intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true), 3);
        imageAdapter.setShowCheckmark(mode == MODE_MULTI);
        grid.setAdapter(imageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a cell for which the adapter gives no image is ignored here.
                Image image = imageAdapter.getImage(position);
                if (image != null) {
                    selectImage(image);
                }
            }
        });

        folderList = (ListView) findViewById(R.id.folder_list);
        folderAdapter = new FolderAdapter(this);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderAdapter.setSelected(position);
                // A null folder stands for the all-pictures entry, so the grid shows allImages and
                // the button shows the "all" label.
                Folder folder = folderAdapter.getFolder(position);
                showImages(folder == null ? allImages : folder.images);
                categoryButton.setText(folder == null ? getString(R.string.folder_all) : folder.name);
                folderList.setVisibility(View.GONE);
            }
        });
        categoryButton = (Button) findViewById(R.id.category_btn);
        categoryButton.setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);

        // Runs synchronously in onCreate, and it must come first: folders has to be complete
        // before setFolders, and allImages before the first showImages.
        loadImages();
        folderAdapter.setFolders(folders);
        showImages(allImages);
    }

    /** Reads every picture of the media store, newest first, and groups them by folder. */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, giving an empty grid and an empty folder list.
        if (cursor == null) {
            return;
        }
        Map<String, Folder> byPath = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File file = new File(path);
                // Rows whose file is gone from storage are skipped, so the grid can show fewer
                // pictures than the store lists.
                if (!file.exists()) {
                    continue;
                }
                Image image = new Image();
                image.setFilePath(path);
                allImages.add(image);
                File dir = file.getParentFile();
                // Folders are keyed by the parent's absolute path, so two folders with the same
                // name in different places stay apart. Because rows arrive newest first, the
                // LinkedHashMap keeps folders in order of their newest picture.
                Folder folder = byPath.get(dir.getAbsolutePath());
                if (folder == null) {
                    folder = new Folder();
                    folder.name = dir.getName();
                    folder.path = dir.getAbsolutePath();
                    // The first picture met in a folder, which is its newest, becomes the cover.
                    folder.cover = image;
                    folder.images = new ArrayList<>();
                    byPath.put(folder.path, folder);
                }
                folder.images.add(image);
            }
        } finally {
            cursor.close();
        }
        folders.addAll(byPath.values());
    }

    private void showImages(List<Image> images) {
        // The adapter gets its own list, not allImages or a folder's list.
        imageAdapter.setImages(new ArrayList<>(images));
        // Marks the cells again from resultList, so picks made in one folder still show in
        // another.
        imageAdapter.selectByPaths(resultList);
    }

    private void selectImage(Image image) {
        String path = image.getFilePath();
        // Single mode: the tap replaces any selection and returns at once.
        if (mode == MODE_SINGLE) {
            resultList.clear();
            resultList.add(path);
            finishWithResult();
        } else if (resultList.contains(path)) {
            resultList.remove(path);
            imageAdapter.toggleSelection(image);
        } else if (resultList.size() < maxCount) {
            resultList.add(path);
            imageAdapter.toggleSelection(image);
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The paths come back in the order they were picked, with any default paths first.
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.category_btn) {
            folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.commit && !resultList.isEmpty()) {
            finishWithResult();
        }
    }
}
