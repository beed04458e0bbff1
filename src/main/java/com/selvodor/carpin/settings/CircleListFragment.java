/*
 * Lists the user's circles and lets the user open one or create a new one. onViewCreated sets up
 * the toolbar, the create button and an adapter over the shared circles list. onStart then fetches
 * the list from the server every time the fragment starts, so a circle created in CircleActivity
 * appears on return. Tapping a circle is passed to the host through
 * CircleEventListener.onViewCircle, which onAttach requires the host to implement. The create
 * button launches CircleActivity with an action extra.
 */
package com.selvodor.carpin.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.selvodor.carpin.circle.CircleActivity;
import com.selvodor.carpin.circle.model.CircleListResponse;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CircleListFragment extends Fragment implements View.OnClickListener, CircleAdapter.OnCircleClickListener {

    private CircleAdapter adapter;
    /**
     * The same list object the adapter holds; loadCircles changes it and then notifies the
     * adapter.
     */
    private List<CircleListResponse.Circle> circles = new ArrayList<>();
    private CircleEventListener listener;
    private MaterialButton createButton;
    private ProgressBar progressBar;

    public CircleListFragment() {
        // Required empty public constructor
    }

    /**
     * Asynchronous, and runs on every onStart. clearCircles followed by addAll replaces the list
     * rather than appending to it, so repeated starts do not duplicate rows.
     */
    private void loadCircles() {
        progressBar.setVisibility(View.VISIBLE);
        RestClient restClient = new RestClient();
        Call<CircleListResponse> call = restClient.getApiService().getCircleList(
                PreferenceStore.getString(getActivity(), "Authentication"));
        call.enqueue(new Callback<CircleListResponse>() {
            @Override
            public void onResponse(Call<CircleListResponse> call, Response<CircleListResponse> response) {
                // Needs both a successful response and non-null data; otherwise the list already
                // on screen stays.
                if (response.isSuccessful() && response.body().getData() != null) {
                    adapter.clearCircles();
                    circles.addAll(response.body().getData().getCircles());
                    adapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CircleListResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCircleClick(CircleListResponse.Circle circle) {
        // The fragment does not open the circle itself; the host decides what to show.
        listener.onViewCircle(circle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws when the host does not implement the interface; the rethrow names
            // the host.
            listener = ((CircleEventListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CircleEventListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create_circle) {
            Intent circleIntent = new Intent(getActivity(), CircleActivity.class);
            // The extra tells the launched activity which action was requested. This fragment
            // stays underneath it, so onStart reloads the list on return.
            circleIntent.putExtra("action_circle", "circle_create");
            startActivity(circleIntent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_circles, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment keeps no reference to the activity.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow set in onViewCreated acts as a back press.
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so progressBar and adapter already exist when the load
        // starts.
        loadCircles();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView toolbarTitleView = view.findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(getString(R.string.my_circles));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Needed so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        createButton = view.findViewById(R.id.btn_create_circle);
        createButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progress_bar);

        // This fragment is the click listener, so row taps arrive at onCircleClick.
        adapter = new CircleAdapter(circles, this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_my_circles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
