/*
 * Reverse-geocodes one Location on a worker thread and reports the outcome through a
 * ResultReceiver that the caller supplies. The caller puts the receiver and the location in the
 * intent extras; if either is missing, the intent is dropped with no reply. Geocoder is asked for
 * at most one address, and its lines are joined with the platform line separator and sent with
 * code 0. Any exception or empty result instead sends code 1 with a localized message under the
 * same bundle key.
 */
package com.selvodor.carpin.home;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.selvodor.carpin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Assigned per intent in onHandleIntent; sendResult relies on it being set before it is
     * called.
     */
    private ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIS");
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.selvodor.carpin.RECEIVER_RESULT", message);
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Get the receiver and the location passed to this service through extras.
        resultReceiver = intent.getParcelableExtra("com.selvodor.carpin.RECEIVER");
        // Without a receiver there is nowhere to report to, so the request ends silently.
        if (resultReceiver == null)
            return;

        Location location = intent.getParcelableExtra("com.selvodor.carpin.GEOCODING_LOCATION_DATA");
        if (location == null)
            return;

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;
        String errorMessage = "";

        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);

        } catch (IOException ioException) {
            errorMessage = getString(R.string.no_geocoder_available);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
        }

        // An exception leaves addresses null with errorMessage already set; a call that succeeds
        // but finds nothing leaves errorMessage empty, which selects the generic no-address
        // message.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                sendResult(1, errorMessage);
            } else {
                sendResult(1, errorMessage);
            }
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Fetch the address lines using getAddressLine,
            // join them, and send them to the receiver.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            errorMessage = getString(R.string.address_found);
            sendResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }
}
