/*
 * Member adapter for edit mode. Like the read-only adapter, it shows an avatar and a name or "me"
 * on each row, and it adds an admin label and a delete icon. Delete taps are not handled here but
 * reported to a MemberActionListener, which does the server call and then calls removeItem. The
 * list belongs to the fragment; this adapter changes it only in removeItem, which keeps the list
 * and the notification in step.
 */
package com.selvodor.carpin.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CircleMembersEditAdapter extends RecyclerView.Adapter<CircleMembersEditAdapter.EditMemberViewHolder> {

    private List<CircleDetailResponse.Circleperson> members;
    private String currentUserId;
    private MemberActionListener listener;

    public CircleMembersEditAdapter(List<CircleDetailResponse.Circleperson> members, MemberActionListener listener, String currentUserId) {
        this.members = members;
        this.listener = listener;
        this.currentUserId = currentUserId;
    }

    @Override
    public void onBindViewHolder(@NonNull EditMemberViewHolder holder, int position) {
        holder.bind(members.get(position));
        // currentUserId has to be non-null, because equals is called on it.
        if (!currentUserId.equals(members.get(position).getUser().getId())) {
            holder.nameView.setText(members.get(position).getUser().getName());
        } else {
            String meIndicator = holder.nameView.getContext().getString(R.string.me);
            holder.nameView.setText(meIndicator);
        }
    }

    @NonNull
    @Override
    public EditMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowitem_my_circles_detail_edit, parent, false);
        return new EditMemberViewHolder(view);
    }

    /**
     * Removes an item and reports that same index. The position must be within the list, or
     * List.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        members.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * The position argument is the row's position at tap time; the receiver may look the member up
     * again.
     */
    public interface MemberActionListener {
        void onMemberDelete(CircleDetailResponse.Circleperson member, int position);
    }

    class EditMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CircleImageView avatarView;
        private TextView nameView;
        private TextView adminView;
        private ImageView deleteView;

        public EditMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_profile);
            nameView = itemView.findViewById(R.id.tv_name);
            adminView = itemView.findViewById(R.id.tv_admin);
            deleteView = itemView.findViewById(R.id.iv_delete);
            // Only the delete icon is clickable; a tap elsewhere on the row does nothing.
            deleteView.setOnClickListener(this);
        }

        /**
         * The current user's row shows the admin label and no delete icon, so that row offers no
         * delete. Every other row hides the label and shows the icon.
         */
        private void updateRoleViews(String userId) {
            if (currentUserId.equals(userId)) {
                adminView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
            } else {
                adminView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
            }
        }

        private void loadAvatar(String avatarUrl) {
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                Picasso.get().load(avatarUrl)
                        .placeholder(R.drawable.pic_samantha)
                        .fit()
                        .into(avatarView);
            } else {
                Picasso.get().load(R.drawable.pic_samantha)
                        .fit()
                        .into(avatarView);
            }
        }

        /**
         * Holders are recycled between rows, so both the avatar and the role views are reset on
         * every bind.
         */
        public void bind(CircleDetailResponse.Circleperson person) {
            loadAvatar(person.getUser().getAvatarUrl());
            updateRoleViews(person.getUser().getId());
        }

        @Override
        public void onClick(View v) {
            // A row being removed has no position any more.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is read at tap time, not bind time, so it reflects any rows that moved
            // after binding.
            listener.onMemberDelete(members.get(getAdapterPosition()), getAdapterPosition());
        }
    }

}
