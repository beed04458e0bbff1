/*
 * Shows one circle and its members read-only, from a circle passed in as JSON. newInstance stores
 * the JSON in the arguments, and onCreate parses it into circle. onViewCreated then builds the
 * toolbar, sets up the member list over the shared members list, and uses the stored user ID to
 * decide whether the edit and delete controls appear, before filling the list. Edit taps go to the
 * host through CircleEventListener, which onAttach requires the host to implement; delete taps
 * open a confirmation dialog as a child fragment. onViewCreated reads circle, so the fragment has
 * to be built through newInstance.
 */
package com.selvodor.carpin.settings;

import android.content.Context;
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
import com.google.gson.Gson;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleListResponse;
import com.selvodor.carpin.common.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * This is the same list object the adapter holds, so changing it changes what the list shows,
     * and every change needs an adapter notification after it.
     */
    private List<CircleListResponse.Circleperson> members = new ArrayList<>();
    private String circleJson;
    private CircleListResponse.Circle circle;
    private CircleEventListener listener;

    private CircleMembersAdapter adapter;
    private ProgressBar progressBar;
    private MaterialButton deleteButton;

    public CircleDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The JSON travels as a string argument so the framework can hand it back when it recreates
     * the fragment; onCreate turns it into a Circle again.
     */
    public static CircleDetailFragment newInstance(String arg) {
        CircleDetailFragment fragment = new CircleDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("circleJson", arg);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Works from data already inside circle, with no network call, so the progress bar is shown
     * and hidden within the same call. clearMembers empties the shared list before the members are
     * added back, so a recreated view lists each member once.
     */
    private void bindMembers() {
        progressBar.setVisibility(View.VISIBLE);
        adapter.clearMembers();
        members.addAll(circle.getCirclePeople());
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws when the host does not implement the interface; the rethrow names
            // the host in the message.
            listener = ((CircleEventListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CircleEventListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Both IDs are checked separately; onViewCreated attaches this listener to the two
        // controls only when the current user is the owner.
        if (v.getId() == R.id.toolbar_edit) {
            listener.onEditCircle(circle);
        }
        if (v.getId() == R.id.btn_delete_circle) {
            // The dialog gets the stored auth token and the circle ID as a string. It is shown
            // through the child fragment manager, so it belongs to this fragment.
            DeleteCircleDialogFragment fragment =
                    DeleteCircleDialogFragment.newInstance(
                            PreferenceStore.getString(getActivity(),
                                    "Authentication"),
                            String.valueOf(circle.getId()));
            fragment.show(getChildFragmentManager(), fragment.getTag());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            circleJson = getArguments().getString("circleJson");
            // Without arguments circle stays null, and onViewCreated reads its name and people
            // straight away.
            circle = new Gson().fromJson(circleJson, CircleListResponse.Circle.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_circles_detail, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment holds no reference to the activity.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow set up in onViewCreated acts as a back press; the item is still passed to
        // super.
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
        // Without this, onOptionsItemSelected does not receive the home item.
        setHasOptionsMenu(true);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }
        progressBar = view.findViewById(R.id.progress_bar);

        // The adapter gets the stored user ID so that it can label the current user's row.
        adapter = new CircleMembersAdapter(members, PreferenceStore.getString(getActivity(), "UserId"));
        RecyclerView recyclerView = view.findViewById(R.id.rv_my_circles_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        TextView edit = view.findViewById(R.id.toolbar_edit);
        deleteButton = view.findViewById(R.id.btn_delete_circle);

        List<CircleListResponse.Circleperson> circleperson = circle.getCirclePeople();
        // Only the row whose user ID matches the stored one changes the controls. A user type of
        // "owner" shows edit and delete and wires both to onClick. Any other type hides edit
        // entirely and makes delete invisible while it keeps its space. If the user is not in the
        // circle, neither branch runs.
        for(CircleListResponse.Circleperson person : circleperson) {
            if (PreferenceStore.getString(getActivity(), "UserId").equals(person.getUser().getId())) {
                if (person.getUserType().equals("owner")) {
                    edit.setVisibility(View.VISIBLE);
                    edit.setOnClickListener(this);
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(this);
                } else {
                    edit.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Comes last because it needs the adapter and progressBar assigned above.
        bindMembers();
    }
}
