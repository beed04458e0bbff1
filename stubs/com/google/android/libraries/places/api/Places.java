// Stand-in for the Google Places SDK: Places, the SDK's entry point. Its clients hand on to
// android.location.Geocoder: autocomplete looks the query up with getFromLocationName and turns
// each address into a prediction; fetchPlace returns an address the client has predicted. Results
// come back as Tasks whose listeners run on the main thread. (Under Robolectric the geocoder
// finds nothing unless a test's shadow supplies addresses for
// Geocoder.getFromLocationName(String, int, GeocodeListener).)
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Places {

    private static volatile boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("Context must not be null.");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new GeocoderPlacesClient(context.getApplicationContext());
    }

    private static final class GeocoderPlacesClient implements PlacesClient {

        private static final int MAX_RESULTS = 5;

        private final Context context;
        /**
         * Place ids are remembered only by the client that predicted them. fetchPlace on any other
         * client fails with "Place not found", whereas the Places SDK fetches any valid place id
         * from its service.
         */
        private final Map<String, Address> predicted = Collections.synchronizedMap(new HashMap<>());

        GeocoderPlacesClient(Context context) {
            this.context = context;
        }

        /**
         * Addresses outside the request's country (when both are known) are left out. From API 33
         * the geocoder answers through a listener; before that it is asked synchronously.
         */
        @Override
        @SuppressWarnings("deprecation")
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
                FindAutocompletePredictionsRequest request) {
            TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    geocoder.getFromLocationName(request.getQuery(), MAX_RESULTS, new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            source.setResult(toResponse(request, addresses));
                        }

                        @Override
                        public void onError(String message) {
                            source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, message)));
                        }
                    });
                } else {
                    source.setResult(toResponse(request,
                            geocoder.getFromLocationName(request.getQuery(), MAX_RESULTS)));
                }
            } catch (IOException e) {
                source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage())));
            } catch (IllegalArgumentException e) {
                source.setException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage())));
            }
            return source.getTask();
        }

        private FindAutocompletePredictionsResponse toResponse(FindAutocompletePredictionsRequest request,
                                                               List<Address> addresses) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (addresses != null) {
                for (Address address : addresses) {
                    String country = request.getCountry();
                    if (country != null && address.getCountryCode() != null
                            && !country.equalsIgnoreCase(address.getCountryCode())) {
                        continue;
                    }
                    String placeId = placeIdOf(address);
                    predicted.put(placeId, address);
                    String fullText = fullTextOf(address);
                    int comma = fullText.indexOf(", ");
                    predictions.add(AutocompletePrediction.builder(placeId)
                            .setPrimaryText(comma < 0 ? fullText : fullText.substring(0, comma))
                            .setSecondaryText(comma < 0 ? "" : fullText.substring(comma + 2))
                            .setFullText(fullText)
                            .build());
                }
            }
            return FindAutocompletePredictionsResponse.newInstance(predictions);
        }

        /** Only the fields the request names are filled in. */
        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
            Address address = predicted.get(request.getPlaceId());
            if (address == null) {
                source.setException(new ApiException(new Status(CommonStatusCodes.ERROR,
                        "Place not found: " + request.getPlaceId())));
                return source.getTask();
            }
            String fullText = fullTextOf(address);
            int comma = fullText.indexOf(", ");
            List<Place.Field> fields = request.getPlaceFields();
            Place.Builder place = Place.builder();
            if (fields.contains(Place.Field.ID)) {
                place.setId(request.getPlaceId());
            }
            if (fields.contains(Place.Field.NAME)) {
                place.setName(comma < 0 ? fullText : fullText.substring(0, comma));
            }
            if (fields.contains(Place.Field.ADDRESS)) {
                place.setAddress(fullText);
            }
            if (fields.contains(Place.Field.LAT_LNG) && address.hasLatitude() && address.hasLongitude()) {
                place.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
            }
            source.setResult(FetchPlaceResponse.newInstance(place.build()));
            return source.getTask();
        }

        /**
         * Ids here are the coordinates to six decimals, or the address text when there are none.
         * They are not the opaque ids the SDK returns. Two addresses with the same coordinates
         * share one id, and the later one replaces the earlier one in predicted.
         */
        private static String placeIdOf(Address address) {
            if (address.hasLatitude() && address.hasLongitude()) {
                return String.format(Locale.ROOT, "%.6f,%.6f", address.getLatitude(), address.getLongitude());
            }
            return fullTextOf(address);
        }

        /** The address lines joined with ", ", or the feature name when there are none. */
        private static String fullTextOf(Address address) {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            if (lines.isEmpty()) {
                return address.getFeatureName() != null ? address.getFeatureName() : "";
            }
            return String.join(", ", lines);
        }
    }
}
