/*
 * Lists circle members in a RecyclerView, one row per person showing an avatar and a name. The
 * adapter keeps the list it is given without copying it, so the row count and contents follow
 * whatever that list holds at bind time. onCreateViewHolder inflates a row, and onBindViewHolder
 * passes the person at that position to the holder, which loads the avatar through Picasso and
 * sets the name.
 */
package com.selvodor.carpin.places;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PlaceMemberAdapter extends RecyclerView.Adapter<PlaceMemberAdapter.CircleMemberViewHolder> {

    private List<CircleDetailResponse.Circleperson> people;

    public PlaceMemberAdapter(List<CircleDetailResponse.Circleperson> people) {

        this.people =  people;
    }

    /**
     * Holds the row's avatar and name views, looked up once per inflated row and reused each time
     * RecyclerView rebinds that row.
     */
    class CircleMemberViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatarView;
        private TextView nameView;

        public CircleMemberViewHolder(View view) {
            super(view);

            avatarView = view.findViewById(R.id.iv_profile);
            nameView = view.findViewById(R.id.tv_name);
        }

        private void loadAvatar(String avatarUrl) {

            // A null or empty URL skips the network and loads the bundled image directly;
            // otherwise the same image is shown as the placeholder while the URL loads.
            if (!(avatarUrl == null) && !avatarUrl.isEmpty()) {

                RequestCreator requestCreator = Picasso.get().load(avatarUrl);
                requestCreator.placeholder(R.drawable.pic_samantha);
                // fit() scales the image to the view's measured size, so the request waits until
                // the view has been laid out.
                requestCreator.fit();
                requestCreator.into(avatarView);
            } else {

                RequestCreator requestCreator = Picasso.get().load(R.drawable.pic_samantha);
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
    }

    @Override
    public void onBindViewHolder(@NonNull CircleMemberViewHolder holder, int position) {

        holder.bind(people.get(position));
    }

    @NonNull
    @Override
    public CircleMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.rowitem_place_settings, parent, false);

        return new PlaceMemberAdapter.CircleMemberViewHolder(view);
    }

    @Override
    public int getItemCount() {

        return people.size();
    }
}
