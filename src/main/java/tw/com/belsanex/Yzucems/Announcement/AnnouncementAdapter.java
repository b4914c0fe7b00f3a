/*
 * Shows the rows of one ActivitiesObject in a RecyclerView. Each row gets the short name, a year
 * and a month-day part cut from the date, and an icon chosen by the read flag. The fragment that
 * builds the adapter passes in the same object it later extends. It appends to that object's
 * result list and then calls updateData, so only the new tail is announced as inserted. setEmpty
 * drops the object and announces all rows removed. Row taps go from the ViewHolder to the listener
 * given to setOnItemClickListener, so that listener must be set before any row can be tapped.
 */
package tw.com.belsanex.Yzucems.Announcement;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tw.com.belsanex.Yzucems.Object.ActivitiesObject;
import tw.com.belsanex.Yzucems.R;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.ViewHolder> {
    /**
     * Handles clicks on this adapter's rows.
     */
    private ClickListener clickListener;
    private ActivitiesObject activitiesObject;

    AnnouncementAdapter(ActivitiesObject activitiesObject) {
        this.activitiesObject = activitiesObject;
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.announce_recycleview_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.dateTextView.setText(activitiesObject.getResult().get(i).getActivities_short_name());
        // For a date in the form yyyy-MM-dd, characters 0–3 give the year and 5–9 give the MM-dd
        // part. A date shorter than ten characters throws StringIndexOutOfBoundsException.
        String year = activitiesObject.getResult().get(i).getActivities_date().substring(0, 4);
        String day = activitiesObject.getResult().get(i).getActivities_date().substring(5, 10);
        viewHolder.textViewYear.setText(year);
        viewHolder.textViewDay.setText(day);
        // The read flag is a string parsed as a number. 1 shows the plain logo, any other number
        // shows the "new" logo, and a non-numeric value throws NumberFormatException.
        if (Integer.valueOf(activitiesObject.getResult().get(i).getIs_read()) == 1) {
            viewHolder.iconImage.setImageResource(R.mipmap.index_logo);
        } else {
            viewHolder.iconImage.setImageResource(R.mipmap.index_logo_new);
        }

    }

    @Override
    public int getItemCount() {
        // Reports zero rows while the object or its result list is null, as before the first load
        // or after setEmpty has cleared the object.
        int amount = 0;
        try {
            amount = activitiesObject.getResult().size();
        } catch (NullPointerException e) {

        }
        return amount;
    }

    void updateData(int count) {
        // The caller must already have appended count items to the list. For example, with 30 rows
        // held and 30 appended, the size is 60 and rows 30–59 are announced.
        notifyItemRangeInserted(activitiesObject.getResult().size() - count, count);
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView dateTextView;
        private LinearLayout recycleItemLayout;
        private ImageView iconImage;
        private TextView textViewYear;
        private TextView textViewDay;

        ViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.item_tv);
            iconImage = itemView.findViewById(R.id.iconImage);

            recycleItemLayout = itemView.findViewById(R.id.recycleItemLayout);
            recycleItemLayout.setOnClickListener(this);
            textViewYear = itemView.findViewById(R.id.textViewYear);
            textViewDay = itemView.findViewById(R.id.textViewDay);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.recycleItemLayout:
                    // A row being removed or rebound has no position and is not passed on.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(getAdapterPosition(), v);
                    }

                    break;
            }
        }
    }

    void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEmpty() {
        try {
            // The size is read before the object is cleared so that the removal covers every row
            // shown. If the object or the list is already null, the NullPointerException skips the
            // notify and is only logged.
            int count = activitiesObject.getResult().size();
            // Nulling the object before the notify makes getItemCount report zero when the
            // RecyclerView handles the removal.
            activitiesObject = null;
            notifyItemRangeRemoved(0, count);
        } catch (NullPointerException e) {
            Log.e("TAG/setEmpty", "原本就是空的");
        }
    }
}
