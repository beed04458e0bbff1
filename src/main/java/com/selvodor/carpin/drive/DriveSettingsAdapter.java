/*
 * Binds a list of drive settings to rows showing the related user's avatar, name and a notify
 * switch, plus a pause label that is visible only while notify is off. The adapter stores the list
 * it is given and reads positions from it directly. Each row's switch writes its state back into
 * that row's Setting. Only changes the user makes by touch are passed to OnDriveSwitchListener,
 * with the setting id and the switch itself, so the listener can lock the switch and later set the
 * server's answer on it.
 */
package com.selvodor.carpin.drive;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.drive.model.DriveSettingsResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DriveSettingsAdapter extends RecyclerView.Adapter<DriveSettingsAdapter.DriveSettingViewHolder> {


    private List<DriveSettingsResponse.Setting> settings;
    private OnDriveSwitchListener switchListener;

    public DriveSettingsAdapter(List<DriveSettingsResponse.Setting> drive_settings,
                                OnDriveSwitchListener driveSwitchListener) {
        // The list and listener are kept by reference; getItemCount and onCheckedChanged read this
        // same list, so changes to it need a notify call to show.
        settings = drive_settings;
        switchListener = driveSwitchListener;
    }

    @Override
    public void onBindViewHolder(DriveSettingViewHolder holder, int position) {
        DriveSettingsResponse.Setting setting = settings.get(position);
        holder.bind(setting);
    }

    @Override
    public DriveSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rowitem_drive, parent, false);
        return new DriveSettingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }


    /**
     * Gets the id as a string plus the live switch, whose checked state already holds the new
     * value when this is called.
     */
    public interface OnDriveSwitchListener {
        void updateDriveSetting(String id, Switch driveSwitch);
    }


    class DriveSettingViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        private TextView nameView;
        private TextView pauseView;
        private Switch driveSwitch;
        private CircleImageView avatar;
        private DriveSettingsResponse.Setting setting;


        /**
         * Views are looked up once per holder here; a recycled holder reuses them and only bind
         * runs again.
         */
        public DriveSettingViewHolder(View itemView) {
            super(itemView);

            // Lookup avatar view
            avatar = itemView.findViewById(R.id.iv_profile);

            // Lookup name view
            nameView = itemView.findViewById(R.id.tv_name);

            // Lookup pause view
            pauseView = itemView.findViewById(R.id.tv_pause);

            // Lookup switch view
            driveSwitch = itemView.findViewById(R.id.sw_drive);

            // Register event handlers
            driveSwitch.setOnCheckedChangeListener(this);
        }

        /**
         * A null or empty url loads the bundled drawable directly; otherwise the same drawable
         * shows while the url loads and stays if it fails.
         */
        private void loadAvatar(String avatarUrl) {
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                // Load avatar from url
                RequestCreator rc = Picasso.get().load(avatarUrl);
                rc.fit();
                rc.placeholder(R.drawable.pic_samantha);
                rc.into(avatar);
            } else {
                // Load placeholder image
                RequestCreator rc = Picasso.get().load(R.drawable.pic_samantha);
                rc.fit();
                rc.into(avatar);
            }
        }

        /**
         * The pause label is the inverse of the switch: notify on hides it, notify off shows it.
         */
        private void updateSwitchState(boolean willNotify) {
            driveSwitch.setChecked(willNotify);

            if (willNotify) {
                pauseView.setVisibility(View.GONE);
            } else {
                pauseView.setVisibility(View.VISIBLE);
            }
        }

        private void setName(String name) {
            nameView.setText(name);
        }

        /**
         * The field is assigned before updateSwitchState because setChecked fires
         * onCheckedChanged, which writes into this.setting; in the other order a recycled row
         * would write the new state into the previous row's Setting.
         */
        public void bind(DriveSettingsResponse.Setting setting) {
            this.setting = setting;
            loadAvatar(setting.getRelatedUser().getAvatarUrl());
            setName(setting.getRelatedUser().getName());
            updateSwitchState(setting.getWillNotify());
        }

        /**
         * isPressed is false for programmatic setChecked calls such as bind and the server result.
         * Only user touches reach the server. The row's setting follows every change, so a rebind
         * shows the last state.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saving first keeps the model in step for both touched and programmatic changes, for
            // example a server reply that turns notify off is kept when the row is rebound.
            setting.setWillNotify(isChecked);
            // Unpressed events (bind, the server's reply) only update the label
            if (!buttonView.isPressed()) {
                pauseView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                return;
            }

            driveSwitch.setChecked(isChecked);

            // Update Drive Settings on server
            switchListener.updateDriveSetting(
                    String.valueOf(settings.get(getAdapterPosition()).getId()),
                    driveSwitch);

            if (isChecked) {
                pauseView.setVisibility(View.GONE);
            } else {
                pauseView.setVisibility(View.VISIBLE);
            }
        }
    }
}
