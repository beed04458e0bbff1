/*
 * Drives ChatActivity against the test backend and the realtime database. It covers the member
 * strip, text and photo sends with their push notifications, live delivery across pause and stop,
 * sends racing member taps, recreation while the camera is open, and the empty and error cases.
 * Each test first builds its people through the ApiService as other users and through
 * TestBackend.signIn as the signed-in user, then opens the screen and reads its RecyclerViews. One
 * BackendServer serves the whole class, so pushes from earlier tests stay in its records.
 * Robolectric's main looper is paused, so settle and read advance it by hand, and conversation
 * needs the key the screen saves once a member is tapped.
 */
package com.selvodor.carpin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.account.model.AuthenticationResponse;
import com.selvodor.carpin.account.model.AuthenticationUser;
import com.selvodor.carpin.account.model.UserUpdate;
import com.selvodor.carpin.circle.model.CircleCode;
import com.selvodor.carpin.circle.model.CircleCreateResponse;
import com.selvodor.carpin.circle.model.CircleCreation;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.ApiService;
import com.selvodor.carpin.network.RestClient;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Shared by every test; set in startBackend and stopped in stopBackend.
     */
    private static BackendServer server;
    private Context app;
    /**
     * Acts as the other users (member sign-up, naming, circle creation and joins) without going
     * through the UI.
     */
    private final ApiService api = new RestClient().getApiService();
    /**
     * JUnit creates a new instance for each test method, so every test's member gets its own push
     * id, and its pushes can be picked out on the shared server.
     */
    private final String memberPushId = "player-" + UUID.randomUUID();
    /**
     * Set by circleWithMember so a test can later add a second member to the same circle.
     */
    private String circleCode;

    @BeforeClass
    public static void startBackend() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void startPicasso() {
        // A fresh application per test, read before the provider setup below.
        app = RuntimeEnvironment.getApplication();
        // Sets up Picasso's content provider under the authority prefixed with the app package,
        // before any chat row loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selvodor.carpin.com.squareup.picasso");
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Text, a camera and a gallery photo to a member; each send pushes, a photo opens full screen. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void chatWithMemberSendsTextAndPhoto() throws Exception {
        // The 1400dp-tall screen from @Config keeps all three messages laid out, which
        // findViewByPosition needs further down.
        String memberId = circleWithMember();
        String me = PreferenceStore.getString(app, "UserId");
        Activity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("selectedUserId", memberId)).setup().get();
        RecyclerView people = activity.findViewById(R.id.rv_chat_people);
        EditText input = activity.findViewById(R.id.et_message);
        // The strip lists the circle's members other than the signed-in user, so Bea is its only
        // entry.
        TestBackend.await(() -> people.getAdapter().getItemCount() == 1);
        settle();
        assertTrue(input.isEnabled());
        assertEquals("Bea", ((TextView) people.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Bea was passed in as selectedUserId, so her entry is expected to carry the blue ring
        // drawable.
        assertEquals(R.drawable.bg_circle_ring_blue,
                shadowOf(people.getChildAt(0).findViewById(R.id.fl_circle).getBackground()).getCreatedFromResId());

        // The first conversation shows what is sent in it, even in the second it loaded.
        input.setText("Hello");
        activity.findViewById(R.id.iv_send_message).performClick();
        RecyclerView messages = activity.findViewById(R.id.rv_messages);
        TestBackend.await(() -> messages.getAdapter().getItemCount() == 1);
        // Each send is expected to post one push to the notifications path.
        TestBackend.await(() -> server.received("api/v1/notifications").size() == 1);
        JsonObject push = server.received("api/v1/notifications").get(0);
        assertEquals(memberPushId, push.getAsJsonArray("include_player_ids").get(0).getAsString());
        assertEquals("chat", push.getAsJsonObject("data").get("notifyType").getAsString());
        assertEquals(me, push.getAsJsonObject("data").get("fromId").getAsString());
        // The sender name goes out in capitals: UserName "Ann" becomes "ANN has sent you a
        // message."
        assertEquals("ANN has sent you a message.", push.getAsJsonObject("contents").get("en").getAsString());
        // A successful send clears the message box.
        assertEquals("", input.getText().toString());

        // A camera photo: the camera writes the file shared through the FileProvider.
        byte[] jpeg = jpeg();
        // The package manager gets an activity for ACTION_IMAGE_CAPTURE, so the camera intent
        // resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.findViewById(R.id.iv_send_picture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the picker dialog chose the camera; the started intent carries the output URI
        // the camera is meant to write to.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.carpin.fileprovider", output.getAuthority());
        // Writing the JPEG into the pictures directory under the URI's last segment plays the
        // camera's part; the result then comes back with null data, as the photo is read from that
        // file.
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), jpeg);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        TestBackend.await(() -> server.received("api/v1/notifications").size() == 2);
        assertEquals("Photo uploaded", ShadowToast.getTextOfLatestToast());

        // A gallery photo.
        activity.findViewById(R.id.iv_send_picture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the picker dialog starts an ACTION_PICK gallery request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        // The content resolver serves the JPEG for the picked URI, and the result carries that URI
        // as its data.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        TestBackend.await(() -> server.received("api/v1/notifications").size() == 3);

        // Tapping the member again loads the conversation: the text, then the photos. A photo
        // tapped while the list is being cleared opens nothing.
        settle();
        // Position 1 holds the camera photo; its view is kept so it can be tapped after the member
        // tap has started clearing the list.
        View oldPhoto = messages.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_photo);
        people.getChildAt(0).performClick();
        // This tap lands while the list is reloading, so it must start nothing.
        oldPhoto.performClick();
        // After the reload the list holds the text and both photos, three items in all.
        TestBackend.await(() -> messages.getAdapter().getItemCount() == 3);
        settle();
        assertEquals("Hello", ((TextView) messages.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_message)).getText().toString());
        messages.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_photo).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        String photoUrl = view.getStringExtra("photoUrl");
        // The photo URL is expected to be a path to a local file under messagePhotos/, and
        // ViewImageActivity must start with it.
        assertTrue(new File(Uri.parse(photoUrl).getPath()).isFile());
        assertTrue(photoUrl.contains("messagePhotos/"));
        Robolectric.buildActivity(ViewImageActivity.class, view).setup();
    }

    /**
     * New messages arrive from the member chosen last, through a pause, until the screen stops;
     * the chat counts as in the foreground just as long.
     */
    @Test
    public void liveMessagesFollowTheChosenMemberUntilTheScreenStops() throws Exception {
        String bea = circleWithMember();
        // A second member, Cy, signs up with a fresh push id and joins through the code
        // circleWithMember saved, giving the strip two entries.
        AuthenticationResponse.Data cy = api.authenticateUser(new AuthenticationUser("player-" + UUID.randomUUID())).execute().body().getData();
        api.joinCircle(cy.getToken(), new CircleCode(circleCode)).execute();
        // Without selectedUserId no member is chosen until one is tapped.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        RecyclerView people = controller.get().findViewById(R.id.rv_chat_people);
        RecyclerView messages = controller.get().findViewById(R.id.rv_messages);
        TestBackend.await(() -> people.getAdapter().getItemCount() == 2);
        settle();
        // Bea and then Cy are tapped, with settle after each for the 50 ms tap, leaving Cy chosen
        // and both conversation keys saved for conversation to find.
        people.getChildAt(0).performClick();
        settle();
        people.getChildAt(1).performClick();
        settle();
        // Seconds since the epoch; each message below is stamped one second after the one before.
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        DatabaseReference beaChat = conversation(bea);
        beaChat.push().setValue(new ChatMessage("From Bea", bea, false, now + 5, "me", "text"));
        settle();
        // Bea's message must not appear while Cy is the chosen member.
        assertEquals(0, messages.getAdapter().getItemCount());
        // Cy's conversation key is saved, but nothing has been written under it yet.
        assertFalse(read(conversation(cy.getUser().getId())).exists());

        DatabaseReference cyChat = conversation(cy.getUser().getId());
        cyChat.push().setValue(new ChatMessage("From Cy", cy.getUser().getId(), false, now + 6, "me", "text"));
        settle();
        assertEquals(1, messages.getAdapter().getItemCount());
        // After pause the listener still delivers, and the foreground flag stays true.
        controller.pause();
        cyChat.push().setValue(new ChatMessage("Still Cy", cy.getUser().getId(), false, now + 7, "me", "text"));
        settle();
        assertEquals(2, messages.getAdapter().getItemCount());
        assertTrue(PreferenceStore.getBoolean(app, "isChatActivityForeground"));
        // Only stop detaches: the fourth message is not shown and the flag turns false.
        controller.stop();
        cyChat.push().setValue(new ChatMessage("Cy again", cy.getUser().getId(), false, now + 8, "me", "text"));
        settle();
        assertEquals(2, messages.getAdapter().getItemCount());
        assertFalse(PreferenceStore.getBoolean(app, "isChatActivityForeground"));
    }

    /**
     * A send waits for the tapped member's conversation, so it neither fails nor reaches the member
     * tapped before; messages stamped in the same second all show.
     */
    @Test
    public void sendReachesTheMemberTappedLast() throws Exception {
        String bea = circleWithMember();
        AuthenticationResponse.Data cy = api.authenticateUser(new AuthenticationUser("player-" + UUID.randomUUID())).execute().body().getData();
        api.joinCircle(cy.getToken(), new CircleCode(circleCode)).execute();
        Activity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView people = activity.findViewById(R.id.rv_chat_people);
        RecyclerView messages = activity.findViewById(R.id.rv_messages);
        EditText input = activity.findViewById(R.id.et_message);
        View send = activity.findViewById(R.id.iv_send_message);
        TestBackend.await(() -> people.getAdapter().getItemCount() == 2);
        settle();
        // The send follows the tap with no settle, so the tap's 50 ms delay has not run yet and
        // the send has Bea's conversation still to wait for.
        people.getChildAt(0).performClick();
        input.setText("Hi");
        send.performClick();
        settle();
        // Cy is tapped before any send goes through; afterwards neither Bea's conversation nor the
        // list may hold "Hi".
        people.getChildAt(1).performClick();
        send.performClick();
        settle();
        assertFalse(read(conversation(bea)).exists());
        assertEquals(0, messages.getAdapter().getItemCount());

        // With Cy's conversation ready, this send delivers the "Hi" still in the box and then
        // clears it.
        send.performClick();
        TestBackend.await(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("", input.getText().toString());
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        DatabaseReference cyChat = conversation(cy.getUser().getId());
        // Both messages carry the same second as their stamp; each must be added, which brings the
        // list to three items.
        cyChat.push().setValue(new ChatMessage("One", cy.getUser().getId(), false, now, "me", "text"));
        cyChat.push().setValue(new ChatMessage("Two", cy.getUser().getId(), false, now, "me", "text"));
        settle();
        assertEquals(3, messages.getAdapter().getItemCount());
    }

    /** A camera photo is still sent when the screen is recreated while the camera is open. */
    @Test
    public void cameraPhotoIsSentAfterRecreation() throws Exception {
        String memberId = circleWithMember();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("selectedUserId", memberId)).setup();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        controller.get().findViewById(R.id.iv_send_picture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The capture intent comes from the first activity instance, and the photo file is written
        // before recreation, as the camera would.
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), jpeg());

        controller.recreate();
        RecyclerView people = controller.get().findViewById(R.id.rv_chat_people);
        TestBackend.await(() -> people.getAdapter().getItemCount() == 1);
        settle();
        // The result goes to the recreated instance, after its member list has loaded.
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        // memberPushId is unique to this test, so matching on it finds this test's push among any
        // earlier ones on the shared server.
        TestBackend.await(() -> server.received("api/v1/notifications").toString().contains(memberPushId));
    }

    @Test
    public void chatWithoutMembersOrWithErrorReplyKeepsInputOff() throws Exception {
        // A fresh address gives a user with no one else in a circle.
        TestBackend.signIn("alone-" + UUID.randomUUID() + "@example.com", "secret1");
        String token = PreferenceStore.getString(app, "Authentication");
        CircleCreateResponse.Data circle = api.createCircle(token, new CircleCreation("Solo")).execute().body().getData();
        // First a circle whose only member is the signed-in user, then an id the test expects to
        // draw an error reply; both cases must end the same way.
        for (String circleId : new String[]{String.valueOf(circle.getCircle().getId()), "999999"}) {
            PreferenceStore.putString(app, "LastJoinedCircle", circleId);
            Activity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
            View progress = activity.findViewById(R.id.progress_bar_users);
            // Loading has ended once the progress bar is gone, whether the reply listed no one or
            // was an error.
            TestBackend.await(() -> progress.getVisibility() == View.GONE);
            settle();
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_chat_people)).getAdapter().getItemCount());
            assertFalse(activity.findViewById(R.id.et_message).isEnabled());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_description).getVisibility());
        }
    }

    /** Me ("Ann", signed in) and a member "Bea" who signed up with a push id, in my circle. */
    private String circleWithMember() throws Exception {
        // Bea signs up through the API with only her push id and is named afterwards with her own
        // token.
        AuthenticationResponse.Data member = api.authenticateUser(new AuthenticationUser(memberPushId)).execute().body().getData();
        UserUpdate name = new UserUpdate();
        name.setName("Bea");
        api.updateUser(member.getToken(), name).execute();
        TestBackend.signIn("ann-" + UUID.randomUUID() + "@example.com", "secret1");
        // Ann's display name, which the push text puts in capitals.
        PreferenceStore.putString(app, "UserName", "Ann");
        String token = PreferenceStore.getString(app, "Authentication");
        CircleCreateResponse.Data circle = api.createCircle(token, new CircleCreation("Family")).execute().body().getData();
        // Kept in the field so other members can join the same circle later.
        circleCode = circle.getCircle().getCircleCodePool().getCode();
        api.joinCircle(member.getToken(), new CircleCode(circleCode)).execute();
        // ChatActivity loads the members of the circle saved here.
        PreferenceStore.putString(app, "LastJoinedCircle", String.valueOf(circle.getCircle().getId()));
        return member.getUser().getId();
    }

    /** My conversation with this member, as the chat screen stored its key. */
    private DatabaseReference conversation(String memberId) {
        // Reads the key from users/<me>/conversations/<member>/location; the screen must have
        // saved it first, as a missing value leaves key null.
        String key = (String) read(FirebaseDatabase.getInstance().getReference("users")
                .child(PreferenceStore.getString(app, "UserId")).child("conversations").child(memberId).child("location")).getValue();
        return FirebaseDatabase.getInstance().getReference("conversations").child(key);
    }

    private static DataSnapshot read(DatabaseReference ref) {
        // A one-element array lets the listener hand the snapshot back.
        DataSnapshot[] snapshot = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling delivers the single-value event on the main looper; null is returned if no
        // callback ran.
        shadowOf(Looper.getMainLooper()).idle();
        return snapshot[0];
    }

    /** Runs the member strip's 50 ms tap and the layout frames that follow. */
    private static void settle() {
        // Advances the paused clock by 200 ms, enough for the 50 ms tap delay plus the frames
        // after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 16 by 12 black RGB image encoded by ImageIO gives real JPEG bytes for both the camera
        // file and the gallery stream.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
