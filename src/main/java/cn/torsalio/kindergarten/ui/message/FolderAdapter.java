/*
 * Backs a folder list for an image picker, with an extra row 0 that stands for all photos. Rows
 * 1..n map to folders.get(i - 1) through getFolder. Row 0 shows the total photo count and the
 * first folder's cover. The selected index controls which row shows its indicator. setFolders and
 * setSelected trigger a redraw, and covers are loaded with Picasso from local files at
 * folder_cover_size.
 */
package cn.torsalio.kindergarten.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null, because setFolders clears the list instead of storing null, so getCount and
     * countPhotos can size it directly.
     */
    private List<Folder> folders = new ArrayList<>();

    /**
     * A row index that counts the all-photos row, so 0 selects all photos.
     */
    int selected = 0;
    int coverSize;

    public FolderAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverSize = this.context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);

    }

    public void setFolders(List<Folder> folders) {
        // Null or empty input clears the list currently held; it is not replaced.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The +1 is for the all-photos row, so 3 folders give 4 rows.
        return folders.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    // position 0 is the "all photos" entry
    public Folder getFolder(int i) {
        // Shifts past the all-photos row; for example, getFolder(2) returns folders.get(1), and
        // row 0 returns null.
        return i == 0 ? null : folders.get(i - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycles rows; the ViewHolder constructor stores itself as the view's tag, which the
        // else branch reads back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_folder, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null) {
            if (position==0){
                holder.name.setText(R.string.folder_all);
                holder.path.setText("/sdcard");
                // Text is the summed count followed by the photo_unit string, e.g. "12" plus the
                // unit.
                holder.size.setText(String.format("%d%s",countPhotos(),context.getResources().getString(R.string.photo_unit)));
                // The all-photos cover is the first folder's cover; it uses error rather than
                // placeholder for the fallback image.
                if (folders.size()>0){
                    Folder f = folders.get(0);
                    if (f!=null){
                        Picasso.with(context)
                                .load(new File(f.cover.getFilePath()))
                                .error(R.mipmap.default_pic)
                                .resizeDimen(R.dimen.folder_cover_size,R.dimen.folder_cover_size)
                                .centerCrop()
                                .into(holder.cover);
                    }else{
                        holder.cover.setImageResource(R.mipmap.default_pic);
                    }
                }

            }else{
                holder.bind(getFolder(position));
            }
            // INVISIBLE rather than GONE keeps each row's layout the same whether or not it is
            // selected.
            if (selected==position){
                holder.indicator.setVisibility(View.VISIBLE);
            }else{
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private int countPhotos() {
        int photosCount = 0;
        if (folders!=null && folders.size()>0){
            for (Folder f:folders) {
                // Sums every folder's image list, so folders with 5 and 7 images give 12.
                photosCount +=f.images.size();
            }
        }
        return photosCount;
    }

    /**
     * Caches a row's child views so that getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {

        ImageView cover;
        TextView name;
        TextView path;
        TextView size;
        ImageView indicator;

        ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            path = (TextView) view.findViewById(R.id.path);
            size = (TextView) view.findViewById(R.id.size);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            view.setTag(this);
        }

        void bind(Folder folder) {
            if (folder!=null){
                name.setText(folder.name);
                path.setText(folder.path);
                // Without an image list, "*" stands in place of the count, ahead of the unit.
                if (folder.images!=null){
                    size.setText(String.format("%d%s",folder.images.size(),context.getResources().getString(R.string.photo_unit)));
                }else{
                    size.setText("*"+context.getResources().getString(R.string.photo_unit));
                }

                // Without a cover, the default picture is set directly and no load is started.
                if (folder.cover!=null){
                    Picasso.with(context)
                            .load(new File(folder.cover.getFilePath()))
                            .placeholder(R.mipmap.default_pic)
                            .resizeDimen(R.dimen.folder_cover_size,R.dimen.folder_cover_size)
                            .centerCrop()
                            .into(cover);
                }else{
                    cover.setImageResource(R.mipmap.default_pic);
                }
            }
        }
    }

    public void setSelected(int position) {
        // Redraws only when the selection actually changes.
        if (selected != position) {
            this.selected = position;
            notifyDataSetChanged();
        }
    }

    public int getSelected() {
        return selected;
    }
}
