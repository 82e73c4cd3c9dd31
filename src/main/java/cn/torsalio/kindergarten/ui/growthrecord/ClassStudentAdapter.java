/*
 * Feeds an animated expandable list with one group row per class and one child row per student in
 * that class's items list. Group rows come from getGroupView and getGroupCount; child rows come
 * from the overridden getRealChildView and getRealChildrenCount. Both kinds of row recycle their
 * views through a holder stored in the view tag. The adapter keeps the list object it was given,
 * so any later changes the caller makes to that list are what the rows read.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.ClassBean;
import cn.torsalio.kindergarten.bean.StudentBean;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.widget.AnimatedExpandableListView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ClassStudentAdapter extends AnimatedExpandableListView.AnimatedExpandableAdapter{

    private Context context;

    /**
     * Group i is classes.get(i), and student j of that group is classes.get(i).getItems().get(j);
     * every accessor below reads through this one list.
     */
    private ArrayList<ClassBean> classes;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.getStudent(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.getClassAt(groupPosition);
    }

    public ClassStudentAdapter(Context context, ArrayList<ClassBean> classes){
        this.context = context;
        this.classes = classes;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        StudentBean student = getStudent(groupPosition, childPosition);
        StudentHolder holder;
        // A new row gets a holder in its tag, and a recycled row reuses the holder already there;
        // the two lookups below then run on every call, so the holder fields always point into
        // this convertView.
        if (convertView == null) {
            holder = new StudentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_sutdent, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (StudentHolder) convertView.getTag();
        }
        holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_check_avator);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_check_studentName);

        holder.nameView.setText(student.getStudentName());

        String url = student.getStudentThumb();
        // A blank thumbnail URL shows the default avatar, cancelling a load that a reused row
        // started for another student. A failed load falls back to the same image.
        if (StringUtils.isBlank(url)) {
            Picasso.with(context).cancelRequest(holder.avatarView);
            holder.avatarView.setImageResource(R.mipmap.default_avater);
        } else {
            Picasso.with(context).load(url).error(R.mipmap.default_avater).transform(new CircleTransform()).into(holder.avatarView);
        }
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ClassBean classBean = this.classes.get(groupPosition);

        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_sutdent_header, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.gradeView = (TextView) convertView.findViewById(R.id.tv_check_grade);
        holder.indicatorView = (ImageView) convertView.findViewById(R.id.expand_group_indicator);

        // The icon tracks the group state: close while the group is expanded, open while it is
        // collapsed.
        if (isExpanded){
            holder.indicatorView.setImageResource(R.mipmap.close);
        } else{
            holder.indicatorView.setImageResource(R.mipmap.open);
        }

        holder.gradeView.setText(classBean.getClassName());

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // An empty class list or a class whose items are null both give 0, so that group shows no
        // student rows.
        if (classes.size() == 0 || classes.get(groupPosition).getItems() == null){
            return 0;
        } else{
            return classes.get(groupPosition).getItems().size();
        }
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    public ClassBean getClassAt(int position){
        return classes.get(position);
    }

    public StudentBean getStudent(int groupPosition, int childPosition){
        // The result is null only when there are no classes at all; otherwise the student is read
        // straight from the group's items.
        return classes.size() > 0 ? classes.get(groupPosition).getItems().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so an id only holds until the
        // list changes; child ids also repeat across groups, so child 0 of every class has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every student row can be selected, so child clicks reach the list's click listeners.
        return true;
    }

    /**
     * Caches the avatar and name views of one student row.
     */
    private class StudentHolder{
        private ImageView avatarView;

        private TextView nameView;
    }

    /**
     * Caches the class-name text and the expand indicator of one class header row.
     */
    private class GroupHolder{
        private TextView gradeView;

        private ImageView indicatorView;
    }

}
