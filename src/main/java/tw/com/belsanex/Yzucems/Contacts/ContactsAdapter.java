/*
 * Binds a member list to contact rows with an avatar, name, company, position and three action
 * icons, and reports taps back through ClickListener. The screen creates the adapter with a
 * MemberObject and must call setOnItemClickListener before any row is tapped, since every click
 * goes straight to the listener. The list inside memberObject is the shared state: deleteItem
 * edits it, updateData expects items already appended to it, and setEmpty drops it so the adapter
 * shows zero rows.
 */
package tw.com.belsanex.Yzucems.Contacts;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import tw.com.belsanex.Yzucems.Object.MemberObject;
import tw.com.belsanex.Yzucems.R;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>  {
    /**
     * Each adapter instance has its own listener, set by its screen.
     */
    private ClickListener clickListener;
    /**
     * False turns the third icon into a delete button on every row; true shows it as a favorite
     * icon only for members whose common_status is not "1".
     */
    private boolean inAllMemberGroup;

    private MemberObject memberObject;
    private URL url;
    private Activity activity;


    ContactsAdapter(MemberObject memberObject,boolean inAllMemberGroup,Activity activity) {
        this.memberObject=memberObject;
        this.inAllMemberGroup=inAllMemberGroup;
        this.activity=activity;
    }

    // 鞋盒 負責顯示灰子
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView iconUser;
        private TextView textName;
        private TextView textCompany;
        private TextView textCompanyPosition;
        private ImageView iconCall;
        private ImageView iconAddContact;
        private ImageView iconFavorite;
        private LinearLayout recycleItemLayout;

        /**
         * All four clickable views share onClick, which tells them apart by view id.
         */
        ViewHolder(View view) {
            super(view);
            iconUser = view.findViewById(R.id.iconUser);
            textName = view.findViewById(R.id.textName);
            textCompany = view.findViewById(R.id.textCompany);
            textCompanyPosition = view.findViewById(R.id.textCompanyPosition);
            iconCall = view.findViewById(R.id.iconCall);
            iconCall.setOnClickListener(this);
            iconAddContact = view.findViewById(R.id.iconDownload);
            iconAddContact.setOnClickListener(this);
            iconFavorite = view.findViewById(R.id.iconFavorite);
            iconFavorite.setOnClickListener(this);
            recycleItemLayout = view.findViewById(R.id.recycleItemLayout);
            recycleItemLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // a row being removed or rebound
            switch (v.getId()) {
                case R.id.iconCall:
                    clickListener.onImageClickCall(getAdapterPosition(),v);
                    break;
                // The iconDownload view backs the add-contact action.
                case R.id.iconDownload:
                    clickListener.onImageClickAddContact(getAdapterPosition(),v);
                    break;
                case R.id.iconFavorite:
                    clickListener.onItemClickFavorite(getAdapterPosition(),v);
                    break;
                case R.id.recycleItemLayout:
                    clickListener.onRecyclerView(getAdapterPosition(),v);
                    break;
            }
        }
    }

    // 鞋盒工廠
    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactsAdapter.ViewHolder holder, final int position) {

        //帶入圖片
        if (memberObject.getMember().get(position).getMember_pic().equals("")) {
            // An empty picture name shows the bundled avatar instead of a network load.
            try {
                holder.iconUser.setImageResource(R.mipmap.avatar);
            } catch (Exception e) {
                Log.e("TAG","" + e.toString());
            }
        } else {
            try {
                // The address is two string resources followed by the member's picture name.
                String urlString = activity.getString(R.string.hjiUrl)+activity.getString(R.string.imageUrl)+memberObject.getMember().get(position).getMember_pic();
                url = new URL(urlString.toString());
            } catch (MalformedURLException e) {
                System.out.println("The URL is not valid.");
                System.out.println(e.getMessage());
            }
            // A failed download also falls back to the avatar.
            RequestOptions options = new RequestOptions().error(R.mipmap.avatar);
            Glide.with(activity).load(url).apply(options).into(holder.iconUser);
        }

        // 帶入文字
        holder.textCompany.setText(memberObject.getMember().get(position).getMember_company());
        holder.textName.setText(memberObject.getMember().get(position).getMember_name());
        holder.textCompanyPosition.setText(memberObject.getMember().get(position).getMember_company_position());

        if(inAllMemberGroup == false){
            holder.iconFavorite.setImageResource(R.mipmap.delete);
            holder.iconFavorite.setVisibility(View.VISIBLE);
        }else{
            // Visibility is set in each branch because holders are reused and would otherwise keep
            // the previous row's state; INVISIBLE keeps the icon's space so the row layout stays
            // the same.
            if(memberObject.getMember().get(position).getCommon_status().equals("1")){
                holder.iconFavorite.setVisibility(View.INVISIBLE);
            }else{
                holder.iconFavorite.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null memberObject, as after setEmpty, or a null member list counts as zero rows.
        int memberSize=0;
        try{
            memberSize=memberObject.getMember().size();
        }catch (NullPointerException e){
        }

        return memberSize;
    }

    /**
     * Removes from the live list in place and animates the removal; position must be a valid index
     * or remove throws.
     */
    void deleteItem(int position) {
        List<MemberObject.MemberBean> member = memberObject.getMember();
        member.remove(position);
        memberObject.setMember(member);
        notifyItemRemoved(position);
    }

    void updateData(int listSize) {
        // Expects listSize items already appended to the end, e.g. size 30 after adding 10
        // notifies an insert of 10 starting at 20.
        notifyItemRangeInserted(memberObject.getMember().size()-listSize, listSize);
    }

    public void setEmpty(){
        try {
            // The size is read before memberObject is cleared so the removal notice covers every
            // old row; if memberObject or its list is already null, the exception is caught and
            // only logged.
            int memberSize =memberObject.getMember().size();

            memberObject=null;
            notifyItemRangeRemoved(0, memberSize);

        }catch (NullPointerException e){
            Log.e("TAG/setEmpty","原本就是空的");
        }
    }

    void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each callback gets the adapter position and the tapped view.
     */
    public interface ClickListener {
        void onImageClickCall(int position, View v);
        void onImageClickAddContact(int position, View v);
        void onItemClickFavorite(int position, View v);
        void onRecyclerView(int position, View v);
    }
}
