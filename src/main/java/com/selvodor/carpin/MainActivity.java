/*
 * Hosts the sign-in and circle-setup screens and a first-run registration chain. onCreate routes
 * by stored login state to HomeActivity, CircleJoinFragment or LandingFragment, and opens the
 * premium screen for users without premium. When OneSignal reports a new subscription, the id is
 * stored and posted to the backend. The advertising id is then read off the main thread and sent
 * with it, and adIdSent stops repeats once that succeeds. Navigation callbacks from fragments swap
 * the single container fragment.
 */
package com.selvodor.carpin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.selvodor.carpin.account.CircleJoinFragment;
import com.selvodor.carpin.account.ForgotPasswordFragment;
import com.selvodor.carpin.account.SignInFragment;
import com.selvodor.carpin.account.SignUpFragment;
import com.selvodor.carpin.account.model.AuthenticationResponse;
import com.selvodor.carpin.account.model.AuthenticationUser;
import com.selvodor.carpin.adjust.InitResponse;
import com.selvodor.carpin.circle.CreateCircleFragment;
import com.selvodor.carpin.circle.InviteCodeFragment;
import com.selvodor.carpin.circle.InviteCodeListener;
import com.selvodor.carpin.common.AnalyticsLogger;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.PremiumTwoActivity;
import com.selvodor.carpin.landing.LandingFragment;
import com.selvodor.carpin.network.AdjustRestClient;
import com.selvodor.carpin.network.RestClient;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements AccountNavigationListener, InviteCodeListener, OSSubscriptionObserver {

    private AnalyticsLogger analytics;

    /**
     * Disposed in onStop. A disposed CompositeDisposable disposes anything added to it afterwards
     * at once, so it cannot be reused after the first stop.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    private void fetchAdvertisingId() {
        // Skipped once adIdSent is stored. Otherwise the id is read in doInBackground, because the
        // lookup blocks and may not run on the main thread, and onPostExecute hands it to sendAdId
        // on the main thread.
        if (!PreferenceStore.getBoolean(this, "adIdSent")) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String advertId;
                    try {
                        // If every lookup above failed, adInfo is null and getId throws, so the
                        // catch sends an empty string instead.
                        advertId = adInfo.getId();
                    } catch (Exception e) { // If adInfo == null
                        e.printStackTrace();
                        advertId = "";
                    }
                    return advertId;
                }

                @Override
                protected void onPostExecute(String advertId) {
                    sendAdId(advertId);
                }
            }.execute();
        }
    }

    private void authenticateUser(String oneSignalId) {
        AuthenticationUser authenticationUser = new AuthenticationUser(oneSignalId);
        RestClient restClient = new RestClient();

        restClient.getApiService().authenticateUser(authenticationUser).enqueue(new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                // A successful response with data stores isUniqueIdSaved and moves on to the ad
                // id, and success with null data stops here. An error status still sends the ad
                // id. A transport failure does nothing, and nothing here retries it.
                if (response.isSuccessful()) {
                    boolean isUniqueIdSaved = true;

                    AuthenticationResponse authenticationResponse = response.body();
                    if (authenticationResponse.getData() != null) {

                        // New user saved/authenticated
                        PreferenceStore.putBoolean(getApplicationContext(),
                                "isUniqueIdSaved",
                                isUniqueIdSaved);

                        fetchAdvertisingId();


                    }
                } else {

                    fetchAdvertisingId();

                }
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {

            }
        });
    }

    private void sendAdId(String advertId) {
        // Reads the OneSignal id stored by onOSSubscriptionChanged, which runs before
        // authenticateUser, so the id is present on this path.
        String oneSignalId = PreferenceStore.getString(this, "oneSignalId");
        AdjustRestClient adjustRestClient = new AdjustRestClient();
        adjustRestClient.getApiService().init(oneSignalId, "com.example.carpin", "android", advertId).enqueue(new Callback<InitResponse>() {
            @Override
            public void onResponse(Call<InitResponse> call, Response<InitResponse> response) {
                if (response.isSuccessful()) {

                    // Only this success sets adIdSent. After an error status or a failure the flag
                    // stays unset, and the next fetchAdvertisingId call tries again.
                    PreferenceStore.putBoolean(MainActivity.this, "adIdSent", true);

                } else {

                    try {
                        String errorLog = "sendAdId onResponse fail: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<InitResponse> call, Throwable t) {

            }
        });
    }


    private void openPremiumActivity() {

        Intent intent = new Intent(getApplicationContext(), PremiumTwoActivity.class);
        startActivity(intent);

    }



    // ==================================
    // ==== AccountNavigationListener ===
    // ==================================
    @Override
    public void onAccountNavigation(int id) {
        // Sign-up moves to CircleJoinFragment without a back-stack entry, so Back cannot return to
        // the sign-up form. The other destinations are recorded and can be popped.
        switch (id) {
            case R.id.btn_go:
                replaceFragment(new SignUpFragment(), true);
                break;
            case R.id.btn_create:
                replaceFragment(new CreateCircleFragment(), true);
                break;
            case R.id.btn_sign_up:
                replaceFragment(new CircleJoinFragment(), false);
                break;
            case R.id.tv_forgot_password:
                replaceFragment(new ForgotPasswordFragment(), true);
                break;
            case R.id.tv_sign_in:
                replaceFragment(new SignInFragment(), true);
                break;

        }
    }

    @Override
    public void onInviteCodeReady(String inviteCode) {
        // This replacement is not recorded on the back stack, so Back cannot undo it by itself.
        Fragment fragment = InviteCodeFragment.newInstance(inviteCode);
        replaceFragment(fragment, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the superclass, which passes results on to fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the views inflate with
        // it.
        setTheme(R.style.AppTheme_LoginRegister);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        analytics = new AnalyticsLogger(this);
        analytics.startTimer();


        // Registered here and removed in onDestroy, so onOSSubscriptionChanged fires only while
        // this activity exists.
        OneSignal.addSubscriptionObserver(this);

        // A stored Authentication value together with isCircleScreenCompleted goes straight to
        // HomeActivity and finishes this activity, so Back does not return to it. Without
        // isCircleScreenCompleted, the circle join screen is shown.
        if (PreferenceStore.getString(this, "Authentication") != null) {
            // we may have been logged in
            boolean isCircleScreenPassed = PreferenceStore.getBoolean(this, "isCircleScreenCompleted");
            if (isCircleScreenPassed) {
                startActivity(new Intent(this, HomeActivity.class));
                this.finish();
            } else if (savedInstanceState == null) {
                replaceFragment(new CircleJoinFragment(), false);
            }
        } else if (savedInstanceState == null) {
            // go to landing page; a recreated activity keeps the screen it restores
            replaceFragment(new LandingFragment(), false);
        }

        // Runs on every onCreate, even after the HomeActivity branch, so a user without
        // premiumStatus sees PremiumTwoActivity on each launch or recreation.
        boolean isPremium = PreferenceStore.getBoolean(this, "premiumStatus");

        if (!isPremium) {
            analytics.logDuration("android_premium_open");
            openPremiumActivity();
        }


    }


    public void replaceFragment(Fragment fragment, boolean addToTheBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The slide animations play on replace. The fade animators are the pop animations, used
        // when Back pops a back-stack entry.
        fragmentTransaction.setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right,
                android.R.animator.fade_in,
                android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.fl_container, fragment);
        if (addToTheBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        // commit is asynchronous and throws IllegalStateException if called after the activity has
        // saved its state.
        fragmentTransaction.commit();
    }



    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Acts only on a change from unsubscribed to subscribed, so the id is stored and
        // authenticated once per such change and not on other updates.
        if (!stateChanges.getFrom().getSubscribed() && stateChanges.getTo().getSubscribed()) {
            // Get the OneSignal id
            String oneSignalId = stateChanges.getTo().getUserId();

            PreferenceStore.putString(getApplicationContext(),
                    "oneSignalId",
                    oneSignalId);

            authenticateUser(oneSignalId);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OneSignal.removeSubscriptionObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.dispose();
    }

}
