/*
 * Row holder that inflates a layout once, tags the root view with itself, and caches child views
 * by id so later binds skip findViewById. obtain builds a new holder for a null convertView or
 * pulls the existing one back from the tag, so each recycled row keeps one holder and its cache.
 * All the setter, listener and Picasso image helpers look up their target through findView.
 */
package cn.torsalio.kindergarten.base;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;

import com.squareup.picasso.Picasso;

public class ViewHolder {
	private final SparseArray<View> viewCache = new SparseArray<View>();
	private View rootView;
	private Context context;
	private int position; // optional per list item view holder

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.context = context;
		// Inflating with attachToRoot false applies the parent's layout params but leaves adding
		// the view to the list itself.
		rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		this.position = position;
		// obtain reads this tag back when the list hands the root view over again as convertView.
		rootView.setTag(this);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutId, position);
		} else {
			// Requires every convertView to come from this class, since the tag is cast to
			// ViewHolder and then used.
			holder = (ViewHolder) convertView.getTag();
			holder.setPosition(position);
		}
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		// A missing id stores null, and SparseArray.get returns null for it too, so that lookup
		// repeats on every call.
		View v = viewCache.get(viewId);
		if (v == null) {
			v = rootView.findViewById(viewId);
			viewCache.put(viewId, v);
		}
		// The cast is unchecked: asking for the wrong view type throws ClassCastException at the
		// caller's assignment.
		return (T) v;
	}

	public View getRootView() {
		return rootView;
	}

	public void setText(int viewId, String text) {
		TextView tv = findView(viewId);
		tv.setText(text);
	}

	@SuppressWarnings("deprecation")
	public void setHtml(int viewId, String html) {
		TextView tv = findView(viewId);
		tv.setText(Html.fromHtml(html));
	}

	public void strikeThrough(int viewId) {
		TextView tv = findView(viewId);
		// setFlags replaces the paint's flags with this single flag rather than adding it to the
		// ones already set.
		tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	public void addChildView(int viewId, View child) {
		LinearLayout layout = findView(viewId);
		layout.addView(child);
	}

	public void removeAllChildren(int viewId) {
		LinearLayout layout = findView(viewId);
        layout.removeAllViews();
	}

	public void setImageResource(int viewId, int imageResourceId) {
		ImageView imv = findView(viewId);
		imv.setImageResource(imageResourceId);
	}

	public void setVisibleOrHidden(int viewId, boolean b) {
		View v = findView(viewId);
		if (b) {
			v.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the view's space in the layout, while setVisibleOrGone below uses
			// GONE, which frees it.
			v.setVisibility(View.INVISIBLE);
		}
	}

	public void setVisibleOrGone(int viewId, boolean b) {
		View v = findView(viewId);
		if (b) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	public void loadImage(int imageViewId, String url, Integer placeholderId,
						  Integer errorResId) {
		ImageView imv = findView(imageViewId);
		// placeholderId and errorResId unbox to int here, so neither may be null. The placeholder
		// shows while loading and the error image shows on failure.
		Picasso.with(context).load(url).placeholder(placeholderId)
				.error(errorResId).into(imv);
	}

    public void loadImageResized(int imageViewId, String url, int width, int height,
                                 Integer placeholderId, Integer errorResId) {
        ImageView imv = findView(imageViewId);
        // resize sets the decoded size to width by height, and centerCrop scales the image to fill
        // that box, cutting off the overflow.
        Picasso.with(context).load(url)
                .resize(width, height)
                .placeholder(placeholderId)
                .error(errorResId)
                .centerCrop()
                .into(imv);
    }

	public void loadImageIntoView(ImageView imv, String url, int width, int height,
                                  Integer placeholderId, Integer errorResId) {
		Picasso.with(context).load(url)
				.resize(width, height)
				.placeholder(placeholderId)
				.error(errorResId)
				.centerCrop()
				.into(imv);
	}

	public void loadImageIntoViewDefault(ImageView imv, String url,
								  Integer placeholderId, Integer errorResId) {
		// fit waits until the view is measured and sizes the image to it, so no width or height is
		// passed.
		Picasso.with(context).load(url)
				.placeholder(placeholderId)
				.error(errorResId).fit().centerCrop().into(imv);
	}


	public void loadCircleImage(int imageViewId, String url,
                                  Integer placeholderId, Integer errorResId) {
        ImageView imv = findView(imageViewId);
        // Adds CircleTransform to the request, while fit and centerCrop size the result to the
        // view.
        Picasso.with(context).load(url).placeholder(placeholderId)
                .error(errorResId).transform(new CircleTransform()).fit().centerCrop().into(imv);
    }

    public void loadCircleImageResized(int imageViewId, String url, int width, int height,
                                 Integer placeholderId, Integer errorResId) {
        ImageView imv = findView(imageViewId);
        Picasso.with(context).load(url)
                .resize(width, height)
                .placeholder(placeholderId)
                .error(errorResId)
                .transform(new CircleTransform())
                .centerCrop()
                .into(imv);
    }

    public void setClickListenerWithExtra(int resView, int pos, int extra,
                                          View.OnClickListener listener) {
		View v = findView(resView);
		v.setOnClickListener(listener);
	}

	public void setClickListener(int resView, View.OnClickListener listener) {
		View v = findView(resView);
		v.setOnClickListener(listener);
	}

}
