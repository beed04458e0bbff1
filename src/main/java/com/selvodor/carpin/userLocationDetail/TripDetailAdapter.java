/*
 * Feeds a RecyclerView with one row per place-history entry. onCreateViewHolder inflates the trip
 * row layout and caches its views in a PlaceViewHolder. onBindViewHolder passes the entry at the
 * row's position to bind, which writes the icon, top speed, start and end clock times and the
 * related place's address. The adapter reads the list it was given on every size and bind call, so
 * later changes to that list show only after the usual RecyclerView notify calls.
 */
package com.selvodor.carpin.userLocationDetail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.home.model.CirclePlaceHistoryListResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TripDetailAdapter extends RecyclerView.Adapter<TripDetailAdapter.PlaceViewHolder> {

    /**
     * Kept by reference from the constructor. It must be non-null because getItemCount calls size
     * on it.
     */
    private List<CirclePlaceHistoryListResponse.PlaceList> places;

    public TripDetailAdapter(List<CirclePlaceHistoryListResponse.PlaceList> places) {
        this.places = places;
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, int position) {
        CirclePlaceHistoryListResponse.PlaceList place = places.get(position);
        holder.bind(place);
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is still passed
        // so the row gets layout params from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowitem_trip_detail, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView activityIcon;
        private TextView tripNameText;
        private TextView speedText;
        private TextView startTimeText;
        private TextView endTimeText;

        public PlaceViewHolder(View itemView) {
            super(itemView);

            activityIcon = itemView.findViewById(R.id.iv_activity);
            tripNameText = itemView.findViewById(R.id.tv_trip_name);
            speedText = itemView.findViewById(R.id.tv_speed_value);
            startTimeText = itemView.findViewById(R.id.tv_time_start);
            endTimeText = itemView.findViewById(R.id.tv_time_end);
            TextView durationText = itemView.findViewById(R.id.tv_duration);
        }

        /**
         * Every row gets the same location drawable; no icon is chosen per entry.
         */
        private void setDefaultIcon() {
            activityIcon.setImageResource(R.drawable.ic_location);
        }

        /**
         * Appends a space and the unit, so "42" shows as "42 km/hr".
         */
        private void setSpeed(String hSpeed) {
            speedText.setText(hSpeed + " " + "km/hr");
        }

        /**
         * Takes characters 11 to 15, which is HH:mm in a "yyyy-MM-ddTHH:mm:ss" string, and clears
         * the view for a null or empty one. Non-empty strings shorter than 16 characters throw
         * StringIndexOutOfBoundsException.
         */
        private void setStartTime(String startedAt) {
            if (!TextUtils.isEmpty(startedAt)) {
                startTimeText.setText(startedAt.substring(11, 16));
            } else {
                startTimeText.setText("");
            }
        }

        /**
         * Same slicing as setStartTime, applied to the finish time: a value whose characters 11 to
         * 15 are 14:05 shows 14:05, and null or empty clears the view.
         */
        private void setEndTime(String finishedAt) {
            if (!TextUtils.isEmpty(finishedAt)) {
                endTimeText.setText(finishedAt.substring(11, 16));
            } else {
                endTimeText.setText("");
            }
        }

        private void setTripName(String relatedPlaceName) {

            tripNameText.setText(relatedPlaceName);
        }

        public void bind(CirclePlaceHistoryListResponse.PlaceList place) {
            // Every view is set again on every bind because holders are recycled between rows.
            setDefaultIcon();
            setSpeed(place.getHighestSpeed());
            setStartTime(place.getStartedAt());
            setEndTime(place.getFinishedAt());
            // With no related place the name is cleared, so text left from the row this holder
            // showed before does not stay.
            if(place.getRelatedPlace()!=null) {
                setTripName(place.getRelatedPlace().getAddress());
            } else {
                setTripName("");
            }
        }
    }
}
