/*
 * Lists users with an avatar, name and email, and reports a tapped row's position to
 * UserRecyclerClickListener. Each bind reads the user at that position from the list given to the
 * constructor and loads its profile picture through Glide, falling back to the avatar image if
 * loading fails. The ViewHolder wires a click on the whole row to the listener.
 */
package tw.com.belsanex.Yzucems.Chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import tw.com.belsanex.Yzucems.Chat.models.User;
import tw.com.belsanex.Yzucems.R;

public class UserRecyclerAdapter extends RecyclerView.Adapter<UserRecyclerAdapter.ViewHolder> {

    /**
     * Receives the adapter position of the tapped user; the caller looks the user up in its own
     * list.
     */
    public interface UserRecyclerClickListener{
        void onUserSelected(int position);
    }

    private ArrayList<User> mUsers = new ArrayList<>();
    private UserRecyclerClickListener mUserRecyclerClickListener;
    private Context context;

    /**
     * Sets only the list and leaves the click listener and context unset; the three-argument
     * constructor supplies both, and binding and clicks read them.
     */
    public UserRecyclerAdapter(ArrayList<User> users) {
        mUsers = users;
    }

    public UserRecyclerAdapter(ArrayList<User> users, UserRecyclerClickListener userRecyclerClickListener, Context context) {
        mUsers = users;
        mUserRecyclerClickListener = userRecyclerClickListener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_list_item, parent, false);
        return new ViewHolder(view, mUserRecyclerClickListener); // 傳入了當次的view以及點擊監聽器。
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.error(R.mipmap.avatar); // 頭像載入失敗時顯示的預設圖
        // The avatar is reloaded on every bind, so a recycled row never keeps the previous user's
        // picture.
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(mUsers.get(position).getProfilePicLink()).into(holder.icon);
        holder.username.setText(mUsers.get(position).getName());
        holder.email.setText(mUsers.get(position).getEmail());
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * Holds one row's views; the name view uses the userName id from the list item layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView username, email;
        ImageView icon;
        UserRecyclerClickListener clickListener;

        public ViewHolder(View itemView, UserRecyclerClickListener clickListener) { // View itemView會得到R裡面xml的layout素材項目。
            super(itemView);
            username = itemView.findViewById(R.id.userName);
            email = itemView.findViewById(R.id.email);
            icon = itemView.findViewById(R.id.icon);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this); // 使用者點擊itemView時執行onClick(View v)。
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // a row being removed or rebound
            clickListener.onUserSelected(getAdapterPosition());
        }
    }
}
