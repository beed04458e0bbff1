/*
 * Read-only member adapter: each row shows an avatar and a name, and the current user's row shows
 * the "me" string resource in place of a name. It keeps the list handed in by the fragment rather
 * than a copy, so the fragment can change that list and then notify the adapter. Avatars load
 * through Picasso, with a fixed drawable when there is no URL.
 */
package com.selvodor.carpin.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleListResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CircleMembersAdapter extends RecyclerView.Adapter<CircleMembersAdapter.MemberViewHolder> {

    private List<CircleListResponse.Circleperson> members;
    private String currentUserId;

    public CircleMembersAdapter(List<CircleListResponse.Circleperson> members, String currentUserId) {
        this.members = members;
        this.currentUserId = currentUserId;
    }

    /**
     * The removal is reported before clearing because the size is zero afterwards. For example,
     * with 3 members the reported range is (0, 3).
     */
    public void clearMembers() {
        notifyItemRangeRemoved(0, members.size());
        members.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        holder.bind(members.get(position));
        // Compares the stored user ID with the row's user ID; currentUserId has to be non-null for
        // this call.
        if (!currentUserId.equals(members.get(position).getUser().getId())) {
            holder.nameView.setText(members.get(position).getUser().getName());
        } else {
            String meIndicator = holder.nameView.getContext().getString(R.string.me);
            holder.nameView.setText(meIndicator);
        }
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowitem_my_circles_detail, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatarView;
        private TextView nameView;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_profile);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        /**
         * A null or empty URL falls back to the same drawable used as the placeholder, so every
         * row gets an image. fit() scales the image to the view's size.
         */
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
         * Only the avatar is set here; onBindViewHolder sets the name.
         */
        public void bind(CircleListResponse.Circleperson person) {
            loadAvatar(person.getUser().getAvatarUrl());
        }
    }

}
