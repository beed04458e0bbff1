/*
 * Runs SuccessBillingWorker through WorkManager with the input BillingManager gives it for a
 * verified purchase, then reads the realtime database to check that the purchase was written under
 * the device's oneSignalId. TestBackend.startProviders is called before anything touches the
 * database. A polling loop first waits for WorkManager to report the work as succeeded, and only
 * then reads the device's node until a record shows up.
 */
package com.selvodor.carpin.billing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.Purchase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.common.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuccessBillingWorkerTest {

    /**
     * Begins behind the purchase check, where BillingManager enqueues the worker for a
     * verified purchase, with the same input data.
     */
    @Test
    public void verifiedPurchaseIsRecordedUnderTheDevicesOneSignalId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestBackend.startProviders();
        // The worker files its record under android/<oneSignalId>, so "device-1" is the child read
        // below.
        PreferenceStore.putString(app, "oneSignalId", "device-1");
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"com.selvodor.carpin.subs_week\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl");

        // The purchase goes in as Gson JSON under purchaseJson and its signature separately, the
        // two input keys the worker reads.
        Data input = new Data.Builder()
                .putString("purchaseJson", new Gson().toJson(purchase))
                .putString("signature", purchase.getSignature())
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SuccessBillingWorker.class).setInputData(input).build();
        WorkManager.getInstance(app).enqueue(request);

        List<DataSnapshot> records = new ArrayList<>();
        TestBackend.await(() -> {
            try {
                // Until WorkManager reports SUCCEEDED the condition is false and await polls
                // again; a failing get is rethrown as AssertionError, so it fails the test instead
                // of being retried.
                if (WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState() != WorkInfo.State.SUCCEEDED) {
                    return false;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Cleared on every poll so a repeated read does not add the same children twice.
            records.clear();
            FirebaseDatabase.getInstance().getReference("android").child("device-1")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            for (DataSnapshot child : snapshot.getChildren()) records.add(child);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
            TestBackend.await(() -> true);
            return !records.isEmpty();
        });

        // One purchase is expected to produce exactly one record under the device.
        assertEquals(1, records.size());
        Map<?, ?> record = (Map<?, ?>) records.get(0).getValue();
        assertEquals("c2lnbmF0dXJl", record.get("purchaseSignature"));
        // originalJson is stored as a nested object rather than a string, so its fields read back
        // as a map.
        Map<?, ?> originalJson = (Map<?, ?>) record.get("originalJson");
        assertEquals("com.selvodor.carpin.subs_week", originalJson.get("productId"));
        assertEquals("GPA.1", originalJson.get("orderId"));
    }
}
