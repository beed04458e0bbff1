/*
 * Callback for a chosen place; PlacesActivity opens its settings screen.
 */
package com.selvodor.carpin.places;

import com.selvodor.carpin.places.model.CirclePlacesResponse;

public interface SavedPlaceSelectionListener {
  void onPlaceSelected(CirclePlacesResponse.Place place);
}
