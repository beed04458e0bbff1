/*
 * Binds each PlaceSetting to a row with the related user's avatar, name, and switches for arrival
 * and leave notifications. Each holder registers itself once as the listener of both switches.
 * Checked changes made while binding are ignored, and only taps are passed to
 * OnSettingToggleListener with the setting id and both switches.
 */
package com.selvodor.carpin.places;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.places.model.PlaceDetailResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PlaceSettingsAdapter extends RecyclerView.Adapter<PlaceSettingsAdapter.PlaceSettingViewHolder> {

    /**
     * Held by reference and read for every bind and toggle; the caller owns the list.
     */
    private List<PlaceDetailResponse.PlaceSetting> settings;
    private OnSettingToggleListener listener;

    @Override
    public PlaceSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rowitem_place_settings, parent, false);
        return new PlaceSettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceSettingViewHolder holder, int position) {
        holder.bind(settings.get(position));
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    public PlaceSettingsAdapter(List<PlaceDetailResponse.PlaceSetting> settings, OnSettingToggleListener listener) {
        this.settings = settings;
        this.listener = listener;
    }

    class PlaceSettingViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private CircleImageView avatarImage;
        private TextView nameText;
        private Switch arriveSwitch;
        private Switch leaveSwitch;

        public PlaceSettingViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_profile);
            nameText = itemView.findViewById(R.id.tv_name);
            arriveSwitch = itemView.findViewById(R.id.sw_arrive);
            leaveSwitch = itemView.findViewById(R.id.sw_leave);

            // Registered once per holder; holders are reused, so the row for each toggle is found
            // in onCheckedChanged.
            arriveSwitch.setOnCheckedChangeListener(this);
            leaveSwitch.setOnCheckedChangeListener(this);
        }

        public void bind(PlaceDetailResponse.PlaceSetting setting) {
            //set avatar
            loadAvatar(setting.getRelatedUser().getAvatarUrl());
            setName(setting.getRelatedUser().getName());
            // setChecked here fires onCheckedChanged, but the switch is not pressed, so binding
            // never reaches the listener.
            setArrivalChecked(setting.getNotifyOnArrival());
            setLeaveChecked(setting.getNotifyOnLeave());
        }

        private void setName(String name) {
            nameText.setText(name);
        }

        private void setArrivalChecked(boolean checked) {
            arriveSwitch.setChecked(checked);
        }

        private void setLeaveChecked(boolean checked) {
            leaveSwitch.setChecked(checked);
        }

        private void loadAvatar(String url) {
            // A null or empty URL loads the bundled drawable directly; otherwise that drawable is
            // shown as the placeholder while the URL loads. fit() scales the image to the view's
            // size.
            if (url == null || url.isEmpty()) {
                final RequestCreator requestCreator = Picasso.get()
                        .load(R.drawable.pic_samantha);
                requestCreator.fit();
                requestCreator.into(avatarImage);

            } else {
                final RequestCreator requestCreator = Picasso.get()
                        .load(url);
                requestCreator.placeholder(R.drawable.pic_samantha);
                requestCreator.fit();
                requestCreator.into(avatarImage);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both cases require isPressed, which filters out the programmatic changes made in
            // bind. The setting is found by the holder's current adapter position, and both
            // switches are passed so the listener can read both states at once.
            switch (buttonView.getId()) {
                case R.id.sw_arrive:
                    if (buttonView.isPressed()) {
                        arriveSwitch.setChecked(isChecked);
                        listener.onSettingChanged(String.valueOf(settings.get(
                                getAdapterPosition()).getId()), arriveSwitch, leaveSwitch);
                    }
                    break;
                case R.id.sw_leave:
                    if (buttonView.isPressed()) {
                        leaveSwitch.setChecked(isChecked);
                        listener.onSettingChanged(String.valueOf(settings.get(
                                getAdapterPosition()).getId()), arriveSwitch, leaveSwitch);
                    }
                    break;
            }
        }
    }

    public interface OnSettingToggleListener {
        void onSettingChanged(String id, Switch arriveSwitch, Switch leaveSwitch);
    }
}
