/*
 * Shows a borderless dialog saying that another user's location settings are off and, when send is
 * tapped, pushes a OneSignal notification to that user. newInstance stores the receiver's player
 * id and name in the arguments bundle, onCreate reads them into fields, onViewCreated writes the
 * warning text, and onClick builds and enqueues the request and then closes the dialog. The
 * request's result is never shown to the user.
 */
package com.selvodor.carpin.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.model.OneSignalNotificationBody;
import com.selvodor.carpin.home.model.OneSignalNotificationResponse;
import com.selvodor.carpin.network.OneSignalRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationAlertDialogFragment extends DialogFragment implements View.OnClickListener{
    private String playerId;
    private String receiverName;
    /**
     * Recipient list for include_player_ids. onCreate adds the one argument id, so it stays empty
     * when no arguments were set.
     */
    private List<String> playerIds = new ArrayList<>();
    private TextView cautionView;


    /**
     * Values go through the arguments bundle so the system can recreate the fragment with them.
     * These keys must match the ones read in onCreate.
     */
    public static LocationAlertDialogFragment newInstance(String playerId, String name) {
        Bundle arguments = new Bundle();
        arguments.putString("oneSignalId", playerId);
        arguments.putString("receiverName", name);
        LocationAlertDialogFragment fragment = new LocationAlertDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playerId = getArguments().getString("oneSignalId");
            // Added even if the key is missing, in which case getString returns null and the list
            // holds a null entry.
            playerIds.add(playerId);
            receiverName = getArguments().getString("receiverName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar and clears the window background so only the inflated layout is
        // drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_inform_user_dialog, container, false);
    }

    private void sendLocationAlert(){
        String senderName = PreferenceStore.getString(getActivity(), "UserName");
        String senderId = PreferenceStore.getString(getActivity(), "UserId");
        // The sender's name is upper-cased and put before the localized text, so a stored name
        // "Ann" gives "ANN " followed by the message.
        String message = senderName.toUpperCase() + " " + getString(R.string.enable_location_service_message);

        OneSignalNotificationBody oneSignalNotificationBody = new OneSignalNotificationBody();
        oneSignalNotificationBody.setApp_id("YOUR_ONESIGNAL_APP_ID");
        oneSignalNotificationBody.setInclude_player_ids(playerIds);
        // Data and Contents are inner classes, so each instance has to be created through the
        // enclosing body object.
        OneSignalNotificationBody.Data data = oneSignalNotificationBody.new Data();
        // The data payload carries the fixed tag "locationAlert" and the sender's id next to the
        // visible message.
        data.setNotifyType("locationAlert");
        data.setFromId(senderId);
        oneSignalNotificationBody.setData(data);

        OneSignalNotificationBody.Contents contents = oneSignalNotificationBody.new Contents();
        contents.setEn(message);
        oneSignalNotificationBody.setContents(contents);

        Call<OneSignalNotificationResponse> call = new OneSignalRestClient().getApiService().sendNotification(oneSignalNotificationBody);
        // enqueue returns at once and calls back later. For a non-2xx reply the error body is read
        // into a local string, and only an IOException while reading it gets printed. Network
        // failures are ignored.
        call.enqueue(new Callback<OneSignalNotificationResponse>() {
            @Override
            public void onResponse(Call<OneSignalNotificationResponse> call, Response<OneSignalNotificationResponse> response) {
                if(!response.isSuccessful()){
                    try {
                        String m2 = "sendLocationAlertNotification errorResponse: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<OneSignalNotificationResponse> call, Throwable t) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialButton send_alert_to_user_btn = view.findViewById(R.id.btn_send);
        send_alert_to_user_btn.setOnClickListener(this);
        cautionView = view.findViewById(R.id.tv_caution);
        // String concatenation renders a missing name as "null", so with a receiver "Sam" the text
        // starts "Sam's ".
        cautionView.setText(receiverName + "'s " + getString(R.string.location_settings_off_message));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_send){
            // The request is only enqueued, so dismiss() runs before any response arrives.
            sendLocationAlert();
            dismiss();
        }
    }

}
