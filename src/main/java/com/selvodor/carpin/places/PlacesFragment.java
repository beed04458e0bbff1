/*
 * Loads the places of the circle id stored under LastJoinedCircle from the REST API, lists them in
 * a vertical RecyclerView and hands a tapped place to the host's place-selection callback.
 * onViewCreated sets up the toolbar, progress bar and list, starts the asynchronous load, then
 * wires the four add buttons to onClick. The place count from the latest successful response feeds
 * isLimitReached, which decides whether an add button navigates through the host or opens the
 * free-usage limit dialog. Both listener fields exist only between onAttach and onDetach.
 */
package com.selvodor.carpin.places;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;
import com.selvodor.carpin.ErrorDialogFragment;
import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;
import com.selvodor.carpin.places.model.CirclePlacesResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen listing the places of the last joined circle, with buttons to add a house, workplace,
 * school or other place. The host activity must implement both AccountNavigationListener and
 * SavedPlaceSelectionListener, and onAttach enforces this.
 */
public class PlacesFragment extends Fragment implements View.OnClickListener, PlaceAdapter.OnPlaceClickListener {

    private AccountNavigationListener navigationListener;
    private SavedPlaceSelectionListener placeSelectedListener;
    private MaterialButton houseButton, workplaceButton, schoolButton, otherLocationButton;
    private RecyclerView placesList;
    private ProgressBar progressBar;
    /**
     * Size of the list from the last successful load; it stays 0 until a response arrives, so
     * until then isLimitReached returns false.
     */
    private int placeCount;

    // non-premium users may save only one place
    private boolean isLimitReached() {
        // Example: with 1 saved place and premiumStatus false the result is true and every add
        // button shows the dialog; with 0 places, or with premiumStatus true, it is false.
        return placeCount >= 1 && !PreferenceStore.getBoolean(getActivity(), "premiumStatus");

    }

    /**
     * Shows the progress bar, then queues the request with the stored Authentication value and
     * LastJoinedCircle id; the callback runs later, after onViewCreated has returned.
     */
    private void loadPlaces() {
        progressBar.setVisibility(View.VISIBLE);
        RestClient restClient = new RestClient();
        restClient.getApiService().getCirclePlaces(PreferenceStore.getString(getActivity(), "Authentication"), PreferenceStore.getString(getActivity(), "LastJoinedCircle")).enqueue(new Callback<CirclePlacesResponse>() {
            @Override
            public void onResponse(Call<CirclePlacesResponse> call, Response<CirclePlacesResponse> response) {

                // An unsuccessful status or null data leaves the list and placeCount untouched; in
                // every case the progress bar is hidden afterwards.
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        List<CirclePlacesResponse.Place> places = response.body().getData().getPlaces();
                        placeCount = places.size();
                        // An empty list still sets placeCount to 0, but attaches no adapter.
                        if (places.size() > 0) {
                            // The fragment itself is the adapter's OnPlaceClickListener, the
                            // interface whose onPlaceClicked is implemented below.
                            PlaceAdapter placeAdapter = new PlaceAdapter(places, PlacesFragment.this);
                            placesList.setAdapter(placeAdapter);
                            placeAdapter.notifyDataSetChanged();
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CirclePlacesResponse> call, Throwable t) {
                // A failed call only hides the progress bar; no message is shown and placeCount
                // keeps its earlier value.
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    private void showLimitDialog() {
        // Shown through the child fragment manager with the free_usage_limit text.
        ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(getString(R.string.free_usage_limit));
        dialog.show(getChildFragmentManager(), dialog.getTag());
    }

    /**
     * Removes the FLAG_LAYOUT_NO_LIMITS that PlaceInfoFragment adds and, from API 23 (M) on, asks
     * for dark status bar icons; below M the system UI flags are left as they were.
     */
    private void configureWindow() {
        //update the window flags
        Window window = getActivity().getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
        // update the system UI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onPlaceClicked(CirclePlacesResponse.Place place) {
        String placeName = getString(R.string.place_name);
        Toast.makeText(getActivity(), placeName + ": " + place.getName(), Toast.LENGTH_SHORT).show();
        placeSelectedListener.onPlaceSelected(place);
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // check that the host
        // activity implements the
        // required listeners
        try {
            navigationListener = (AccountNavigationListener) context;
            // Both casts share one try, so a host lacking either interface fails attach with the
            // combined message.
            placeSelectedListener = (SavedPlaceSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString()
                            + " must implement AccountNavigationListener and SavedPlaceSelectionListener"
            );
        }
    }

    @Override
    public void onClick(View v) {
        // All four add buttons are guarded the same way, and each navigates with its own view id,
        // which equals v.getId() in its case.
        switch (v.getId()) {
            case R.id.btn_house: {
                if (!isLimitReached()) {
                    navigationListener.onAccountNavigation(houseButton.getId());
                } else {
                    showLimitDialog();
                }
            }
            break;
            case R.id.btn_other_location: {
                if (!isLimitReached()) {
                    navigationListener.onAccountNavigation(otherLocationButton.getId());
                } else {
                    showLimitDialog();
                }
            }
            break;
            case R.id.btn_school: {
                if (!isLimitReached()) {
                    navigationListener.onAccountNavigation(schoolButton.getId());
                } else {
                    showLimitDialog();
                }
            }
            break;
            case R.id.btn_workplace: {
                if (!isLimitReached()) {
                    navigationListener.onAccountNavigation(workplaceButton.getId());
                } else {
                    showLimitDialog();
                }
            }
            break;
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_about, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        configureWindow();

        return inflater.inflate(R.layout.fragment_places, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationListener = null;
        placeSelectedListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Neither branch returns early, so after onBackPressed or the about navigation the item
        // still goes to super.onOptionsItemSelected.
        if (item.getItemId() == android.R.id.home)
            getActivity().onBackPressed();
        if (item.getItemId() == R.id.item_about) {
            navigationListener.onAccountNavigation(item.getItemId());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.places));

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        setHasOptionsMenu(true);


        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        progressBar = view.findViewById(R.id.progress_bar);
        placesList = view.findViewById(R.id.rv_saved_places);
        placesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Started before the buttons are looked up; the callback only touches the list, progress
        // bar and placeCount, which are ready by now.
        loadPlaces();

        houseButton = view.findViewById(R.id.btn_house);
        workplaceButton = view.findViewById(R.id.btn_workplace);
        schoolButton = view.findViewById(R.id.btn_school);
        otherLocationButton = view.findViewById(R.id.btn_other_location);

        houseButton.setOnClickListener(this);
        workplaceButton.setOnClickListener(this);
        schoolButton.setOnClickListener(this);
        otherLocationButton.setOnClickListener(this);

    }
}
