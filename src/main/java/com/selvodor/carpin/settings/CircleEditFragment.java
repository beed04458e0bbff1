/*
 * Edit screen for a circle: it lists members with a delete action on each row and lets the name be
 * changed. The circle arrives as JSON through newInstance and is parsed in onCreate. onViewCreated
 * sets up the toolbar and adapter, then fetches the members from the server with loadCircleDetail,
 * because the edit rows use the detail response model. Deleting a member calls the server and then
 * removes the row through the adapter. A rename is handed to CircleUpdateWorker through
 * WorkManager when done is tapped, and leaving the screen is delegated to the host's
 * AccountNavigationListener.
 */
package com.selvodor.carpin.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.selvodor.carpin.circle.model.CircleListResponse;
import com.selvodor.carpin.circle.model.CirclePeopleDeleteResponse;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CircleEditFragment extends Fragment implements View.OnClickListener, CircleMembersEditAdapter.MemberActionListener {

    /**
     * Shared with CircleMembersEditAdapter; both the load and the delete paths change it and then
     * notify the adapter.
     */
    private List<CircleDetailResponse.Circleperson> members = new ArrayList<>();
    private String circleJson;
    private CircleListResponse.Circle circle;

    private RecyclerView recyclerView;
    private CircleMembersEditAdapter adapter;
    private ProgressBar progressBar;
    private EditText groupNameInput;
    private AccountNavigationListener listener;

    public CircleEditFragment() {
        // Required empty public constructor
    }

    /**
     * Needs progressBar and adapter, so it must run after onViewCreated assigns them. Results
     * replace the members, so a re-created view lists each member once.
     */
    private void loadCircleDetail() {
        progressBar.setVisibility(View.VISIBLE);
        RestClient client = new RestClient();
        // The request carries the stored auth token and the circle ID converted to a string.
        Call<CircleDetailResponse> call = client.getApiService().getCircleDetail(
                PreferenceStore.getString(getActivity(), "Authentication"),
                String.valueOf(circle.getId()));
        call.enqueue(new Callback<CircleDetailResponse>() {
            @Override
            public void onResponse(Call<CircleDetailResponse> call, Response<CircleDetailResponse> response) {
                // After an unsuccessful HTTP response the current rows stay as they are.
                if (response.isSuccessful()) {
                    members.clear();
                    members.addAll(response.body().getData().getCircle().getCirclePeople());
                    adapter.notifyDataSetChanged();
                }
                // Runs for any HTTP response, successful or not; onFailure covers the case where
                // no response arrived.
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CircleDetailResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The JSON is kept as a string argument so a recreated fragment can parse it again in
     * onCreate.
     */
    public static CircleEditFragment newInstance(String arg) {
        CircleEditFragment fragment = new CircleEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("circleJson", arg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMemberDelete(CircleDetailResponse.Circleperson member, int position) {
        progressBar.setVisibility(View.VISIBLE);
        RestClient restClient = new RestClient();
        // The ID sent is the circle-person entry's own ID, taken from member.getId(), not the
        // user's ID.
        Call<CirclePeopleDeleteResponse> call = restClient.getApiService().deleteCirclePeople(
                PreferenceStore.getString(getActivity(),
                "Authentication"),
                String.valueOf(member.getId()));
        call.enqueue(new Callback<CirclePeopleDeleteResponse>() {
            @Override
            public void onResponse(Call<CirclePeopleDeleteResponse> call, Response<CirclePeopleDeleteResponse> response) {
                // The row is removed only after the server confirms; after a failed response it
                // stays on screen.
                if (response.isSuccessful()) {
                    // Rows above may have gone since the tap, so the member is looked up again.
                    int index = members.indexOf(member);
                    if (index != -1) {
                        adapter.removeItem(index);
                    }
                } else {
                    try {
                        String message = "deletion onResponse failed: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after both outcomes of a received response, so the progress bar never
                // stays up once the server has answered.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CirclePeopleDeleteResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws when the host does not implement the interface; the rethrow names
            // the host.
            listener = ((AccountNavigationListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountNavigationListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_done) {
            // Work is queued only when the text differs from the name parsed in onCreate. For
            // example, if the name "Family" is left unchanged, nothing is queued and the screen
            // only navigates.
            if (!groupNameInput.getText().toString().equals(circle.getName())) {
                Data.Builder dataBuilder = new Data.Builder();
                dataBuilder.putString("auth", PreferenceStore.getString(getActivity(), "Authentication"));
                dataBuilder.putString("circleId", String.valueOf(circle.getId()));
                dataBuilder.putString("updatedCircleName", groupNameInput.getText().toString());
                Data updateData = dataBuilder.build();

                Constraints.Builder constraintBuilder = new Constraints.Builder();
                // With a CONNECTED constraint, WorkManager holds the request until a network is
                // available, so the rename outlives this screen.
                constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
                Constraints constraint = constraintBuilder.build();

                OneTimeWorkRequest.Builder updateBuilder = new OneTimeWorkRequest.Builder(CircleUpdateWorker.class);
                updateBuilder.setInputData(updateData);
                updateBuilder.setConstraints(constraint);
                OneTimeWorkRequest updateWorkRequest = updateBuilder.build();

                // The three keys built above are the only input the request carries.
                WorkManager.getInstance().enqueue(updateWorkRequest);
            }
            // Navigation happens whether or not a rename was queued, and without waiting for the
            // work to run.
            listener.onAccountNavigation(R.id.toolbar_done);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            circleJson = getArguments().getString("circleJson");
            circle = new Gson().fromJson(circleJson, CircleListResponse.Circle.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_circles_detail_edit, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment keeps no reference to the activity.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow set in onViewCreated acts as a back press.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView toolbarTitleView = view.findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(circle.getName());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Needed so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        // Passing this fragment as the MemberActionListener routes each row's delete tap to
        // onMemberDelete.
        adapter = new CircleMembersEditAdapter(members, this, PreferenceStore.getString(getActivity(), "UserId"));
        recyclerView = view.findViewById(R.id.rv_my_circles_detail_edit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Must be assigned before loadCircleDetail, which shows the progress bar immediately.
        progressBar = view.findViewById(R.id.progress_bar);
        loadCircleDetail();

        groupNameInput = view.findViewById(R.id.et_group_name);
        // The field starts with the current name, so onClick's comparison detects only real edits.
        groupNameInput.setText(circle.getName());
        TextView edit = view.findViewById(R.id.toolbar_done);
        edit.setOnClickListener(this);
    }
}
