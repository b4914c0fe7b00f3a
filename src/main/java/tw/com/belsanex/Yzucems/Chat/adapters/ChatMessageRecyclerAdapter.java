/*
 * Shows a chat conversation as a RecyclerView list, putting the signed-in user's messages in one
 * layout and the other party's in another. The constructor stores the message list and calls
 * setDataType, which wraps each message in a ChatMessageUser tagged 0 when its owner ID equals the
 * current Firebase uid and 1 otherwise. getItemViewType returns that tag, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it with text or an image according to
 * the message's content type. Count, view type and bound data are all read from chatMessageUsers,
 * not from the raw messages.
 */
package tw.com.belsanex.Yzucems.Chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import tw.com.belsanex.Yzucems.Chat.models.ChatMessage;
import tw.com.belsanex.Yzucems.Chat.models.ChatMessageUser;
import tw.com.belsanex.Yzucems.Chat.models.User;
import tw.com.belsanex.Yzucems.R;

public class ChatMessageRecyclerAdapter extends RecyclerView.Adapter<ChatMessageRecyclerAdapter.ItemViewHolder> {

    /**
     * Source messages, held by reference to the caller's list; rows only change after setDataType
     * rebuilds chatMessageUsers from it.
     */
    private ArrayList<ChatMessage> mMessages = new ArrayList<>();
    private ArrayList<User> mUsers = new ArrayList<>();
    /**
     * The rows the adapter actually displays: one wrapper per message, carrying the view type (0
     * mine, 1 other) and the content type.
     */
    private ArrayList<ChatMessageUser> chatMessageUsers = new ArrayList<>();

    /**
     * The other participant; its profile picture link is loaded into user_icon each time a
     * view-type-1 row is bound.
     */
    private User user;
    private User meUser;

    private Context mContext;

