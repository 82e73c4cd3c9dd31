/*
 * Feeds a list view with one row per contact group. Each row shows the group's name beside a fixed
 * default group icon. setGroups can swap the list at any time and refreshes the view. A null or
 * empty list gives no rows.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.widget.CircleImageView;

import java.util.List;

public class ContactGroupAdapter extends BaseAdapter {

    private List<ContactsGroups> groups;
    private LayoutInflater       inflater;

    public ContactGroupAdapter(Context context, List<ContactsGroups> groups) {
        inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public void setGroups(List<ContactsGroups> groups) {

        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return (groups != null && groups.size() > 0) ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    public ContactsGroups getGroup(int position) {
        // Returns null for a null or empty list; otherwise an out-of-range position still throws
        // from the list.
        return (groups != null && groups.size() > 0) ? groups.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the list directly, relying on the view asking only for positions below getCount,
        // which is zero when the list is null.
        ContactsGroups group = groups.get(position);

        ContactGroupViewHolder holder;

        if (convertView == null) {
            holder = new ContactGroupViewHolder();

            // Inflated without a parent, so layout parameters on the layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.fragment_group_item, null);

            holder.avatar = (CircleImageView) convertView.findViewById(R.id.group_image);

            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ContactGroupViewHolder) convertView.getTag();
        }

        // The icon is reset on every bind, recycled rows included, and never depends on the group.
        holder.avatar.setImageResource(R.drawable.default_group_icon);
        holder.nameText.setText(group.getName());
        return convertView;
    }

    public static class ContactGroupViewHolder {
        public CircleImageView avatar;
        public TextView        nameText;
    }
}
