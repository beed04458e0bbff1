/*
 * Shows a bottom sheet with one circle member's current state. newInstance packs the auth string,
 * member id, avatar URL, battery fraction, coordinates and an update time in seconds into
 * arguments, and onCreate unpacks them into fields. onViewCreated fills the avatar and battery
 * views, wires the directions and chat buttons and starts the place-history request that fills the
 * trip list. When a Geocoder exists, it also starts FetchAddressIntentService with an
 * AddressResultReceiver, whose result leads to showAddress writing the address and the relative
 * last-update text. setupDialog makes the sheet undimmed, peeking and dismissable by swipe.
 */
package com.selvodor.carpin.userLocationDetail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;
import com.selvodor.carpin.chat.ChatActivity;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.FetchAddressIntentService;
import com.selvodor.carpin.home.model.CirclePlaceHistoryListResponse;
import com.selvodor.carpin.network.RestClient;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripDetailBottomSheet extends BottomSheetDialogFragment {

    private CircleImageView profileImage;
    private TextView locationNameView;
    private TextView lastUpdateView;
    private TextView batteryText;
    private ImageView batteryIcon;
    private MaterialButton directionsButton;
    private RecyclerView tripList;
    private ProgressBar progressBar;
    private ImageView chatButton;

    /**
     * Set from the arguments in onCreate and read by onViewCreated, the click listeners and the
     * callbacks, so onCreate must run before any of them.
     */
    private String auth, circleUserId, avatarUrl;
    /**
     * batteryLevel is a fraction where 1.0 means 100 percent. addedAt is a Unix time in seconds,
     * as the scaling in updateLastUpdate shows.
     */
    private double batteryLevel, circleUserLat, circleUserLng, addedAt;
    /**
     * Built in onCreate with a Handler on that thread's looper, so address results are delivered
     * on the main thread.
     */
    private AddressResultReceiver receiver;

    /**
     * Swiping the sheet hidden only changes the behavior's state; calling dismiss here also
     * removes the dialog fragment.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Values go through the arguments Bundle because the arguments survive fragment re-creation.
     * The keys here must match those read in onCreate.
     */
    public static TripDetailBottomSheet newInstance(String auth, String circleUserId, String avatarUrl, double batteryLevel, double circleUserLat, double circleUserLng, double addedAt) {
        Bundle args = new Bundle();
        args.putString("auth", auth);
        args.putString("circleUserId", circleUserId);
        args.putString("avatarUrl", avatarUrl);
        args.putDouble("batteryLevel", batteryLevel);
        args.putDouble("CIRCLE_USER_LAT", circleUserLat);
        args.putDouble("CIRCLE_USER_LNG", circleUserLng);
        args.putDouble("ADDED_AT",addedAt);
        TripDetailBottomSheet fragment = new TripDetailBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadCirclePlaceHistory(){

        // The request runs asynchronously; Retrofit delivers the callback on the main thread,
        // where the views can be touched.
        RestClient restClient = new RestClient();
        // The list is only filled on a successful response whose body has non-null data. An error
        // reply leaves it empty; a call that gets no reply also says so in a toast.
        restClient.getApiService().getCirclePlaceHistory(auth,circleUserId).enqueue(new Callback<CirclePlaceHistoryListResponse>() {
            @Override
            public void onResponse(@NonNull Call<CirclePlaceHistoryListResponse> call, @NonNull Response<CirclePlaceHistoryListResponse> response) {
                if(response.isSuccessful()){
                    if(response.body().getData()!=null){
                        List<CirclePlaceHistoryListResponse.PlaceList> data = response.body().getData().getPlaceList();
                        // Each successful reply builds a fresh adapter over the returned list and
                        // replaces whatever tripList showed.
                        TripDetailAdapter adapter = new TripDetailAdapter(data);
                        tripList.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CirclePlaceHistoryListResponse> call, @NonNull Throwable t) {
                // The fragment may be detached when the failure arrives; getActivity is then null
                // and no toast is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Passed to the address service inside the intent and answered on the handler given at
     * construction.
     */
    private class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // 0 is the success result code of the address lookup
            if (resultCode == 0) {
                // This key must match the one the service stores the address under.
                String address = resultData.getString("com.selvodor.carpin.RECEIVER_RESULT");
                showAddress(address);
            }
        }
    }

    /**
     * Reached only on a success code, so the progress bar stays visible and the last-update text
     * stays unset when the lookup fails or no Geocoder exists.
     */
    private void showAddress(String address){

        progressBar.setVisibility(View.GONE);

        locationNameView.setText(address);

        updateLastUpdate(addedAt);
    }

    /**
     * time is in seconds since the epoch, and the gap to now picks the coarsest unit it exceeds.
     * For example, a time 3 hours old gives a diff of 10,800,000 ms, which is above HOUR_IN_MILLIS
     * but not DAY_IN_MILLIS, so the span is shown in hours.
     */
    private void updateLastUpdate(double time){

        // Now is truncated to whole seconds so it is in the same unit as time.
        long secondsStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        long timestamp = Math.round(time);

        // The difference is taken as an absolute value, so a timestamp ahead of the device clock
        // still gives a positive gap. It is in milliseconds, like the DateUtils units below.
        long diff = TimeUnit.SECONDS.toMillis(Math.abs(secondsStamp - timestamp));

        // Used for gaps of one second or less, which no branch below matches.
        long minResolution = DateUtils.SECOND_IN_MILLIS;

        if(diff > DateUtils.WEEK_IN_MILLIS){
            minResolution = DateUtils.WEEK_IN_MILLIS;
        } else  if(diff > DateUtils.DAY_IN_MILLIS){
            minResolution = DateUtils.DAY_IN_MILLIS;
        } else  if(diff > DateUtils.HOUR_IN_MILLIS){
            minResolution = DateUtils.HOUR_IN_MILLIS;
        } else  if(diff > DateUtils.MINUTE_IN_MILLIS){
            minResolution = DateUtils.MINUTE_IN_MILLIS;
        } else  if(diff > DateUtils.SECOND_IN_MILLIS){
            minResolution = DateUtils.SECOND_IN_MILLIS;
        }

        // timestamp is scaled back to milliseconds. minResolution keeps the text from using units
        // finer than the one picked above.
        CharSequence ago = DateUtils.getRelativeTimeSpanString(timestamp * 1000, System.currentTimeMillis(), minResolution, DateUtils.FORMAT_ABBREV_RELATIVE);
        String stringAgo = ago.toString();

        lastUpdateView.setText("Last update " + stringAgo);
    }

    /**
     * The Location provider string is only a label. The service gets the coordinates and the
     * receiver to reply to, and getActivity must be non-null here.
     */
    private void requestAddress(double latitude, double longitude) {
        Location location = new Location("addressService");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
        intent.putExtra("com.selvodor.carpin.RECEIVER", receiver);
        intent.putExtra("com.selvodor.carpin.GEOCODING_LOCATION_DATA", location);
        getActivity().startService(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their defaults: null strings and 0.0 numbers.
        if (getArguments() != null) {
            auth = getArguments().getString("auth");
            circleUserId = getArguments().getString("circleUserId");
            avatarUrl = getArguments().getString("avatarUrl");
            batteryLevel = getArguments().getDouble("batteryLevel");
            circleUserLat = getArguments().getDouble("CIRCLE_USER_LAT");
            circleUserLng = getArguments().getDouble("CIRCLE_USER_LNG");
            addedAt = getArguments().getDouble("ADDED_AT");

        }

        receiver = new AddressResultReceiver(new Handler());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trip_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profileImage = view.findViewById(R.id.iv_profile);
        // A null or empty URL falls back to the bundled picture; with a URL, that picture is shown
        // only until the download arrives.
        if(avatarUrl!=null && !avatarUrl.isEmpty()) {
            Picasso.get()
                    .load(avatarUrl)
                    .placeholder(R.drawable.pic_samantha)
                    .fit()
                    .into(profileImage);
        }else{
            Picasso.get()
                    .load(R.drawable.pic_samantha)
                    .fit()
                    .into(profileImage);
        }

        locationNameView = view.findViewById(R.id.tv_location_name);

        TextView sinceView = view.findViewById(R.id.tv_since);

        lastUpdateView = view.findViewById(R.id.tv_last_update);

        batteryText = view.findViewById(R.id.tv_battery);
        batteryIcon = view.findViewById(R.id.iv_battery);
        // The cast truncates, so 0.995 gives 99 and takes the 90-and-over icon; only exactly 1.0
        // reaches the 100 icon.
        int batteryPercentage = (int) (batteryLevel * 100);
        // %% prints a literal percent sign before the number, so a level of 0.57 shows "%57 ".
        batteryText.setText(String.format(Locale.getDefault(), "%%%d ", batteryPercentage));
        // Each branch shows the icon one step above its lower bound, so 57 gets the 60 icon. Below
        // 31, the text color also changes.
        if (batteryPercentage == 100) {
            batteryIcon.setImageResource(R.drawable.ic_battery_100);
        } else if (batteryPercentage >= 90) {
            batteryIcon.setImageResource(R.drawable.ic_battery_99);
        } else if (batteryPercentage >= 80) {
            batteryIcon.setImageResource(R.drawable.ic_battery_90);
        } else if (batteryPercentage >= 70) {
            batteryIcon.setImageResource(R.drawable.ic_battery_80);
        } else if (batteryPercentage >= 60) {
            batteryIcon.setImageResource(R.drawable.ic_battery_70);
        } else if (batteryPercentage >= 50) {
            batteryIcon.setImageResource(R.drawable.ic_battery_60);
        } else if (batteryPercentage >= 40) {
            batteryIcon.setImageResource(R.drawable.ic_battery_50);
        } else if (batteryPercentage >= 31) {
            batteryIcon.setImageResource(R.drawable.ic_battery_40);
        } else if (batteryPercentage >= 15) {
            batteryIcon.setImageResource(R.drawable.ic_battery_30);
            batteryText.setTextColor(Color.parseColor("#FF5E69"));
        } else {
            batteryIcon.setImageResource(R.drawable.ic_battery_15);
            batteryText.setTextColor(Color.parseColor("#FF5E69"));
        }
        batteryText.setText(String.format(Locale.getDefault(), "%%%d ", (int) (batteryLevel * 100)));


        directionsButton = view.findViewById(R.id.btn_get_directions);
        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The coordinates become the destination of a driving route. setPackage limits the
                // intent to the maps app, and resolveActivity makes the click do nothing when that
                // app is missing.
                String uri = "http://maps.google.com/maps?daddr=" + circleUserLat + "," + circleUserLng + "&mode=driving";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        progressBar = view.findViewById(R.id.progress_bar);

        tripList = view.findViewById(R.id.rv_trip);

        tripList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        // Started after progressBar and tripList are found, because the callbacks write into those
        // views.
        loadCirclePlaceHistory();

        // isPresent is false when the platform has no geocoding backend; the address and
        // last-update views then keep their layout text.
        if (Geocoder.isPresent()) {
            requestAddress(circleUserLat, circleUserLng);
        }

        chatButton = view.findViewById(R.id.iv_chat);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping one's own entry does nothing: the stored UserId must differ from the
                // shown member's id and must be non-null for equals.
                if(!PreferenceStore.getString(getActivity(), "UserId").equals(circleUserId)) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("selectedUserId", circleUserId);
                    startActivity(intent);
                    dismiss();
                }
            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The view is inflated with no parent; setContentView then places it inside the sheet
        // container whose layout params carry the BottomSheetBehavior.
        View view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.fragment_trip_detail, null, false);
        dialog.setContentView(view);
        // A dim amount of 0 leaves the screen behind the sheet undimmed.
        dialog.getWindow().setDimAmount(0);
        // This cast is valid only after setContentView, when the view's parent sits in the
        // dialog's CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null) {
            BottomSheetBehavior b = (BottomSheetBehavior) behavior;
            b.setBottomSheetCallback(bottomSheetCallback);
            // Peek height is in pixels, so 60 is not scaled by screen density. Hideable together
            // with the callback lets a swipe down dismiss the sheet.
            b.setPeekHeight(60);
            b.setHideable(true);
            view.requestLayout();
        }
    }
}
