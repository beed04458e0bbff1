/*
 * Uploads a verified purchase to Firebase Realtime Database. It reads the signature and the
 * Gson-serialized Purchase that BillingManager placed in the work input. It then re-parses the
 * purchase's original JSON into a map and writes it, together with the signature, under a new push
 * key beneath android/<stored oneSignalId>. The database write is asynchronous: doWork returns
 * after starting it, and the completion callback sets uploadSucceeded later.
 */
package com.selvodor.carpin.billing;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.billingclient.api.Purchase;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvodor.carpin.common.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class SuccessBillingWorker extends Worker {
    private boolean uploadSucceeded;

    public SuccessBillingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String purchaseSignature = getInputData().getString("signature");
        String purchaseJson = getInputData().getString("purchaseJson");
        Purchase pur = new Gson().fromJson(purchaseJson, Purchase.class);

        // push() creates a new unique child key, so each purchase is added as a new entry instead
        // of replacing an earlier one.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("android")
                .child(PreferenceStore.getString(getApplicationContext(), "oneSignalId")).push();
        // Parsing originalJson into a map stores it as nested fields rather than as a single
        // string. Gson turns its numbers into Double values.
        Map<String, Object> purchaseMap = new Gson().fromJson(pur.getOriginalJson(), new TypeToken<HashMap<String, Object>>()
        {}.getType());
        Map<String, Object> valuesMap = new HashMap<>();
        valuesMap.put("originalJson", purchaseMap);
        valuesMap.put("purchaseSignature", purchaseSignature);
        // This callback runs on a Firebase thread, possibly after doWork has already returned.
        databaseReference.setValue(valuesMap, new DatabaseReference.CompletionListener()
        {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref)
            {
                if (error == null)
                {
                    uploadSucceeded = true;
                } else {
                    uploadSucceeded = false;
                }
            }
        });
        return Result.success();
    }
}
