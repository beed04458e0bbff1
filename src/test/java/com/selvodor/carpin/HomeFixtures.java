/*
 * Builds the shared state that home-screen tests start from. circleWithMember makes two real
 * accounts on the running test backend through the app's REST client and names them. The signed-in
 * account creates a circle, and the other account joins it by the circle's code. The signed-in
 * user's name and the circle id go into preferences, where the home screen reads them.
 * storeLocation and now seed Firebase locations with second-based timestamps, map hands back the
 * ready GoogleMap, and AddressBook replaces Geocoder with fixed answers.
 */
package com.selvodor.carpin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.database.FirebaseDatabase;
import com.selvodor.carpin.account.model.AuthenticationResponse;
import com.selvodor.carpin.account.model.AuthenticationUser;
import com.selvodor.carpin.account.model.UserUpdate;
import com.selvodor.carpin.circle.model.CircleCode;
import com.selvodor.carpin.circle.model.CircleCreateResponse;
import com.selvodor.carpin.circle.model.CircleCreation;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.model.LocationModel;
import com.selvodor.carpin.network.ApiService;
import com.selvodor.carpin.network.RestClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** What the home screen's tests share: a circle with a member, stored locations, the map. */
public final class HomeFixtures {

    private HomeFixtures() {
    }

    /** Signed in as "Ann" with a circle "Family" that "Bea" (signed up with the push id) joined. */
    public static final class Circle {
        /**
         * User id of the signed-in account that owns the circle.
         */
        public String me;
        /**
         * User id of the account that joined the circle.
         */
        public String member;
        /**
         * Token of the joined account, so a test can send requests as that member.
         */
        public String memberToken;
        /**
         * Random push id the member signed up with; a new UUID each call gives a fresh backend
         * account every time.
         */
        public String memberPushId;
    }

    /**
     * Each call is a chain of synchronous requests, so TestBackend.start must already be running;
     * a failed call leaves body() null and throws NullPointerException.
     */
    public static Circle circleWithMember() throws Exception {
        ApiService api = new RestClient().getApiService();
        Context app = RuntimeEnvironment.getApplication();
        Circle circle = new Circle();
        circle.memberPushId = "player-" + UUID.randomUUID();
        // The one-argument AuthenticationUser signs up with only the push id, with no email or
        // password.
        AuthenticationResponse.Data member = api.authenticateUser(new AuthenticationUser(circle.memberPushId)).execute().body().getData();
        name(api, member.getToken(), "Bea");
        // signIn stores the token, user id and name in preferences, so the app acts as this
        // account from here on.
        AuthenticationResponse.Data me = TestBackend.signIn("ann-" + UUID.randomUUID() + "@example.com", "secret1");
        name(api, me.getToken(), "Ann");
        // signIn stored the name from the sign-in reply, which came before the rename on the line
        // above; this rewrites it to match.
        PreferenceStore.putString(app, "UserName", "Ann");
        CircleCreateResponse.Data created = api.createCircle(me.getToken(), new CircleCreation("Family")).execute().body().getData();
        // Joins with the code from the new circle's code pool; the reply is not checked.
        api.joinCircle(member.getToken(), new CircleCode(created.getCircle().getCircleCodePool().getCode())).execute();
        // The circle id is stored as a string, so "LastJoinedCircle" always holds text.
        PreferenceStore.putString(app, "LastJoinedCircle", String.valueOf(created.getCircle().getId()));
        circle.me = me.getUser().getId();
        circle.member = member.getUser().getId();
        circle.memberToken = member.getToken();
        return circle;
    }

    /**
     * Sends a UserUpdate with only the name set and ignores the reply.
     */
    private static void name(ApiService api, String token, String name) throws Exception {
        UserUpdate update = new UserUpdate();
        update.setName(name);
        api.updateUser(token, update).execute();
    }

    /** A location under locations/<user id>, as LocationUpdateWorker writes it. */
    public static void storeLocation(String userId, double latitude, double longitude, double battery, double timeStamp) {
        // Only latitude, longitude, battery and timestamp come from the caller; the random UUID
        // makes each stored entry distinct.
        LocationModel location = new LocationModel(timeStamp, 0, -1, 0, battery, 50, -1, 5,
                latitude, longitude, 0, UUID.randomUUID().toString(), -1);
        // push() adds a child under a generated key, so repeated calls keep earlier locations.
        // setValue is not awaited.
        FirebaseDatabase.getInstance().getReference("locations").child(userId).push().setValue(location);
    }

    public static double now() {
        // Converts to seconds with the fraction kept, for example 1500 ms becomes 1.5, the unit
        // storeLocation's timeStamp is given in.
        return System.currentTimeMillis() / 1000.0;
    }

    /** The map of the home screen, once it is ready. */
    public static GoogleMap map(HomeActivity activity) {
        // A one-element array lets the lambda assign the result from inside its body.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map_home)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers on the main looper, so idling runs the callback; a map that never
        // becomes ready comes back as null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * The device's geocoder: any search finds "1 Main St, Springfield" at 41.0, 29.0; a point
     * resolves to the addresses in {@link #found} ("1 Main St" unless a test empties it).
     */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * This static list outlives each test, so a test calls reset first to avoid an empty or
         * stale list from an earlier one.
         */
        public static final List<Address> found = new ArrayList<>();

        /**
         * Leaves exactly one two-line address without coordinates.
         */
        public static void reset() {
            found.clear();
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St");
            address.setAddressLine(1, "Springfield");
            found.add(address);
        }

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so callers that check for one go on to use it.
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St");
            address.setAddressLine(1, "Springfield");
            address.setLatitude(41.0);
            address.setLongitude(29.0);
            listener.onGeocode(Collections.singletonList(address));
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy, so the caller can change its list without touching found; the
            // coordinates and maxResults are ignored.
            return new ArrayList<>(found);
        }
    }
}
