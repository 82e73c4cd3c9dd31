/*
 * Shows the photos of one album group as a grid of square cells and lets the user open or delete
 * them. The constructor fixes one cell side from the screen width. getView inflates a cell or
 * reuses one through ItemHolder, loads the thumbnail with Picasso and rebinds three listeners. A
 * long press shows or hides the cell's delete button, and confirming the delete sends a message to
 * the shared handler. Tapping the image copies every item in the group into Image objects and
 * opens ImagePagerActivity at the tapped index.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.AlumbBean;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.utils.ScreenUtils;
import cn.torsalio.kindergarten.widget.ConfirmDialog;
import cn.torsalio.kindergarten.widget.MyImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AlumbGridAdapter extends BaseAdapter {
	private List<AlumbBean> items ;
	private int groupPosition;
	protected LayoutInflater inflater;
	/**
	 * Each cell's measure listener overwrites this with the latest size its image reports, so it
	 * holds the last measurement of any cell.
	 */
	private Point imageSizes = new Point(0,0);
	private Handler handler;

	private final int itemSize;

	private Context context;

	public AlumbGridAdapter(Context context, int groupPosition, Handler handler, List<AlumbBean> mItems) {
		items = mItems;
		this.groupPosition=groupPosition;
		this.handler=handler;
		this.context=context;
		this.inflater = LayoutInflater.from(this.context);
		// Three cells share the screen width minus a 20dp margin; for example, a 1080px screen
		// where 20dp converts to 60px gives (1080 - 60) / 3 = 340px per side.
		itemSize = (ScreenUtils.getScreenWidth(this.context)-ScreenUtils.dip2px(this.context,20.0F))/3;
	}

	public int getCount() {
		// A null list counts as empty, so the grid never asks getView for a row and items.get is
		// not reached.
		return items!=null?items.size():0;
	}

	public Object getItem(int pos) {
		return items!=null?items.get(pos):null;
	}

	public long getItemId(int pos) {
		return pos;
	}
	
	public static class ItemHolder{
		public MyImageView image;
		public ImageView deleteButton;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Final copies let the listeners created below keep the position and bean of this binding.
		final int i=pos;
		final AlumbBean item= items.get(pos);
		ItemHolder holder ;
		// Only a new cell gets the holder, the measure listener and the square layout params; a
		// recycled cell already carries all three through its tag.
		if (convertView == null) {
			holder=new ItemHolder();
			convertView= inflater.inflate(R.layout.item_alumb_child,null);
			holder.image = (MyImageView) convertView.findViewById(R.id.image);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					imageSizes.set(width, height);
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
			holder.image.setLayoutParams(params);
			convertView.setTag(holder);
		}else{
			holder=(ItemHolder) convertView.getTag();
		}
		holder.image.setTag(item.getThumb());
		final ItemHolder itemHolder=holder;
		// Listeners are set again on every call because a recycled cell would otherwise still act
		// on the item it showed before.
		holder.image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(itemHolder.deleteButton.getVisibility()==View.GONE){
					itemHolder.deleteButton.setVisibility(View.VISIBLE);
				}else{
					itemHolder.deleteButton.setVisibility(View.GONE);
				}
				return true;
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel and OK both hide the delete button again, so the cell returns to its
				// normal state either way.
				final ConfirmDialog confirmDialog = ConfirmDialog.create(context).build();
				confirmDialog.show("确定要删除吗?", new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void cancelListener() {
						itemHolder.deleteButton.setVisibility(View.GONE);
						confirmDialog.dismiss();
					}

					@Override
					public void okListener() {
						confirmDialog.dismiss();
						itemHolder.deleteButton.setVisibility(View.GONE);
						// The message carries what 1, the group index in arg1 and the photo's
						// thumb id in arg2, which the handler's owner uses to tell which photo to
						// delete.
						Message msg=handler.obtainMessage();
						msg.what=1;
						msg.arg1=groupPosition;
						msg.arg2= item.getThumbId();
						handler.sendMessage(msg);

					}
				});
			}
		});

		final String url= item.getThumb();
		// The thumbnail is scaled to the cell size and center-cropped; the default picture shows
		// while it loads and also on failure.
		Picasso.with(context)
				.load(url)
				.resize(itemSize, itemSize)
				.placeholder(R.mipmap.default_pic)
				.error(R.mipmap.default_pic)
				.centerCrop()
				.into(holder.image);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Every photo in the group is copied, not just the tapped one, so the pager can
				// swipe through the whole group.
				ArrayList<Image> images = new ArrayList<Image>();
				for (AlumbBean bean:items){
					Image image=new Image();
					image.setThumb(bean.getThumb());
					image.setOriginal(bean.getOriginal());
					image.setDesc(bean.getDesc());
					image.setThumbId(bean.getThumbId());
					images.add(image);
				}
				// The context is cast to Activity to start the pager for a result with request
				// code 100, so the adapter needs an Activity context.
				Intent intent = new Intent(context, ImagePagerActivity.class);
				Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("imageUrls",images);
				bundle.putInt("imageIndex",i);
				intent.putExtras(bundle);
				((Activity)context).startActivityForResult(intent,100);
			}

		});
		return convertView;
	}

}
