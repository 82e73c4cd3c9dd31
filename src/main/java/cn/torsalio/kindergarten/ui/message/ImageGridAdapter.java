/*
 * Backs a grid of image thumbnails for picking pictures, with an optional camera cell at position
 * 0. Callers supply the images through setImages and mark picks with toggleSelection or
 * selectByPaths. Both feed the shared selectedImages list, which each image cell reads when it is
 * bound to draw its checkmark and mask. While the camera cell is shown, every position shifts by
 * one. getCount, getItemViewType and getImage all apply that same offset, so they must change
 * together.
 */
package cn.torsalio.kindergarten.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.utils.ImageLoader;
import cn.torsalio.kindergarten.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    @Override
    public Object getItem(int i) {
        return getImage(i);
    }

    /**
     * Values returned by getItemViewType; each must stay below getViewTypeCount, which is 2.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;
    private LayoutInflater inflater;                    // 视图容器
    private boolean showCamera = true;                  // 是否显示拍摄图片
    private boolean showCheckmark = true;               // 是否显示选择指示器
    private List<Image> images = new ArrayList<Image>();           // 当前显示的图片列表
    private List<Image> selectedImages = new ArrayList<Image>();   // 已选择图片
    private int imageSize;                              // 每张图片的宽、高度

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param showCamera 是否显示拍摄图片
     * @param columnNum 每行图片数量
     */
    public ImageGridAdapter(Context context, boolean showCamera, int columnNum){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        // Thumbnail edge in pixels is the screen width split evenly by column count, e.g. 1080 / 3
        // = 360 with integer division; columnNum must be nonzero or this throws
        // ArithmeticException.
        imageSize = ScreenUtils.getScreenWidth(context) / columnNum;

    }

    /**
     * 显示选择指示器
     */
    public void setShowCheckmark(boolean b){
        showCheckmark = b;
    }

    /**
     * 显示拍摄图片
     */
    public void setShowCamera(boolean b){
        // Skips the redraw when the value is unchanged; otherwise the count and every position
        // shift by one, so the grid must be redrawn.
        if(showCamera == b ) return;

        showCamera = b;
        notifyDataSetChanged();
    }

    public boolean isShowCamera(){
        return showCamera;
    }

    /**
     * 选择某个图片，改变选择状态
     */
    public void toggleSelection(Image image){
        // Membership is decided by the list's equals-based lookup, so toggling the same image a
        // second time removes it again.
        if(selectedImages.contains(image)){
            selectedImages.remove(image);
        }else{
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * 通过图片路径设置默认选择
     */
    public void selectByPaths(ArrayList<String> resultList){
        // Paths with no matching image in the current list are dropped without notice.
        for(String p : resultList){
            Image image = findImageByPath(p);
            if(image != null) selectedImages.add(image);
        }
        // Redraws only when something is selected, which includes selections made before this
        // call.
        if (selectedImages.size() > 0)
            notifyDataSetChanged();
    }

    /**
     * 通过图片路径查找图片对象
     */
    private Image findImageByPath(String path){
        if(images != null && images.size()>0){
            for (Image image : images) {
                // Compares paths ignoring case and returns the first match, or null once the loop
                // finds none.
                if(image.getFilePath().equalsIgnoreCase(path)){
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * 设置数据源
     */
    public void setImages(List<Image> images) {
        // Any earlier selection is dropped, since it referred to the previous list.
        selectedImages.clear();
        if(images!=null && images.size() > 0){
            // Keeps a reference to the caller's list rather than a copy, so later changes to that
            // list appear on the next redraw.
            this.images = images;
        }else{
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Two view types keep the grid from passing a camera view back for reuse at an image position,
     * and the reverse.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(showCamera && position == 0) return TYPE_CAMERA;
        return TYPE_IMAGE;
    }

    @Override
    public int getCount() {
        return showCamera ? images.size()+1 : images.size();
    }

    public Image getImage(int i) {
        // With the camera cell shown, position 0 yields null and position i maps to images[i-1];
        // e.g. with 3 images the count is 4 and position 2 returns images.get(1).
        return showCamera ? i == 0 ? null : images.get(i - 1) : images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // The camera cell is inflated fresh each time and is never bound.
        if (isShowCamera() && position == 0) {
            itemView = inflater.inflate(R.layout.list_item_camera, parent, false);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.list_item_image, parent, false);
                holder = new ViewHolder(itemView);
            } else {
                // Reused views carry their holder as a tag, set in the ViewHolder constructor;
                // because getItemViewType separates the two types, a recycled view here is always
                // an image cell.
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }

            if (holder != null) {
                Image image = getImage(position);
                holder.bind(image);
            }
        }
        return itemView;
    }

    class ViewHolder {
        ImageView imageView;
        ImageView checkmarkView;
        View maskView;

        ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.image);
            checkmarkView = (ImageView) view.findViewById(R.id.checkmark);
            maskView = view.findViewById(R.id.mask);

            view.setTag(this);
        }

        void bind(Image image) {
            // A null image, which is the camera slot, leaves the cell untouched.
            if (image != null) {

                if(showCheckmark){
                    checkmarkView.setVisibility(View.VISIBLE);
                    // Selected images show the check icon and the mask overlay, and unselected
                    // ones show the empty icon with the mask hidden, so a recycled cell never
                    // keeps a stale state.
                    if (selectedImages.contains(image)) {
                        checkmarkView.setImageResource(R.mipmap.check_right);
                        maskView.setVisibility(View.VISIBLE);
                    }else{
                        checkmarkView.setImageResource(R.mipmap.btn_unselected);
                        maskView.setVisibility(View.GONE);
                    }
                }else{
                    checkmarkView.setVisibility(View.GONE);
                }
                // Loads the file at the cell size computed in the constructor, with a default
                // picture as placeholder.
                ImageLoader.getInstance().setImage(image.getFilePath(), imageSize, R.mipmap.default_pic, imageView);
            }

        }
    }
}
