/*
 * Hosts the places flow in one container, switching between an info screen, the saved places list,
 * a place picker and place settings. onCreate picks the first screen, onAccountNavigation maps
 * button ids to screens, and both place-selection callbacks open the settings screen; all of them
 * go through showFragment. The map bounds read from the launching intent are kept in fields and
 * handed to every picker.
 */
package com.selvodor.carpin.places;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.places.model.CirclePlacesResponse;

public class PlacesActivity extends AppCompatActivity implements AccountNavigationListener,
    PlacePickerFragment.OnPlaceSelectedListener, SavedPlaceSelectionListener {
  /**
   * Zero when the intent has no extras or lacks that extra.
   */
  private double latBounds;
  private double lngBounds;

  @Override
  public void onPlaceSelected(CirclePlacesResponse.Place place) {
    int drawable;
    // Type ids 1, 2 and 4 pick the house, work and school icons; every other id, including 3, gets
    // the generic location icon, which matches PlaceAdapter's rows.
    if (place.getPlaceType().getId() == 1) {
      drawable = R.drawable.ic_house;
    } else if (place.getPlaceType().getId() == 2) {
      drawable = R.drawable.ic_work;
    } else if (place.getPlaceType().getId() == 4) {
      drawable = R.drawable.ic_school;
    } else {
      drawable = R.drawable.ic_location_2;
    }
    // A saved place puts its id, as text, in the savedPlaceId position and leaves placeId null.
    PlaceSettingsFragment placeSettingsFragment = PlaceSettingsFragment.newInstance(
        drawable,
        null,
        String.valueOf(place.getId()),
        place.getName(),
        place.getAddress(),
        Double.valueOf(place.getLatitude()),
        Double.valueOf(place.getLongitude()),
        Double.valueOf(place.getRadiusInMeters()));
    showFragment(placeSettingsFragment, true);
  }

  @Override
  public void onPlaceSelected(int imageTypeIcon,
      String placeId,
      String savedPlaceId,
      String name,
      String address,
      double latitude,
      double longitude,
      double radiusInMeters) {
    PlaceSettingsFragment placeSettingsFragment = PlaceSettingsFragment.newInstance(
        imageTypeIcon,
        placeId,
        savedPlaceId,
        name,
        address,
        latitude,
        longitude,
        radiusInMeters);
    // Both overloads push the settings screen onto the back stack, so back returns to the screen
    // that chose the place.
    showFragment(placeSettingsFragment, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_places);
    if (getIntent().getExtras() != null) {
      Intent intent = getIntent();
      latBounds = intent.getDoubleExtra("latBounds", 0);
      lngBounds = intent.getDoubleExtra("lngBounds", 0);
    }
    // A recreated activity keeps the screen its fragment manager restored.
    if (savedInstanceState != null) {
      return;
    }
    String isPlacesInfoSeen = PreferenceStore.getString(this, "isPlacesInfoSeen");

    // Any stored value, even an empty one, marks the info screen as seen; only a missing key shows
    // it. Neither first screen is on the back stack, so back leaves the activity.
    if (isPlacesInfoSeen != null) {
      PlacesFragment placesFragment = new PlacesFragment();
      showFragment(placesFragment, false);
    } else {
      PlaceInfoFragment placeInfoFragment = PlaceInfoFragment.newInstance();
      showFragment(placeInfoFragment, false);
    }
  }

  @Override
  public void onAccountNavigation(int buttonId) {
    // Ids matching no branch change nothing.
    if (buttonId == R.id.btn_start) {
      PlacesFragment placesFragment = new PlacesFragment();
      showFragment(placesFragment, false);
    }
    if (buttonId == R.id.item_about) {
      PlaceInfoFragment placeInfoFragment = PlaceInfoFragment.newInstance();
      showFragment(placeInfoFragment, false);
    }
    // Each place button opens the picker with its own icon and the stored bounds, on the back
    // stack so back returns here.
    if (buttonId == R.id.btn_house) {
      PlacePickerFragment placePickerFragment = PlacePickerFragment.newInstance(
          R.drawable.ic_house, latBounds, lngBounds);
      showFragment(placePickerFragment, true);
    }
    if (buttonId == R.id.btn_workplace) {
      PlacePickerFragment placePickerFragment = PlacePickerFragment.newInstance(
          R.drawable.ic_work, latBounds, lngBounds);
      showFragment(placePickerFragment, true);
    }
    if (buttonId == R.id.btn_school) {
      PlacePickerFragment placePickerFragment = PlacePickerFragment.newInstance(
          R.drawable.ic_school, latBounds, lngBounds);
      showFragment(placePickerFragment, true);
    }
    if (buttonId == R.id.btn_other_location) {
      PlacePickerFragment placePickerFragment = PlacePickerFragment.newInstance(
          R.drawable.ic_location_2, latBounds, lngBounds);
      showFragment(placePickerFragment, true);
    }
  }

  public void showFragment(Fragment fragment, boolean addToBackStack) {
    FragmentTransaction fragmentTransaction =
        getSupportFragmentManager().beginTransaction();
    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
        android.R.anim.slide_out_right,
        android.R.animator.fade_in,
        android.R.animator.fade_out);
    // replace removes whatever fragment is in the container, so only one screen is shown at a
    // time.
    fragmentTransaction.replace(R.id.fl_container, fragment);
    if (addToBackStack) {
      fragmentTransaction.addToBackStack(null);
    }
    // commit is asynchronous and throws IllegalStateException once the activity has saved its
    // state.
    fragmentTransaction.commit();
  }
}
