/*
 * Feeds a grid of image paths, each drawn as a thumbnail one fifth of the screen wide. One add
 * cell follows the images while fewer than nine paths are held. Callers change the content through
 * setPaths, addPaths and clearPaths, and each of these refreshes the grid. getPaths returns the
 * same list the adapter draws.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.utils.ImageLoader;
import cn.torsalio.kindergarten.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送图片展示的GridView适配器
 * Adapter for the image picker grid in the publish screen: selected images plus a trailing add
 * cell.
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    /**
     * The list the grid draws. setPaths keeps the caller's own list, so addPaths and clearPaths
     * then change that list.
     */
    private List<String> paths;
    /**
     * Thumbnail size passed to ImageLoader: one fifth of the screen width as ScreenUtils reports
     * it.
     */
    private int thumbSize;

    public ImageGridAdapter(Activity activity, int layoutId) {
        this.context = activity;
        this.layoutId = layoutId;
        paths = new ArrayList<>();
        thumbSize = ScreenUtils.getScreenWidth(activity) / 5;
    }

    @Override
    public int getCount() {
        // One extra cell for the add button appears below nine paths. 3 paths give 4 cells; 9
        // paths give 9 cells and no add cell.
        return paths.size() < 9 ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are identified only by their position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder = new ImageHolder();
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        holder.thumb = (ImageView) view.findViewById(R.id.iv_image_thumb);
        view.setTag(holder);

        // The last cell shows an image only when the grid is full, that is when the count equals
        // the number of paths. Otherwise it is the add icon: with 3 paths, position 3 shows
        // add_image_icon.
        if (position == getCount() - 1) {
            if (getCount() == paths.size()) {
                ImageLoader.getInstance().setImage(paths.get(position), thumbSize, R.mipmap.default_pic, holder.thumb);
            } else {
                holder.thumb.setImageResource(R.mipmap.add_image_icon);
            }
        } else {
            ImageLoader.getInstance().setImage(paths.get(position), thumbSize, R.mipmap.default_pic, holder.thumb);
        }
        return view;
    }


    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    public List<String> getPaths() {
        return paths;
    }

    /**
     * Appends to the current list, which after setPaths is the caller's own list.
     */
    public void addPaths(List<String> paths) {
        this.paths.addAll(paths);
        notifyDataSetChanged();

    }

    public void clearPaths() {
        paths.clear();
        notifyDataSetChanged();
    }

    class ImageHolder {
        ImageView thumb;
    }
}
