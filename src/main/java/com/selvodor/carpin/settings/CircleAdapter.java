/*
 * Shows a list of circles in a RecyclerView, one row per circle with a fixed group icon, its name
 * and a user count. A tapped row's circle is reported to the listener given at construction. Rows
 * read straight from the list field assigned in the constructor, so changes to that list show up
 * only after a notify call.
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
import com.selvodor.carpin.circle.model.CircleListResponse;

import java.util.List;

public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.CircleViewHolder> {

    /**
     * Receives the circle behind a tapped row.
     */
    interface OnCircleClickListener {
        void onCircleClick(CircleListResponse.Circle circle);
    }

    class CircleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView groupIcon;
        private TextView nameView, countView;

        /**
         * The id of the row's root view, kept so that onClick acts only on clicks on the row
         * itself.
         */
        private int itemViewId;


        public CircleViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemViewId = itemView.getId();

            groupIcon = itemView.findViewById(R.id.iv_group);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
        }

        private void setIcon(int resourceId) {
            groupIcon.setImageResource(resourceId);
        }

        /**
         * Uses the plural only above one: 2 gives "2 users", while 1 gives "1 user" and 0 gives "0
         * user".
         */
        private void setPeopleCount(int count) {

            String countAsString;

            if (count > 1) {
                countAsString = String.valueOf(count) + " " + "users";
            } else {
                countAsString = String.valueOf(count) + " " + "user";
            }

            countView.setText(countAsString);
        }

        private void setName(String name) {
            nameView.setText(name);
        }

        /**
         * Every bind sets the same drawable, then the name and the count taken from the circle.
         */
        public void bind(CircleListResponse.Circle circle) {
            setIcon(R.drawable.ic_group);
            setName(circle.getName());
            setPeopleCount(circle.getPeopleCount());

        }

        @Override
        public void onClick(View v) {
            // A row being removed has no position any more.
            if (v.getId() == itemViewId && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onCircleClick(circles.get(getAdapterPosition()));
            }
        }
    }

    private List<CircleListResponse.Circle> circles;
    private OnCircleClickListener listener;

    public CircleAdapter(List<CircleListResponse.Circle> circles, OnCircleClickListener listener) {
        this.circles = circles;
        this.listener = listener;
    }

    /**
     * Reads the count before clear() makes it zero; with an empty list, it notifies a range of
     * zero rows.
     */
    public void clearCircles() {
        notifyItemRangeRemoved(0, circles.size());
        circles.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull CircleViewHolder viewHolder, int position) {
        CircleListResponse.Circle circle = circles.get(position);
        viewHolder.bind(circle);
    }

    @NonNull
    @Override
    public CircleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new CircleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowitem_my_circles, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }
}
