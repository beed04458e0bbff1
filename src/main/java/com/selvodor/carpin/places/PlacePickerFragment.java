/*
 * Shows a map screen where the user picks a place by address search, sets a circular area around
 * it with a seek bar, names it, and hands the result to the host activity. Typed text is debounced
 * through a Handler, pushed into a PublishSubject and turned into Places autocomplete predictions.
 * Choosing a prediction fetches its coordinates and passes them to moveToLocation, which redraws
 * the marker and circle. When the arguments describe a saved place, the name, address, radius and
 * circle are restored and later changes are sent to the server. Fragment lifecycle calls are
 * forwarded to the MapView, and search subscriptions live from onStart to onStop.
 */
package com.selvodor.carpin.places;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.selvodor.carpin.R;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;
import com.selvodor.carpin.places.model.PlaceDetailAttribute;
import com.selvodor.carpin.places.model.PlaceUpdateResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives map readiness and seek bar changes itself. The host activity must implement
 * OnPlaceSelectedListener.
 */
public class PlacePickerFragment extends Fragment implements OnMapReadyCallback,
        SeekBar.OnSeekBarChangeListener {

    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Null until a saved circle is drawn in onMapReady or a search result is chosen; isFormValid
     * refuses to submit while it is null.
     */
    private Circle circle;
    private SeekBar radiusSeekBar;
    private EditText nameEditText;
    private ImageView clearButton;
    private AutoCompleteTextView searchView;
    private TextView areaText;
    private ProgressBar progressBar;
    private PlaceMarkerRenderer clusterRenderer;
    private ClusterManager<PlaceClusterItem> clusterManager;

    private OnPlaceSelectedListener listener;
    private String placeId;
    /**
     * Non-null only when the arguments carry a saved place. This switches the fragment into edit
     * mode in onCreate, onViewCreated, onMapReady and onOptionsItemSelected.
     */
    private String savedPlaceId;
    private double savedRadius;
    private int iconResourceId;
    private String countryCode;
    private double latitude;
    private double longitude;
    private String placeName;
    private String placeAddress;
    /**
     * Seek bar position given to every newly drawn circle. With the (progress + 1) * 150 mapping,
     * step 3 yields a 600 m area.
     */
    private int radiusStep = 3;

    /**
     * The centre and radius reported to the listener. They are seeded from the arguments for a
     * saved place and replaced by moveToLocation and onProgressChanged.
     */
    private double selectedLatitude;
    private double selectedLongitude;
    private double selectedRadius;

    /**
     * Debounced queries go in here and come out in subscribeSearch. A PublishSubject keeps no
     * value, so a query emitted while nothing is subscribed is lost.
     */
    private PublishSubject<String> querySubject;
    private CompositeDisposable disposables;

    private PlacesClient placesClient;
    private PlaceSearchAdapter adapter;

    /**
     * Created on the thread that builds the fragment and uses that thread's looper, so
     * searchRunnable runs there and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Wait in milliseconds between the last keystroke and the search; searchRunnable also uses it
     * in its time check.
     */
    private long searchDelay = 1500;
    private long lastInputTime = 0;

    /**
     * The subject and the disposable container are made once per instance. onStop only clears the
     * container, so onStart can add a new subscription to it.
     */
    public PlacePickerFragment() {
        new LatLngBounds(
                new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
        querySubject = PublishSubject.create();
        disposables = new CompositeDisposable();
    }

    /**
     * The coordinates are stored under "latBounds" and "lngBounds" and read back from those keys
     * in onCreate. No saved-place keys are added here, so a fragment built this way starts a new
     * pick.
     */
    public static PlacePickerFragment newInstance(int iconResourceId,
                                                  double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putInt("icon_resource_id", iconResourceId);
        args.putDouble("latBounds", latitude);
        args.putDouble("lngBounds", longitude);
        PlacePickerFragment fragment = new PlacePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved place is recognised by the "savedCirclePlaceId" key alone; name, address and
        // radius are read from the same bundle. The selected values are seeded so that submitting
        // without a new search keeps the saved centre and radius.
        if (getArguments() != null) {
            iconResourceId = getArguments().getInt("icon_resource_id");
            latitude = getArguments().getDouble("latBounds");
            longitude = getArguments().getDouble("lngBounds");
            new LatLngBounds(
                    new LatLng(latitude, longitude), new LatLng(latitude, longitude));

            if (getArguments().getString("savedCirclePlaceId") != null) {
                placeName = getArguments().getString("placeName");
                placeAddress = getArguments().getString("placeAddress");

                savedRadius = getArguments().getDouble("placeRadius");
                savedPlaceId = getArguments().getString("savedCirclePlaceId");

                selectedLatitude = latitude;
                selectedLongitude = longitude;
                selectedRadius = savedRadius;
            }

        }

        // Initialize the SDK
        Places.initialize(getActivity().getApplicationContext(), getString(R.string.google_maps_key));

        // Create a new Places client instance
        placesClient = Places.createClient(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        ((TextView) view.findViewById(R.id.toolbar_title)).setText(getString(R.string.add_place));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        // Restores the MapView from the bundle that onSaveInstanceState writes under "map_bundle".
        // MapView.onCreate must run before getMapAsync and before the lifecycle calls forwarded in
        // the later callbacks.
        Bundle mapViewSavedInstanceState = savedInstanceState != null ?
                savedInstanceState.getBundle("map_bundle") : null;
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(mapViewSavedInstanceState);
        if (mapView != null) {
            mapView.getMapAsync(this);
        }

        searchView = view.findViewById(R.id.tv_search);
        adapter = new PlaceSearchAdapter(getActivity());
        searchView.setAdapter(adapter);
        searchView.addTextChangedListener(textWatcher);
        searchView.setOnItemClickListener(itemClickListener);

        radiusSeekBar = view.findViewById(R.id.seek_area);
        radiusSeekBar.setOnSeekBarChangeListener(this);

        areaText = view.findViewById(R.id.tv_area);
        nameEditText = view.findViewById(R.id.et_place_name);
        progressBar = view.findViewById(R.id.progress_bar);

        clearButton = view.findViewById(R.id.iv_clear_address);
        clearButton.setOnClickListener(v -> clearSearch());

        // Restores the form for a saved place. The progress is the inverse of (progress + 1) *
        // 150: a 600 m radius gives 600 / 150 - 1 = 3. The label is set directly because the
        // circle may not exist yet, and onProgressChanged only changes anything once it does.
        if (savedPlaceId != null) {
            nameEditText.setText(placeName);
            searchView.setText(placeAddress);

            Toast.makeText(getActivity(), savedRadius + "", Toast.LENGTH_SHORT).show();
            radiusSeekBar.setProgress(((int) savedRadius / 150) - 1);
            showRadius(((int) savedRadius));
        }

        // Runs after the arguments are read, because the geocoder looks up the argument
        // coordinates.
        fetchDeviceCountryCode();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_next, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        if (item.getItemId() == R.id.item_next) {

            // The listener always gets the form. A server update is sent only in edit mode and
            // only when the radius or the name differs from the saved values. For example, a saved
            // 600 m place moved to 750 m triggers updatePlaceDetail.
            if (isFormValid()) {
                listener.onPlaceSelected(iconResourceId, placeId, savedPlaceId,
                        nameEditText.getText().toString(), searchView.getText().toString(),
                        selectedLatitude, selectedLongitude, selectedRadius);

                if (savedPlaceId != null && (!(selectedRadius == savedRadius)
                        || !placeName.equals(nameEditText.getText().toString()))) {
                    updatePlaceDetail(savedPlaceId, selectedRadius, nameEditText.getText().toString());
                }
            } else {
                Toast.makeText(getActivity(), "Please fill all rows.", Toast.LENGTH_SHORT).show();
            }
        }

        // Both the home item and the next item fall through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The address check reads only the search field text, so a typed address with no chosen result
     * still needs a circle to pass.
     */
    private boolean isFormValid() {
        return !TextUtils.isEmpty(nameEditText.getText())
                && !TextUtils.isEmpty(searchView.getText()) && circle != null;
    }


    /**
     * Applies the raw style resource first. A style that is missing or fails to parse is only
     * logged, and the map still loads.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_map));
            if (!success) {
                Log.e("PlacePickerFragment", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("PlacePickerFragment", "Can't find style. Error: ", e);
        }

        this.googleMap = googleMap;

        // A stored value of 0 is treated as no preference and falls back to the normal map type.
        int mapType = PreferenceStore.getInt(getActivity(), "mapType");
        if (mapType != 0) {
            this.googleMap.setMapType(mapType);
        } else {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        //clusterdaki ikonlarımız için
        //ikonlarımızı PlaceMarkerRenderer diye modelledigimiz sınıfta cizdiriyoruz

        if (clusterManager == null) {
            clusterManager = new ClusterManager<>(getActivity(), googleMap);
            clusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm<>());
        }

        if (clusterRenderer == null) {
            clusterRenderer = new PlaceMarkerRenderer(getActivity(), googleMap, clusterManager);
            clusterManager.setRenderer(clusterRenderer);
        }

        // Edit mode: a radius of 1000 m or more zooms out to 13, otherwise 14. The saved circle
        // and marker are drawn at the argument coordinates.
        if (savedPlaceId != null) {

            int zoom;

            if (savedRadius >= 1000) {
                zoom = 13;
            } else {
                zoom = 14;
            }

            //camera zoom level
            LatLng circleLatLng = new LatLng(latitude, longitude);
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(circleLatLng, zoom));

            this.circle = this.googleMap.addCircle(new CircleOptions()
                    .center(circleLatLng)
                    .radius(savedRadius)
                    .strokeColor(Color.parseColor("#3303DD91"))
                    .strokeWidth(1)
                    .fillColor(Color.parseColor("#3303DD91")));

            clusterManager.addItem(new PlaceClusterItem(
                    new PlaceInfo(circleLatLng,
                            null, null, iconResourceId)));

            clusterManager.cluster();
        }
    }

    /**
     * Each onStart subscribes the search pipeline again, because onStop cleared every
     * subscription.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        subscribeSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();

        // clear() disposes the search, geocoder and place-fetch subscriptions but leaves the
        // container usable for the next onStart.
        disposables.clear();


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A picker restored behind another screen gets no view until it is shown again.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            Bundle mapViewBundle = new Bundle();
            mapView.onSaveInstanceState(mapViewBundle);
            outState.putBundle("map_bundle", mapViewBundle);
        }
    }

    /**
     * Fails fast with a message when the host activity does not implement the callback interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnPlaceSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnPlaceSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Runs for user drags, for setProgress calls and for the direct call in drawCircle. Without a
     * circle it does nothing, so the label is not updated before a place exists.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        seekBar.setProgress(progress);

        if (circle != null) {

            // Progress 0 gives 150 m; progress 3 gives 600 m.
            int radius = (progress + 1) * 150;

            circle.setRadius(radius);
            showRadius(radius);

            selectedRadius = radius;


            LatLng circleLatLng = new LatLng(selectedLatitude, selectedLongitude);

            //update camera
            if (selectedRadius >= 2000) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleLatLng, 12));
            } else if (selectedRadius >= 1000) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleLatLng, 13));
            } else if (selectedRadius > 300) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleLatLng, 14));
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleLatLng, 15));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Reverse-geocodes the argument coordinates off the main thread and keeps the first result's
     * country code for getSearchCountry. Errors and empty results leave countryCode null.
     */
    private void fetchDeviceCountryCode() {
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

        disposables.add(Observable.fromCallable(() -> geocoder.getFromLocation(latitude, longitude, 1))
                .subscribeOn(Schedulers.io())
                .subscribe(address -> {
                    if (address.size() > 0) {
                        countryCode = address.get(0).getCountryCode();
                    }
                }, throwable -> {
                }));
    }

    /**
     * Falls back to the default locale's country while the geocoder has no answer.
     */
    private String getSearchCountry() {
        return !TextUtils.isEmpty(countryCode) ? countryCode : Locale.getDefault().getCountry();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Cancels any pending search, so only the runnable posted after the last change can run.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Remove the previous Runnable from the Handler
            handler.removeCallbacks(searchRunnable);
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Only texts longer than two characters schedule a search; shorter ones just cancel
            // the pending one.
            if (s.length() > 2) {
                lastInputTime = System.currentTimeMillis();

                handler.postDelayed(searchRunnable, searchDelay);
            }

        }
    };

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted 1500 ms after the last input, so this check (more than 1000
            // ms since that input) normally holds when it runs.
            if (System.currentTimeMillis() > lastInputTime + searchDelay - 500) {
                // Perform the API request with the search query

                String query = searchView.getText().toString();

                // isPerformingCompletion is true while a chosen dropdown item is written into the
                // field, so picking a prediction does not start another search.
                if (query.length() > 2 && !searchView.isPerformingCompletion()) {
                    querySubject.onNext(query);
                    progressBar.setVisibility(View.VISIBLE);
                }

                if (query.length() > 0 && !clearButton.isShown()) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * delaySubscription postpones the subscription by two seconds. Queries emitted during that
     * time are not delivered, because the subject does not replay them. Results are handled on the
     * main thread because searchPlaces updates views.
     */
    private void subscribeSearch() {

        disposables.add(querySubject
                .delaySubscription(2, TimeUnit.SECONDS)
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> searchPlaces(query)));
    }

    /**
     * Each call uses a new session token, a fixed location bias, the country from getSearchCountry
     * and an address-only filter.
     */
    private void searchPlaces(String searchQuery) {
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        RectangularBounds rectangularBounds = RectangularBounds.newInstance(
                new LatLng(-33.880490, 151.184363),
                new LatLng(-33.858754, 151.229596));

        // Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()

                .setLocationBias(rectangularBounds)

                // Setting default country
                .setCountry(getSearchCountry())

                // Tercih ettigimiz prediction tipi
                .setTypeFilter(TypeFilter.ADDRESS)

                .setSessionToken(token)

                // Observable apiden karşılık alacağımız input
                .setQuery(searchQuery)
                .build();

        // The predictions are handled in the complete listener. The adapter gets the new list and
        // then filters it with the query that produced it.
        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(response -> {

                })
                .addOnFailureListener(exception -> {
                    progressBar.setVisibility(View.GONE);
                })
                .addOnCompleteListener(results -> {
                    // A failed task has no result; the failure listener has handled it.
                    if (!results.isSuccessful()) {
                        return;
                    }
                    adapter.setPredictions(results.getResult().getAutocompletePredictions());
                    adapter.getFilter().filter(searchQuery);
                    progressBar.setVisibility(View.GONE);

                });
    }

    /**
     * Wraps fetchPlace in an observable that emits the fetched Place on success and the error on
     * failure.
     */
    private Observable<Place> fetchPlaceObservable(AutocompletePrediction prediction) {
        // Emits the Place once the fetch succeeds and passes a failure to tryOnError.
        return Observable.create(e -> placesClient.fetchPlace(buildFetchRequest(prediction.getPlaceId()))
                .addOnSuccessListener(response -> e.onNext(response.getPlace()))
                .addOnFailureListener(ex -> {
                    e.tryOnError(ex);
                }));
    }

    private FetchPlaceRequest buildFetchRequest(String placeId) {
        // Only the LAT_LNG field is requested, which is all onPlaceChosen reads.
        return FetchPlaceRequest.newInstance(placeId, Arrays.asList(Place.Field.LAT_LNG));
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The prediction is looked up in the adapter by its position in the dropdown.
            AutocompletePrediction item = adapter.getItem(position);

            disposables.add(fetchPlaceObservable(item)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(place -> onPlaceChosen(place), err -> {
                    }));
        }
    };

    private void onPlaceChosen(Place place) {
        moveToLocation(place.getLatLng());
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
    }

    /**
     * Replaces any earlier choice. The single marker is rebuilt through the cluster manager, the
     * old circle is removed, and a new circle is drawn. The selected coordinates are set first,
     * because drawCircle and onProgressChanged centre the camera on them.
     */
    private void moveToLocation(LatLng latLng) {

        selectedLatitude = latLng.latitude;
        selectedLongitude = latLng.longitude;

        //change map camera
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

        //change cluster item
        if (clusterManager.getAlgorithm().getItems().size() > 0) {
            clusterManager.clearItems(); //clear cluster items
        }

        clusterManager.addItem(new PlaceClusterItem(
                new PlaceInfo(latLng, null, null, iconResourceId)));

        clusterManager.cluster();

        //change circle
        if (circle != null) {
            removeCircle();
        }
        drawCircle(latLng);
    }

    private void removeCircle() {
        circle.remove();
    }

    /**
     * The new circle starts at radiusStep * 150 m. onProgressChanged then moves the bar to
     * radiusStep and applies the (progress + 1) * 150 mapping to the circle, the label and
     * selectedRadius, also when the bar already stood at radiusStep.
     */
    private void drawCircle(LatLng latLng) {
        //show drawn circle

        circle = googleMap.addCircle(new CircleOptions()
                .center(latLng)
                .radius(radiusStep * 150)
                .strokeColor(Color.parseColor("#3303DD91"))
                .strokeWidth(1)
                .fillColor(Color.parseColor("#3303DD91")));

        // The direct call is needed because setProgress reports nothing when the bar already
        // stands at radiusStep. Afterwards the 450 m start radius becomes (3 + 1) * 150 = 600 m.
        onProgressChanged(radiusSeekBar, radiusStep, false);
    }

    private void showRadius(int radius) {
        // For example, 600 is shown as "600 m area".
        areaText.setText(String.format(Locale.getDefault(), "%d m area", radius));
    }

    private void updatePlaceDetail(String placeId, double radius, String name) {
        // Sends the stored "Authentication" preference with the place id and the new name and
        // radius. The response and any failure are not acted on.
        Call<PlaceUpdateResponse> call = new RestClient().getApiService().updatePlaceDetail(
                PreferenceStore.getString(getActivity(), "Authentication"),
                placeId,
                new PlaceDetailAttribute(name, radius));

        call.enqueue(new Callback<PlaceUpdateResponse>() {
            @Override
            public void onResponse(Call<PlaceUpdateResponse> call, Response<PlaceUpdateResponse> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<PlaceUpdateResponse> call, Throwable t) {

            }
        });
    }

    /**
     * The cleared text is shorter than three characters, so the text watcher schedules no search.
     */
    private void clearSearch() {
        searchView.getText().clear();
        clearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Gets the icon, place id, saved place id (null for a new place), name, address text, centre
     * and radius in metres.
     */
    public interface OnPlaceSelectedListener {
        void onPlaceSelected(int iconSelectedId, String placeId, String savedPlaceId, String placeName, String placeAddress,
                             double latitude, double longitude, double radius);
    }
}