    /**
     * setDataType runs here so the rows and their view types exist before the RecyclerView asks
     * for the first count. A caller that later edits the messages list must call setDataType again
     * for the change to show.
     */
    public ChatMessageRecyclerAdapter(ArrayList<ChatMessage> messages, User user, User meUser, Context context) {
        mMessages = messages;
        this.user = user;
        this.meUser = meUser;
        this.mContext = context;
        setDataType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ItemViewHolder itemViewHolder = null;

        // The view type numbers match the tags set in setDataType: 0 inflates the own-message
        // layout, 1 the other-party layout with its extra avatar.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chat_message_list_me_item, parent, false);
                itemViewHolder = new ChatMessageRecyclerAdapter.MeViewHolder(view);
                break;
            }

            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chat_message_list_other_item, parent, false);
                itemViewHolder = new ChatMessageRecyclerAdapter.OtherViewHolder(view);
                break;
            }
        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        // 0 我的
        // 1 對方的
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.error(R.mipmap.image); // 圖片載入失敗時顯示的預設圖
        // Two levels of choice: the view type decides which holder class to cast to, then the
        // content type decides what to show (0 text, 1 image).
        switch (getItemViewType(position)) {
            case 0: {
                int contentType = chatMessageUsers.get(position).getContentType();
                //判斷訊息類型
                switch (contentType){
                    // Text message: both visibility calls are needed because a recycled holder may
                    // last have shown an image row, leaving the TextView hidden.
                    case 0:{
                        ((ChatMessageRecyclerAdapter.MeViewHolder) holder).chat_message_message.setVisibility(View.VISIBLE);
                        ((ChatMessageRecyclerAdapter.MeViewHolder) holder).message_image.setVisibility(View.GONE);
                        ((ChatMessageRecyclerAdapter.MeViewHolder) holder).chat_message_message.setText(chatMessageUsers.get(position).getMessage());
                        break;
                    }
                    // Image message: the link comes from the wrapper's getProfilePicLink and is
                    // loaded into message_image; if loading fails, the placeholder set in
                    // requestOptions appears.
                    case 1:{
                        ((ChatMessageRecyclerAdapter.MeViewHolder) holder).chat_message_message.setVisibility(View.GONE);
                        ((ChatMessageRecyclerAdapter.MeViewHolder) holder).message_image.setVisibility(View.VISIBLE);
                        Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(chatMessageUsers.get(position).getProfilePicLink()).into(((ChatMessageRecyclerAdapter.MeViewHolder) holder).message_image);
                        break;
                    }
                }

                break;
            }

            case 1: {
                int contentType = chatMessageUsers.get(position).getContentType();
                //判斷訊息類型
                switch (contentType){
                    case 0:{
                        ((ChatMessageRecyclerAdapter.OtherViewHolder) holder).chat_message_message.setVisibility(View.VISIBLE);
                        ((ChatMessageRecyclerAdapter.OtherViewHolder) holder).message_image.setVisibility(View.GONE);
                        // The other party's avatar comes from the user field, not from the
                        // message, so every row on this side shows the same picture.
                        Glide.with(mContext).load(user.getProfilePicLink()).into(((ChatMessageRecyclerAdapter.OtherViewHolder) holder).user_icon);
                        ((ChatMessageRecyclerAdapter.OtherViewHolder) holder).chat_message_message.setText(chatMessageUsers.get(position).getMessage());
                        break;
                    }
                    case 1:{
                        ((ChatMessageRecyclerAdapter.OtherViewHolder) holder).chat_message_message.setVisibility(View.GONE);
                        ((ChatMessageRecyclerAdapter.OtherViewHolder) holder).message_image.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(user.getProfilePicLink()).into(((ChatMessageRecyclerAdapter.OtherViewHolder) holder).user_icon);
                        // Same image handling as the own-message branch, plus the avatar load
                        // above it.
                        Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(chatMessageUsers.get(position).getProfilePicLink()).into(((ChatMessageRecyclerAdapter.OtherViewHolder) holder).message_image);
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the wrapper list, so the count matches the view types that getItemViewType reads
        // for each position.
        return chatMessageUsers.size();
    }

    /**
     * Rebuilds chatMessageUsers from mMessages in order. Each owner ID is compared with the
     * current Firebase uid; for owners [A, B, A] with A signed in, the types come out [0, 1, 0].
     * Clearing first keeps repeated calls from duplicating rows, and notifyDataSetChanged makes
     * the list rebind every position.
     */
    public void setDataType(){
        chatMessageUsers.clear();
        for(ChatMessage chatMessage : mMessages){
            ChatMessageUser chatMessageUser = new ChatMessageUser();
            if(chatMessage.getOwnerID().equals(FirebaseAuth.getInstance().getUid())){
                chatMessageUser.setChatMessageUser(chatMessage,0);
            }else{
                chatMessageUser.setChatMessageUser(chatMessage,1);
            }
            chatMessageUsers.add(chatMessageUser);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the 0/1 tag stored by setDataType, which onCreateViewHolder and onBindViewHolder
        // both switch on.
        return chatMessageUsers.get(position).getUserType();
    }

    /**
     * Common base type so a single adapter can hand back either holder; onBindViewHolder casts to
     * the concrete class based on the view type.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the signed-in user's rows: a text view and an image view, both registered with
     * this holder as click listener.
     */
    public class MeViewHolder extends ItemViewHolder implements View.OnClickListener {

        TextView chat_message_message;
        ImageView message_image;

        private MeViewHolder(View itemView) { // View itemView會得到R裡面xml的layout素材項目。
            super(itemView);
            this.chat_message_message = itemView.findViewById(R.id.chat_message_message);
            this.chat_message_message.setOnClickListener(this);
            this.message_image = itemView.findViewById(R.id.message_image);
            this.message_image.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_message_message: {
                    break;
                }
            }
        }
    }

    /**
     * Holder for the other party's rows, which adds the user_icon avatar beside the message text
     * or image.
     */
    public class OtherViewHolder extends ItemViewHolder implements View.OnClickListener {

        TextView chat_message_message;
        ImageView message_image, user_icon;

        OtherViewHolder(@NonNull View itemView) { // View itemView會得到R裡面xml的layout素材項目。
            super(itemView);
            this.chat_message_message = itemView.findViewById(R.id.chat_message_message);
            this.chat_message_message.setOnClickListener(this);
            this.user_icon = itemView.findViewById(R.id.user_icon);
            this.user_icon.setOnClickListener(this);
            this.message_image = itemView.findViewById(R.id.message_image);
            this.message_image.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_message_message: {
                    break;
                }
            }
        }
    }
}
