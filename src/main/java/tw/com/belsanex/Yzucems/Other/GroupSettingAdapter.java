/*
 * Shows three member groups in one RecyclerView as a flat list of header rows and checkbox rows,
 * and keeps each member's checked flag in the CheckGroupObject it is given. setObject flattens the
 * titles and the teacher, organization and society lists into items. Binding and toggling map a
 * row's adapter position back to an index in its list through fixed offsets. setCheckBox flips one
 * member's flag from an adapter position, such as the one ClickListener reports, and refreshes the
 * activity's select-all box. selectAll writes one flag value to every member and redraws the list.
 */
package tw.com.belsanex.Yzucems.Other;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.belsanex.Yzucems.Object.CheckGroupObject;
import tw.com.belsanex.Yzucems.R;

public class GroupSettingAdapter extends RecyclerView.Adapter<GroupSettingAdapter.ItemViewHolder> {
    /**
     * Distinct view type ids: each Item's getType returns one of them, and onCreateViewHolder
     * switches on that value to pick the holder class.
     */
    private final int TYPE_MYGROUP = 2561;
    private final int TYPE_MYCHILD = 2562;
    /**
     * Own copy of the group titles. Indexes 0, 1 and 2 get the teacher, organization and society
     * members, and any later title becomes a header with no rows below it.
     */
    private List<String> title = new ArrayList<>();
    /**
     * Flattened rows rebuilt by setObject; adapter positions index this list directly.
     */
    private ArrayList<Item> items = new ArrayList<>();
    /**
     * It must be set before the first checkbox click.
     */
    private ClickListener clickListener;
    /**
     * Holds every member's checked flag: binding reads it, and setCheckBox and selectAll write it.
     */
    private CheckGroupObject checkGroupObject;
    /**
     * The activity's select-all box, looked up once in the constructor; binding and setCheckBox
     * change its tick.
     */
    private CheckBox checkBoxAll;
    /**
     * Starts true and is cleared when a bound row shows a "2" flag; setCheckBox recomputes it from
     * all flags.
     */
    private boolean checkAll = true;

