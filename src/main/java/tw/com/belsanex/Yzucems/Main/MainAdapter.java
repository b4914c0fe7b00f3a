/*
 * RecyclerView adapter that shows at most the first three activities of an ActivitiesObject. Each
 * row has the short name, a read or unread icon, and the date split into year and month-day. Row
 * taps go through the ViewHolder to the ClickListener set by the caller, which receives the
 * adapter position.
 */
package tw.com.belsanex.Yzucems.Main;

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

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    private ActivitiesObject activitiesObject;

    MainAdapter(ActivitiesObject a) {
        this.activitiesObject = a;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_recycleview_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.detailTextView.setText(activitiesObject.getResult().get(i).getActivities_short_name());
        // is_read arrives as a string and is parsed. Exactly 1 selects the read logo and any other
        // number the new logo; non-numeric text throws NumberFormatException.
        if (Integer.valueOf(activitiesObject.getResult().get(i).getIs_read()) == 1) {
            viewHolder.iconImage.setImageResource(R.mipmap.index_logo);
        } else {
            viewHolder.iconImage.setImageResource(R.mipmap.index_logo_new);
        }
        // The date string is cut at fixed offsets, characters 0–3 as the year and 5–9 as the day
        // part, skipping index 4. The value must therefore be at least ten characters long, or
        // substring throws.
        String year = activitiesObject.getResult().get(i).getActivities_date().substring(0,4);
        String day = activitiesObject.getResult().get(i).getActivities_date().substring(5,10);
        viewHolder.textViewYear.setText(year);
        viewHolder.textViewDay.setText(day);
    }

    @Override
    public int getItemCount() {
        // Caps the list at three rows: a result of 2 items shows 2, and one of 7 shows 3.
        if (activitiesObject.getResult().size() < 3) {
            return activitiesObject.getResult().size();
        } else {
            return 3;
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView detailTextView;
        private LinearLayout recycleItemLayout;
        private ImageView iconImage;
        private TextView textViewYear, textViewDay;


        ViewHolder(View view) {
            super(view);
            detailTextView = view.findViewById(R.id.item_tv2);
            recycleItemLayout = view.findViewById(R.id.recycleItemLayout);
            iconImage = view.findViewById(R.id.iconImage);
            recycleItemLayout.setOnClickListener(this);
            textViewYear = view.findViewById(R.id.textViewYear);
            textViewDay = view.findViewById(R.id.textViewDay);

        }
        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // a row being removed or rebound
            switch (view.getId()) {
                case R.id.recycleItemLayout:
                    // The listener is called without a null check, so setOnItemClickListener must
                    // run before rows can be tapped. The case falls through into default, which
                    // only breaks.
                    clickListener.onItemClick(getAdapterPosition(), view);
                default:
                    break;
            }
        }
    }

    /**
     * Handles clicks on this adapter's rows.
     */
    private ClickListener clickListener;
    // ClickListener
    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
