/*
 * Runs a ten-second SOS countdown and then sends an alert request for the selected circle members.
 * onCreate selects every member whose id differs from the stored user id. When the view is
 * created, a worker thread fills the progress bar in 1000 small steps while a CountDownTimer shows
 * the remaining seconds. If the thread ends without the cancel flag set, it posts sendSosRequest
 * to the UI thread, which sends whoever is still selected. Cancel sets requestCancelled, which the
 * thread checks at every step and the timer at every tick before leaving the screen. The icon
 * opens the people list through the host, whose taps come back as onPersonChecked.
 */
package com.selvodor.carpin.sos;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.selvodor.carpin.circle.model.SosRequestResponse;
import com.selvodor.carpin.circle.model.SosUsers;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SosFragment extends Fragment {

    /**
     * Set in onAttach from the host and cleared in onDetach.
     */
    private SosSelectionListener listener;
    /**
     * Shared by reference with the adapter, so changes show after notifyDataSetChanged. onCreate
     * may replace it with the restored list before the adapter is built.
     */
    private List<SosCirclePerson> selectedUsers = new ArrayList<>();
    private SelectedPeopleAdapter adapter;
    private List<CircleDetailResponse.Circleperson> circleUsers;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView remainingText;
    private CountDownTimer countDownTimer;
    private AnimationThread animationThread;
    /**
     * The ids of the initial selection; later taps don't change it.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Written on the UI thread and read by the worker thread at each step and by the timer at each
     * tick.
     */
    private boolean requestCancelled;
    /**
     * The ids selected in onCreate, comma-joined with a trailing comma, for example "x,y,". An
     * empty string means there is nobody to alert, so no countdown starts.
     */
    private String selectedIdsCsv = "";

    /**
     * The JSON goes into the arguments, so a re-created fragment parses it again in onCreate.
     */
    public static SosFragment newInstance(String circleUsers) {
        Bundle b = new Bundle();
        b.putString("circleUsers", circleUsers);
        SosFragment fragment = new SosFragment();
        fragment.setArguments(b);
        return fragment;
    }

    private void sendSosRequest() {
        // The people still selected when the countdown ends, for example "x,y"; with nobody left
        // nothing is sent.
        List<String> ids = new ArrayList<>();
        for (SosCirclePerson person : selectedUsers) {
            ids.add(person.getId());
        }
        if (ids.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.sos_request_no_user), Toast.LENGTH_SHORT).show();
            return;
        }
        // The auth token and circle id are read from stored preferences under "Authentication" and
        // "LastJoinedCircle". The body carries the ids joined without a trailing comma.
        Call<SosRequestResponse> caller = new RestClient().getApiService().requestSos(PreferenceStore.getString(getActivity(),
                "Authentication"), PreferenceStore.getString(getActivity(), "LastJoinedCircle"), new SosUsers(TextUtils.join(",", ids)));
        // On success the callback shows a toast and leaves the screen. Failed calls and
        // unsuccessful responses say so and keep the screen.
        caller.enqueue(new Callback<SosRequestResponse>() {
            @Override
            public void onResponse(Call<SosRequestResponse> call, Response<SosRequestResponse> response) {
                // The user may have left the screen while the request ran.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Toast.makeText(getActivity(), getString(R.string.sos_send_success), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SosRequestResponse> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both run about ten seconds: the thread takes 1000 steps of 10 ms, and the timer runs 11000
     * ms. A Thread can be started only once, so onViewCreated builds a new one each time.
     */
    private void startAnimation(AnimationThread thread) {
        thread.start();
        countDownTimer.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time if the host can't take the callbacks.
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
        if (getArguments() != null) {
            String usersJson = getArguments().getString("circleUsers");
            Type listType = new TypeToken<List<CircleDetailResponse.Circleperson>>() {}.getType();
            circleUsers = new Gson().fromJson(usersJson, listType);

            // The current user's own entry is left out, so a circle holding only that user selects
            // nobody.
            String myId = PreferenceStore.getString(getActivity(), "UserId");
            for (CircleDetailResponse.Circleperson circleUser : circleUsers) {
                if (!circleUser.getUser().getId().equals(myId)) {
                    selectedUsers.add(new SosCirclePerson(circleUser.getUser().getId(), circleUser.getUser().getAvatarUrl(),
                            circleUser.getUser().getName(), true));
                    selectedIds.add(circleUser.getUser().getId());
                }
            }

            // Built once from the initial selection, so later taps in the people list don't change
            // whether the countdown starts. sendSosRequest checks the live selection again before
            // sending.
            for (String each : selectedIds) {
                selectedIdsCsv = selectedIdsCsv.concat(each).concat(",");
            }
        }
        // A re-created screen keeps the selection the user had made.
        if (savedInstanceState != null) {
            Type selectionType = new TypeToken<List<SosCirclePerson>>() {}.getType();
            // Only selectedUsers is restored; selectedIds and selectedIdsCsv are still built from
            // the arguments.
            selectedUsers = new Gson().fromJson(savedInstanceState.getString("selectedUsers"), selectionType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sos, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!selectedIdsCsv.isEmpty()) {
            // Leaving the view while the thread runs sets the cancel flag, so the thread stops
            // before sending. The view goes only with the activity, so nothing is pressed here.
            requestCancelled = animationThread.isAlive();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Stops further ticks once the fragment is detached from its activity.
        countDownTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a re-created screen keeps the taps made before.
        outState.putString("selectedUsers", new Gson().toJson(selectedUsers));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        // Matches the thread's 1000 one-step increments, so the bar is full when the loop ends.
        progressBar.setMax(1000);
        remainingText = view.findViewById(R.id.tv_remaining);
        iconView = view.findViewById(R.id.iv_icon);

        animationThread = new AnimationThread();
        // Ticks every 500 ms counting down from 11000 ms and shows whole seconds; for example,
        // 10750 ms shows "10". A cancel is acted on at the next tick, within about half a second.
        countDownTimer = new CountDownTimer(11000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                remainingText.setText(String.valueOf(seconds));
                if (requestCancelled) {
                    cancel();
                    getActivity().onBackPressed();
                }
            }

            // Nothing happens when the timer ends; the request is sent from the thread instead.
            @Override
            public void onFinish() {
            }
        };

        adapter = new SelectedPeopleAdapter(selectedUsers);
        RecyclerView recyclerView = view.findViewById(R.id.rv_sos);
        // Three columns of names, laid out vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serialized at the time of the tap. The people list edits its own copy and
                // reports each change back through the host.
                String json = new Gson().toJson(selectedUsers);
                listener.onSosRequested(json);
            }
        });

        MaterialButton btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty initial selection no countdown runs, so cancel just leaves.
                // Otherwise the flag follows whether the thread is still running, so a cancel
                // after the loop has ended leaves it false.
                if (!selectedIdsCsv.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.sos_request_cancel), Toast.LENGTH_SHORT).show();
                    requestCancelled = animationThread.isAlive();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        // The decision rests on the initial selection; with nobody selected, the toast shows and
        // the screen waits for cancel.
        if (!selectedIdsCsv.isEmpty()) {
            startAnimation(animationThread);
        } else {
            Toast.makeText(getActivity(), getString(R.string.sos_request_no_user), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A checked person is added to the selection and an unchecked one removed; remove() depends on
     * SosCirclePerson equality. The request goes to whoever is selected when the countdown ends.
     */
    public void onPersonChecked(SosCirclePerson sosCirclePerson) {
        if (sosCirclePerson.isChecked()) {
            selectedUsers.add(sosCirclePerson);
        } else {
            selectedUsers.remove(sosCirclePerson);
        }

        // The whole list is refreshed because the changed position isn't known.
        adapter.notifyDataSetChanged();
    }

    /**
     * Worker for the progress animation. It touches views only through progressBar.post, which
     * runs the code on the UI thread.
     */
    class AnimationThread extends Thread {

        public void run() {

            for (int i = 0; i < 1000; i++) {
                progressBar.post(new Runnable() {
                    public void run() {
                        progressBar.incrementProgressBy(1);
                    }
                });
                // Checked after each posted increment, so a cancel stops the loop within about 10
                // ms.
                if (requestCancelled) {
                    // Sets this thread's own interrupted flag, which is read at the end to skip
                    // sending. Breaking before the sleep keeps the flag, since an interrupted
                    // sleep would clear it by throwing.
                    interrupt();
                    break;
                }
                try {
                    // 1000 sleeps of 10 ms make roughly ten seconds.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (!isInterrupted()) {
                // Posted to the UI thread, where the selection changes and a toast can show.
                progressBar.post(new Runnable() {
                    public void run() {
                        sendSosRequest();
                    }
                });
            }

        }
    }
}
