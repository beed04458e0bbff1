/*
 * Backs an autocomplete text field with a list of predictions supplied from outside through
 * setPredictions. getItem and getCount read that list instead of ArrayAdapter's own storage. The
 * filter hands back the same list whatever text is typed, and getView fills a reused row with each
 * prediction's primary and secondary text.
 */
package com.selvodor.carpin.places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.selvodor.carpin.R;

import java.util.List;

public class PlaceSearchAdapter extends ArrayAdapter<AutocompletePrediction> {
  /**
   * Must be set before the adapter is queried, because getCount and getItem read it without a null
   * check.
   */
  private List<AutocompletePrediction> predictions;

  public PlaceSearchAdapter(Context context) {
    super(context, R.layout.rowitem_place_search);
  }

  @Override
  public AutocompletePrediction getItem(int position) {
    return predictions.get(position);
  }

  public void setPredictions(List<AutocompletePrediction> predictions) {
    // Replaces the list without notifying; the rows refresh when the filter publishes results or
    // the caller notifies.
    this.predictions = predictions;
  }

  @Override
  public int getCount() {
    return predictions.size();
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      public CharSequence convertResultToString(Object resultValue) {
        if (resultValue instanceof AutocompletePrediction) {
          // This text is what the field shows after a prediction is picked. Passing null means no
          // character style is applied.
          return ((AutocompletePrediction) resultValue).getFullText(null);
        } else {
          return super.convertResultToString(resultValue);
        }
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        // The constraint is ignored: this runs on a worker thread and returns whatever list
        // setPredictions last stored.
        filterResults.values = predictions;
        filterResults.count = predictions != null ? predictions.size() : 0;

        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence constraint,
          FilterResults results) {

        // With zero predictions the adapter is invalidated rather than changed, which lets the
        // dropdown close instead of showing an empty list.
        if ((results != null) && results.count > 0) {
          predictions = (List<AutocompletePrediction>) results.values;
          notifyDataSetChanged();
        } else {
          notifyDataSetInvalidated();
        }
      }
    };
  }

  @Override
  public View getView(int position, View convertView,
      ViewGroup parent) {
    View view;
    PlaceSearchViewHolder viewHolder;
    if (convertView == null) {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowitem_place_search, parent, false);
      viewHolder = new PlaceSearchViewHolder();
      viewHolder.nameView = view.findViewById(R.id.tv_name);
      viewHolder.addressView = view.findViewById(R.id.tv_address);
      view.setTag(viewHolder);
    } else {
      view = convertView;
      viewHolder = (PlaceSearchViewHolder) view.getTag();
    }
    AutocompletePrediction prediction = getItem(position);
    viewHolder.nameView.setText(prediction.getPrimaryText(null));
    viewHolder.addressView.setText(prediction.getSecondaryText(null));
    return view;
  }

  class PlaceSearchViewHolder {
    TextView nameView;
    TextView addressView;
  }
}
