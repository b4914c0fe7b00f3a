/*
 * Lists chat rooms, showing for each one the matching user's name and avatar, the last message,
 * its time and an unread marker. FirebaseSearchUtil picks the user for a room out of the supplied
 * user list. The isRead map entry keyed by the current Firebase uid sets the marker and the text
 * style. Taps go through each ViewHolder to ChatroomRecyclerClickListener as an adapter position.
 */
package tw.com.belsanex.Yzucems.Chat.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Map;

import tw.com.belsanex.Yzucems.Chat.models.Chatroom;
import tw.com.belsanex.Yzucems.Chat.models.User;
import tw.com.belsanex.Yzucems.Chat.util.FirebaseSearchUtil;
import tw.com.belsanex.Yzucems.R;

public class ChatroomRecyclerAdapter extends RecyclerView.Adapter<ChatroomRecyclerAdapter.ViewHolder> {

    /**
     * Receives the adapter position of a tapped row; the caller maps it back to its own chat room
     * list.
     */
    public interface ChatroomRecyclerClickListener{
        void onChatroomSelected(int position);
    }

    private ArrayList<Chatroom> mChatrooms = new ArrayList<>();
    private ArrayList<User> mUserList = new ArrayList<>();
    private ChatroomRecyclerClickListener mChatroomRecyclerClickListener;
    private Context context;
    /**
     * Finds which entry of mUserList belongs to a given chat room, and is called on every bind.
     */
    private FirebaseSearchUtil firebaseSearchUtil;

    /**
     * Both lists are kept by reference, so each bind reads whatever the caller's lists hold at
     * that moment.
     */
    public ChatroomRecyclerAdapter(ArrayList<Chatroom> chatrooms, ArrayList<User> users,
                                   ChatroomRecyclerClickListener chatroomRecyclerClickListener,
                                   Context context) {
        mChatrooms = chatrooms;
        mUserList = users;
        this.firebaseSearchUtil = new FirebaseSearchUtil();
        this.mChatroomRecyclerClickListener = chatroomRecyclerClickListener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chatroom_list_item, parent, false);
        return new ViewHolder(view, mChatroomRecyclerClickListener); // 傳入了當次的view以及點擊監聽器。
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //找不到聊天室對應的使用者時，清空名稱並顯示預設頭像
        if(firebaseSearchUtil.getUserFromChatroom(mChatrooms.get(position),mUserList)!=null){
            // The check above has already shown this lookup to be non-null.
            User user = firebaseSearchUtil.getUserFromChatroom(mChatrooms.get(position),mUserList);
            holder.userName.setText(user.getName());
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.mipmap.avatar); // 頭像載入失敗時顯示的預設圖
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(user.getProfilePicLink()).into(holder.icon);
        }else{ // a recycled row keeps no earlier room's user
            holder.userName.setText("");
            Glide.with(context).clear(holder.icon);
            holder.icon.setImageResource(R.mipmap.avatar);
        }
        holder.lastMessage.setText(mChatrooms.get(position).getLastMessage());
        // java.sql.Time keeps only the clock part when printed, formatted as hh:mm:ss in the
        // device's default time zone; for example, a timestamp of 0 ms prints 08:00:00 in a UTC+8
        // zone.
        Time time = new Time(mChatrooms.get(position).getTimestamp());
        holder.lastTime.setText(time.toString());

        // Only the entry whose key equals the current uid changes the styling; flags held for
        // other participants are skipped. True clears the marker and uses plain grey text, false
        // shows the marker with bold theme-coloured text.
        for(Map.Entry<String, Boolean> iterable_element : mChatrooms.get(position).getIsRead().entrySet()){
            if(iterable_element.getKey().equals(FirebaseAuth.getInstance().getUid())){
                if(iterable_element.getValue()){ //已讀
                    holder.imageNew.setVisibility(View.INVISIBLE);
                    holder.lastMessage.setTypeface(Typeface.DEFAULT);
                    holder.lastMessage.setTextColor(context.getResources().getColor(R.color.DefaultDarkGrey));
                }else{ //未讀
                    holder.imageNew.setVisibility(View.VISIBLE);
                    holder.lastMessage.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.lastMessage.setTextColor(context.getResources().getColor(R.color.themeColor));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per chat room; mUserList's size plays no part in the count.
        return mChatrooms.size();
    }

    /**
     * Holds one row's views and forwards whole-row taps to the listener passed in from the
     * adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView userName, lastMessage, lastTime;
        ImageView icon, imageNew;
        ChatroomRecyclerClickListener clickListener; // 點擊事件的接收者
        public ViewHolder(View itemView, ChatroomRecyclerClickListener clickListener) { // View itemView會得到R裡面xml的layout素材項目。
            super(itemView);
            userName = itemView.findViewById(R.id.userName);
            imageNew = itemView.findViewById(R.id.imageNew);
            lastMessage = itemView.findViewById(R.id.lastMessage);
            lastTime = itemView.findViewById(R.id.lastTime);
            icon = itemView.findViewById(R.id.icon);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this); // 使用者點擊itemView時執行onClick(View v)。
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // a row being removed or rebound
            clickListener.onChatroomSelected(getAdapterPosition());
        }
    }
}