    /**
     * The titles are copied before flattening, so later changes to the caller's list don't alter
     * the rows. The activity must already hold the R.id.checkBoxAll view, or the later setChecked
     * calls on it fail.
     */
    GroupSettingAdapter(List<String> title, CheckGroupObject checkGroupObject, Activity activity) {
        this.checkGroupObject = checkGroupObject;
        this.title.addAll(title);
        checkBoxAll = activity.findViewById(R.id.checkBoxAll);
        setObject();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row types inflate the same layout; each holder class decides which of its views
        // stay visible.
        ItemViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_MYGROUP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_setting_recyclerview_item, parent, false);
                holder = new GroupViewHolder(view);
                break;
            case TYPE_MYCHILD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_setting_recyclerview_item, parent, false);
                holder = new ChildViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_MYGROUP:
                // Header rows only set their title; their checkbox stays hidden.
                Group group = (Group) items.get(position);
                ((GroupViewHolder) holder).title.setText(group.title);
                break;
            case TYPE_MYCHILD:
                Child child = (Child) items.get(position);
                ChildViewHolder ch = ((ChildViewHolder) holder);
                ch.firstName.setText(child.firstName);
                ch.name.setText(child.name);
                // A checked value of "1" means checked and "2" means unchecked. Any other value
                // shows unchecked, as a recycled row may still show another member's tick.
                ch.checkBox.setChecked(false);
                // groupPos picks the member list, and subtracting that group's offset turns the
                // adapter position into the list index. For example, with 3 teachers the first
                // organization row sits at position 5, and 5 - (3 + 2) gives index 0.
                switch (child.groupPos) {
                    case 0:
                        if (checkGroupObject.getTeacher().get(position - getTeacherRedundantCount()).getChecked().equals("1")) {
                            ch.checkBox.setChecked(true);
                        } else if (checkGroupObject.getTeacher().get(position - getTeacherRedundantCount()).getChecked().equals("2")) {
                            ch.checkBox.setChecked(false);
                            // One unchecked member is enough to clear the select-all box while
                            // binding.
                            checkBoxAll.setChecked(false);
                            checkAll = false;
                        }
                        break;
                    case 1:
                        if (checkGroupObject.getOrganizetion().get(position - getClassRedundantCount()).getChecked().equals("1")) {
                            ch.checkBox.setChecked(true);
                        } else if (checkGroupObject.getOrganizetion().get(position - getClassRedundantCount()).getChecked().equals("2")) {
                            ch.checkBox.setChecked(false);
                            checkBoxAll.setChecked(false);
                            checkAll = false;
                        }
                        break;
                    case 2:
                        if (checkGroupObject.getSociety().get(position - getSocietyRedundantCount()).getChecked().equals("1")) {
                            ch.checkBox.setChecked(true);
                        } else if (checkGroupObject.getSociety().get(position - getSocietyRedundantCount()).getChecked().equals("2")) {
                            ch.checkBox.setChecked(false);
                            checkBoxAll.setChecked(false);
                            checkAll = false;
                        }
                        break;
                }
                break;
        }
        if (position == getItemCount()) {
            if (!checkAll) checkBoxAll.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    // Flattens the groups into one list: each group header followed by its children.
    private void setObject() {
        // Clears first so repeated calls, as from setCheckBox and selectAll, rebuild the list
        // rather than append to it.
        items.clear();
        for (int i = 0; i < title.size(); i++) {

            Group group = new Group();
            // A header keeps its title index; each child keeps its index inside its own list and,
            // in groupPos, which list it came from.
            group.position = i;
            group.title = title.get(i);
            items.add(group);

            // Only indexes 0 to 2 have member lists, and headers follow the order of title. The
            // offset methods therefore assume teachers, organizations and society in that order.
            switch (i) {
                case 0:
                    for (int j = 0; j < checkGroupObject.getTeacher().size(); j++) {
                        Child child = new Child();
                        child.position = j;
                        child.groupPos = i;
                        child.firstName = checkGroupObject.getTeacher().get(j).getFirst_name();
                        child.name = checkGroupObject.getTeacher().get(j).getName();
                        items.add(child);
                    }
                    break;
                case 1:
                    for (int j = 0; j < checkGroupObject.getOrganizetion().size(); j++) {
                        Child child = new Child();
                        child.position = j;
                        child.groupPos = i;
                        child.firstName = checkGroupObject.getOrganizetion().get(j).getFirst_name();
                        child.name = checkGroupObject.getOrganizetion().get(j).getName();
                        items.add(child);
                    }
                    break;
                case 2:
                    for (int j = 0; j < checkGroupObject.getSociety().size(); j++) {
                        Child child = new Child();
                        child.position = j;
                        child.groupPos = i;
                        child.firstName = checkGroupObject.getSociety().get(j).getFirst_name();
                        child.name = checkGroupObject.getSociety().get(j).getName();
                        items.add(child);
                    }
                    break;
            }
        }

    }

    /**
     * Toggles the member shown at a child row: "1" becomes "2", and any other value becomes "1".
     * position must be a child row, since a header row fails the cast to Child. It then refreshes
     * the select-all tick and rebuilds items, but calls no notify method itself.
     */
    public void setCheckBox(int position) {
        switch (((Child) items.get(position)).groupPos) {
            case 0:
                if (checkGroupObject.getTeacher().get(position - getTeacherRedundantCount()).getChecked().equals("1")) {
                    checkGroupObject.getTeacher().get(position - getTeacherRedundantCount()).setChecked("2");
                } else {
                    checkGroupObject.getTeacher().get(position - getTeacherRedundantCount()).setChecked("1");
                }
                break;
            case 1:
                if (checkGroupObject.getOrganizetion().get(position - getClassRedundantCount()).getChecked().equals("1")) {
                    checkGroupObject.getOrganizetion().get(position - getClassRedundantCount()).setChecked("2");
                } else {
                    checkGroupObject.getOrganizetion().get(position - getClassRedundantCount()).setChecked("1");
                }
                break;
            case 2:
                if (checkGroupObject.getSociety().get(position - getSocietyRedundantCount()).getChecked().equals("1")) {
                    checkGroupObject.getSociety().get(position - getSocietyRedundantCount()).setChecked("2");
                } else {
                    checkGroupObject.getSociety().get(position - getSocietyRedundantCount()).setChecked("1");
                }
                break;
        }
        // All-checked is recomputed from every flag, not only from the one just changed.
        checkAll = checkBoxAllSeleter();
        if (checkAll) {
            checkBoxAll.setChecked(true);
        } else {
            checkBoxAll.setChecked(false);
        }
        setObject();
    }

    /**
     * Writes mode unchanged to every member of all three lists, so passing "1" checks everyone and
     * "2" unchecks everyone. notifyDataSetChanged then rebinds every visible row from the new
     * flags.
     */
    public void selectAll(String mode) {
        for (int i = 0; i < checkGroupObject.getTeacher().size(); i++) {
            checkGroupObject.getTeacher().get(i).setChecked(mode);
        }
        for (int j = 0; j < checkGroupObject.getOrganizetion().size(); j++) {
            checkGroupObject.getOrganizetion().get(j).setChecked(mode);
        }
        for (int k = 0; k < checkGroupObject.getSociety().size(); k++) {
            checkGroupObject.getSociety().get(k).setChecked(mode);
        }
        setObject();
        notifyDataSetChanged();
    }

    /**
     * Returns false at the first "2" in any list. Empty lists, and flags that are neither "1" nor
     * "2", still count as all checked.
     */
    private boolean checkBoxAllSeleter() {
        boolean b = true;
        for (int i = 0; i < checkGroupObject.getTeacher().size(); i++) {
            if (checkGroupObject.getTeacher().get(i).getChecked().equals("2")) {
                return false;
            }
        }
        for (int i = 0; i < checkGroupObject.getOrganizetion().size(); i++) {
            if (checkGroupObject.getOrganizetion().get(i).getChecked().equals("2")) {
                return false;
            }
        }
        for (int i = 0; i < checkGroupObject.getSociety().size(); i++) {
            if (checkGroupObject.getSociety().get(i).getChecked().equals("2")) {
                return false;
            }
        }
        return b;
    }

    // Offsets from an adapter position to the index inside each group's list,
    // accounting for the header rows and the preceding groups.
    private int getTeacherRedundantCount() {
        // Only the first header comes before the teachers, so teacher j is at position j + 1.
        return 1;
    }

    private int getClassRedundantCount() {
        // The teacher header, the teachers, then the organization header come first. With 3
        // teachers, 3 + 2 = 5 is the first organization row.
        return checkGroupObject.getTeacher().size() + 2;
    }

    private int getSocietyRedundantCount() {
        // Adds the third header: 3 teachers and 2 organizations put the first society row at 3 + 2
        // + 3 = 8.
        return checkGroupObject.getTeacher().size() + checkGroupObject.getOrganizetion().size() + 3;
    }

    /**
     * Base of a flattened row. position is the index within its own group, not the adapter
     * position.
     */
    public abstract class Item {
        public int position;

        public abstract int getType();
    }

    public class Group extends Item {
        public String title;

        @Override
        public int getType() {
            return TYPE_MYGROUP;
        }

    }

    public class Child extends Item {
        /**
         * Index into title and into the matching member list: 0 for teachers, 1 for organizations,
         * 2 for society.
         */
        int groupPos;
        private String firstName;
        private String name;

        @Override
        public int getType() {
            return TYPE_MYCHILD;
        }

    }


    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract int getType();
    }

    /**
     * Member row. Only the checkbox listens for clicks, and it reports the adapter position, not
     * the member index.
     */
    public class ChildViewHolder extends ItemViewHolder implements View.OnClickListener {
        private TextView firstName, name;
        private CheckBox checkBox;
        private ConstraintLayout constraintLayout;

        ChildViewHolder(View itemView) {
            super(itemView);
            firstName = itemView.findViewById(R.id.firstName);
            name = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.checkBox);
            checkBox.setOnClickListener(this);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            constraintLayout.setBackgroundResource(R.color.colorWhite);

        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // a row being removed or rebound
            switch (v.getId()) {
                case R.id.checkBox:
                    clickListener.onCheckBoxClick(getAdapterPosition());
                    break;
            }
        }

        @Override
        public int getType() {
            return TYPE_MYCHILD;
        }
    }

    /**
     * Header row that reuses the member layout. firstName shows the title, and name and checkbox
     * are INVISIBLE, so they keep their space but can't be seen or tapped.
     */
    public class GroupViewHolder extends ItemViewHolder {
        private TextView title, name;
        private CheckBox checkBox;

        private GroupViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.firstName);
            name = v.findViewById(R.id.name);
            name.setVisibility(View.INVISIBLE);
            checkBox = v.findViewById(R.id.checkBox);
            checkBox.setVisibility(View.INVISIBLE);

        }

        @Override
        public int getType() {
            return TYPE_MYGROUP;
        }
    }

    /**
     * Replaces any earlier listener. Child holders read the field at click time, so holders
     * created before this call use the new listener too.
     */
    void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the adapter position of a clicked member checkbox, which setCheckBox accepts.
     */
    public interface ClickListener {
        void onCheckBoxClick(int adapterPosition);
    }
}
