/*
 * Lists the members of a circle as rows with an avatar and a name, and keeps one of them
 * highlighted. A tap reports the member to the OnMemberClickListener, stores that row's position
 * in selectedPosition and redraws every row. onBindViewHolder then gives the ring at that position
 * the highlighted background and every other ring the plain one.
 */
package com.selvodor.carpin.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CircleMemberAdapter extends RecyclerView.Adapter<CircleMemberAdapter.MemberViewHolder> {

    private List<CircleDetailResponse.Circleperson> members;
    private OnMemberClickListener listener;
    /**
     * Position of the highlighted row; NO_POSITION matches no row, so nothing is highlighted until
     * the first tap. It stores a position, not a member, so a reordered list highlights whichever
     * member now sits there.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public CircleMemberAdapter(List<CircleDetailResponse.Circleperson> members, OnMemberClickListener onMemberClickListener, String currentUserId) {
        this.members = members;
        this.listener = onMemberClickListener;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CircleImageView avatarView;
        private TextView nameView;
        private FrameLayout ringView;

        public MemberViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.iv_profile);
            nameView = v.findViewById(R.id.tv_name);
            ringView = v.findViewById(R.id.fl_circle);

            v.setOnClickListener(this);
        }

        /**
         * Must run on every bind because holders are recycled: a reused ring would otherwise keep
         * the background of the row it showed before.
         */
        private void updateRing(boolean selected) {
            if (selected) {
                ringView.setBackgroundResource(R.drawable.bg_circle_ring_blue);
            } else {
                ringView.setBackgroundResource(R.drawable.bg_circle_ring);
            }
        }

        /**
         * A missing URL shows the bundled drawable; otherwise that drawable is the placeholder
         * while the remote avatar loads.
         */
        private void loadAvatar(String avatarUrl) {
            if (avatarUrl == null || avatarUrl.isEmpty()) {
                RequestCreator requestCreator = Picasso.get().load(R.drawable.pic_samantha);
                requestCreator.fit();
                requestCreator.into(avatarView);
            } else {
                RequestCreator requestCreator = Picasso.get().load(avatarUrl);
                requestCreator.placeholder(R.drawable.pic_samantha);
                requestCreator.fit();
                requestCreator.into(avatarView);
            }
        }

        private void setName(String name) {
            nameView.setText(name);
        }

        public void bind(CircleDetailResponse.Circleperson circleperson) {

            loadAvatar(circleperson.getUser().getAvatarUrl());
            setName(circleperson.getUser().getName());
        }

        @Override
        public void onClick(View v) {
            // Looks the member up by the holder's current adapter position, not the position it
            // was bound at, and highlights that member's ring. A row being changed has none.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onMemberClick(members.get(getAdapterPosition()));
            selectedPosition = getAdapterPosition();
            // Rebinds every row so that both the previously highlighted ring and the new one are
            // redrawn.
            notifyDataSetChanged();
        }


    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        holder.bind(members.get(position));
        // Example: with selectedPosition 2, only the row bound at position 2 gets the blue ring.
        holder.updateRing(selectedPosition == position);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowitem_user_list, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Implemented by the caller to react when a member row is tapped.
     */
    public interface OnMemberClickListener {
        void onMemberClick(CircleDetailResponse.Circleperson circleperson);
    }


}
