package com.selvodor.carpin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import org.robolectric.RuntimeEnvironment;

import com.selvodor.carpin.account.model.AuthenticationResponse;
import com.selvodor.carpin.account.model.AuthenticationUser;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Test host: Android's VM name, the backend stand-in on a free port of 127.0.0.1 with the app's three REST clients
 * pointed at it, and the waits that Retrofit's main-thread callbacks need.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() {
        // The VM's name on a device: Retrofit then answers on the main looper, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        BackendServer server = BackendServer.start(0);
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("carpin.api.url", base);
        System.setProperty("carpin.adjust.url", base + "v1/");
        System.setProperty("carpin.onesignal.url", base);
        return server;
    }

    /**
     * Creates the manifest's providers as Android would: androidx.startup's, which initializes
     * WorkManager, and Picasso's, which gives Picasso its context. androidx.startup initializes once
     * per JVM, while each test has a new app (a new process on a phone), so WorkManager is then
     * made anew for this app.
     */
    public static void startProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.selvodor.carpin.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selvodor.carpin.com.squareup.picasso");
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    /** Runs the main looper until the condition holds: replies arrive on other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs up (or in) through the app's own REST client and stores what sign-in stores. */
    public static AuthenticationResponse.Data signIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AuthenticationResponse.Data data = new RestClient().getApiService()
                .authenticateUser(new AuthenticationUser(email, password)).execute().body().getData();
        PreferenceStore.putString(context, "Authentication", data.getToken());
        PreferenceStore.putString(context, "UserId", data.getUser().getId());
        PreferenceStore.putString(context, "UserName", data.getUser().getName());
        return data;
    }
}
