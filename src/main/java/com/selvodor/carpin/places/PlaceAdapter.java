/*
 * Shows saved places as RecyclerView rows, each with an icon chosen by place type, a name and an
 * address, and reports row taps to a listener. The adapter keeps the caller's list itself, so the
 * owner must notify the adapter after changing it. Each holder binds from that list and looks its
 * place up again when clicked.
 */
package com.selvodor.carpin.places;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.places.model.CirclePlacesResponse;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {

  private List<CirclePlacesResponse.Place> places;
  private OnPlaceClickListener clickListener;

  public PlaceAdapter(List<CirclePlacesResponse.Place> places, OnPlaceClickListener listener) {
    // The list is stored by reference, not copied.
    this.places = places;
    this.clickListener = listener;
  }

  @Override
  public void onBindViewHolder(PlaceViewHolder holder, int position) {
    holder.bind(places.get(position));
  }

  @Override
  public PlaceViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.rowitem_saved_place, parent, false);
    return new PlaceViewHolder(view);
  }

  @Override
  public int getItemCount() {
    // Read on every layout pass, so it reflects the list's current size.
    return places.size();
  }

  public interface OnPlaceClickListener {
    void onPlaceClicked(CirclePlacesResponse.Place place);
  }

  /**
   * An inner class, so it can read the adapter's list and listener directly.
   */
  class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView iconView;
    private TextView nameView;
    private TextView addressView;

    public PlaceViewHolder(View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.iv_icon);
      nameView = itemView.findViewById(R.id.tv_place_name);
      addressView = itemView.findViewById(R.id.tv_place_address);
      itemView.setOnClickListener(this);
    }

    /**
     * Type ids 1 to 4 map to the house, work, generic location and school icons; any other id sets
     * nothing, so a recycled row keeps the icon it showed before.
     */
    private void setIconForType(int placeType) {
      switch (placeType) {
        case 1:
          iconView.setImageResource(R.drawable.ic_house);
          break;
        case 2:
          iconView.setImageResource(R.drawable.ic_work);
          break;
        case 3:
          iconView.setImageResource(R.drawable.ic_location_2);
          break;
        case 4:
          iconView.setImageResource(R.drawable.ic_school);
          break;
      }
    }

    private void setAddress(String address) {
      addressView.setText(address);
    }

    private void setName(String name) {
      nameView.setText(name);
    }

    public void bind(CirclePlacesResponse.Place place) {
      // getPlaceType must not be null, since its id picks the icon.
      setIconForType(place.getPlaceType().getId());
      setName(place.getName());
      setAddress(place.getAddress());
    }

    @Override
    public void onClick(View v) {
      // Reads the place at the holder's current adapter position, so a click follows the item even
      // after the list shifts. A holder with no position yet (list being laid out) ignores the tap.
      if (getAdapterPosition() == RecyclerView.NO_POSITION) {
        return;
      }
      clickListener.onPlaceClicked(places.get(getAdapterPosition()));
    }
  }
}
