// Stand-in for the Google Places SDK: widget.AutocompleteSupportFragment, a search field that can
// be declared in layouts. Its view is an EditText; on the search (or done) action it asks a Places
// client for predictions of the text, takes the first one, fetches it with the chosen place
// fields and hands the Place to the listener, or a Status to onError when nothing is found.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment() {
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText input = new EditText(requireContext());
        input.setSingleLine(true);
        input.setHint("Search");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                search(view.getText().toString());
                return true;
            }
            return false;
        });
        return input;
    }

    private void search(String query) {
        if (!Places.isInitialized()) {
            fail(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Places must be initialized first."));
            return;
        }
        PlacesClient client = Places.createClient(requireContext());
        // No country, location bias or type filter reaches this request, whereas the SDK widget
        // passes on those set through setCountries, setLocationBias and setTypesFilter, which this
        // stub does not offer.
        client.findAutocompletePredictions(FindAutocompletePredictionsRequest.builder().setQuery(query).build())
                .addOnSuccessListener(response -> {
                    List<AutocompletePrediction> predictions = response.getAutocompletePredictions();
                    if (predictions.isEmpty()) {
                        fail(new Status(CommonStatusCodes.ERROR, "No place found for: " + query));
                        return;
                    }
                    client.fetchPlace(FetchPlaceRequest.newInstance(predictions.get(0).getPlaceId(), placeFields))
                            .addOnSuccessListener(fetched -> {
                                if (listener != null) {
                                    listener.onPlaceSelected(fetched.getPlace());
                                }
                            })
                            .addOnFailureListener(this::fail);
                })
                .addOnFailureListener(this::fail);
    }

    private void fail(Exception e) {
        fail(e instanceof ApiException
                ? ((ApiException) e).getStatus()
                : new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage()));
    }

    private void fail(Status status) {
        if (listener != null) {
            listener.onError(status);
        }
    }
}
