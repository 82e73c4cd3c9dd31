/*
 * Feeds a list view with one row per group member, showing the member's name and either the avatar
 * thumbnail or a default avatar. The member list is fixed at construction and must not be null,
 * since getCount reads its size directly.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.GroupUser;
import cn.torsalio.kindergarten.widget.CircleImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
	private Context context;
	private List<GroupUser> members;
	private LayoutInflater inflater;

	/**
	 * The context is kept for the Picasso calls in getView; the inflater comes from the same
	 * context.
	 */
	public GroupMemberAdapter(Context context, List<GroupUser> members) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupMemberViewHolder holder;

		// Views are looked up once per inflated row and cached in the holder stored as its tag, so
		// recycled rows reuse them.
		if (convertView == null) {

			holder = new GroupMemberViewHolder();

			// Inflated without a parent, so layout parameters on the layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.groupinfo_item, null);

			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.groupmember_avatar);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.groupmember_name);

			convertView.setTag(holder);
		} else {
			holder = (GroupMemberViewHolder) convertView.getTag();
		}

		// Each bind rereads the member at this position, so name and avatar always follow the
		// current list.
		holder.nameText.setText(members.get(position).getName());

		// Members with no thumbnail get the default avatar, and a load the reused cell started is
		// cancelled. Otherwise Picasso shows that default while loading and if loading fails.
		if (TextUtils.isEmpty(members.get(position).getAvatarThumb())) {
			Picasso.with(context).cancelRequest(holder.avatar);
			holder.avatar.setImageResource(R.mipmap.default_avater);
		} else {
			Picasso.with(context).load(members.get(position).getAvatarThumb())
					.placeholder(R.mipmap.default_avater).error(R.mipmap.default_avater)
					.into(holder.avatar);
		}
		return convertView;
	}

	public final class GroupMemberViewHolder {
		CircleImageView avatar;
		TextView nameText;
	}
}
