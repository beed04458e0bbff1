/*
 * Lists every circle member with a checkbox so the user can change who the SOS goes to. It starts
 * from two JSON arguments, the whole circle and the selection the countdown screen had, and gives
 * both lists to PeopleAdapter, which edits the selection in place on each tap. Each tap is also
 * forwarded to the host through SosSelectionListener, which keeps the countdown screen's own list
 * in step. The edited selection is saved with the instance state and takes precedence over the
 * argument on re-creation. The toolbar's Up button goes back to the countdown.
 */
package com.selvodor.carpin.sos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;

import java.lang.reflect.Type;
import java.util.List;

public class SosPeopleFragment extends Fragment implements PeopleAdapter.PersonClickListener {

    private SosSelectionListener listener;
    /**
     * A copy separate from SosFragment's list; the two agree only through the forwarded taps.
     */
    private List<SosCirclePerson> selectedUsers;
    private List<CircleDetailResponse.Circleperson> circleUsers;

    public static SosPeopleFragment newInstance(String circleUsers, String sosUsers) {
        Bundle b = new Bundle();
        b.putString("circleUsers", circleUsers);
        b.putString("selectedSosUsers", sosUsers);
        SosPeopleFragment fragment = new SosPeopleFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SosSelectionListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement SosSelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both lists stay null.
        if (getArguments() != null) {
            String usersJson = getArguments().getString("circleUsers");
            Type listType = new TypeToken<List<CircleDetailResponse.Circleperson>>() {}.getType();
            circleUsers = new Gson().fromJson(usersJson, listType);

            // A re-created list keeps the selection changed by the taps made on it.
            String sosUsersJson = (savedInstanceState != null ? savedInstanceState : getArguments()).getString("selectedSosUsers");
            Type selectionType = new TypeToken<List<SosCirclePerson>>() {}.getType();
            selectedUsers = new Gson().fromJson(sosUsersJson, selectionType);

            String size = "sosUsers size "+selectedUsers.size();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sos_circle_people, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Back pops this fragment from the back stack, showing the countdown again.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Holds the list PeopleAdapter has been editing, so the taps survive re-creation.
        outState.putString("selectedSosUsers", new Gson().toJson(selectedUsers));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("SOS");
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // With the fragment's toolbar set as the activity's action bar, this lets the fragment
        // receive the Up item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        // setDisplayOptions(int) replaces every display option, so the bar shows the Up arrow with
        // the custom indicator and nothing else.
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        // The adapter gets the same selection list, not a copy.
        PeopleAdapter adapter = new PeopleAdapter(circleUsers, selectedUsers, this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_people);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPersonClick(CircleDetailResponse.Circleperson person, boolean isChecked) {
        // Passes the tap on after PeopleAdapter has already updated selectedUsers.
        listener.onPersonSelected(person, isChecked);
    }
}
