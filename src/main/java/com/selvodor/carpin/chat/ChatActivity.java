/*
 * Runs a one-to-one chat with members of the last joined circle. Members come from a REST call
 * into a horizontal list. A tap, or a simulated tap for a member named in the launching intent,
 * looks up the pair's conversation key under the user in the Realtime Database, or creates one for
 * both users. Stored messages are then loaded once, and a child listener appends newer ones;
 * onStop and onStart detach and reattach it. Text and photo messages are pushed to the
 * conversation. Photos are first rotated by EXIF, compressed and uploaded to Firebase Storage.
 * Each confirmed write sends a OneSignal push to that member.
 */
package com.selvodor.carpin.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.selvodor.carpin.home.model.OneSignalNotificationBody;
import com.selvodor.carpin.home.model.OneSignalNotificationResponse;
import com.selvodor.carpin.network.OneSignalRestClient;
import com.selvodor.carpin.network.RestClient;
import com.selvodor.carpin.common.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives member taps from CircleMemberAdapter, which open a conversation, and photo taps from
 * ChatAdapter, which open the full-size image.
 */
public class ChatActivity extends AppCompatActivity
        implements CircleMemberAdapter.OnMemberClickListener, ChatAdapter.ImageClickListener {
    private ImageView sendMessageButton;
    private ImageView sendPictureButton;
    private TextInputEditText messageInput;
    private TextView descriptionView;
    private ChatAdapter messageAdapter;
    /**
     * Key of the last message shown, null while none is. Push keys sort by creation, so the live
     * listener appends only messages whose key sorts after this one.
     */
    private String lastKey;
    private RecyclerView messagesRecyclerView;

    private RecyclerView peopleRecyclerView;
    /**
     * Root of per-user data. users/<me>/conversations/<other>/location holds the key of the pair's
     * conversation under conversationsRef.
     */
    private DatabaseReference usersRef;
    /**
     * Root of all conversations. Each child is named by a push key and holds that conversation's
     * messages, keyed by their own push keys.
     */
    private DatabaseReference conversationsRef;
    /**
     * Points at the selected member's conversation. It is null from a member tap until that
     * member's key lookup in onMemberClick returns.
     */
    private DatabaseReference messageRef;
    private FirebaseDatabase database;
    private FirebaseStorage storage;
    private ChildEventListener childListener;
    /**
     * The member shown now. It is set at the start of each tap, so late lookup callbacks for
     * earlier taps can tell they are stale. It is also written as the toID of sent messages.
     */
    private String otherUserId;
    /**
     * Current user's id from PreferenceStore. Messages with a different fromID count as incoming
     * and get marked read.
     */
    private String userId;
    /**
     * Absolute path of the file the camera writes to. createImageFile sets it and onActivityResult
     * reads it back.
     */
    private String photoPath;
    /**
     * Member id passed in the launching intent. Once members load, that member's row is clicked
     * automatically.
     */
    private String selectedUserId;
    /**
     * Notification recipients. The list is cleared and refilled with the selected member's
     * OneSignal id on every tap, so it holds one id.
     */
    private List<String> playerIds = new ArrayList<>();

    /**
     * Backing list handed to ChatAdapter. Code here appends to it and then notifies the adapter.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Maps a member id to its row position in the member list, which leaves out the current user.
     */
    private HashMap<String, Integer> userPositions = new HashMap<>();

    /**
     * Creates an empty .jpg in the app's external pictures folder for the camera to fill.
     * createTempFile adds a random part between prefix and suffix, so two captures in the same
     * second still get separate files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The send-message button is left enabled. While the input is disabled, sendTextMessage sees
     * empty text or no conversation and returns.
     */
    private void disableInput() {
        sendPictureButton.setEnabled(false);
        messageInput.setEnabled(false);
        sendPictureButton.setImageResource(R.drawable.ic_send_picture_disabled);
    }

    /**
     * Request code 2 routes the picked image to the gallery branch of onActivityResult.
     */
    private void openGallery() {
        Intent pickPictureIntent = new Intent(Intent.ACTION_PICK);
        pickPictureIntent.setType("image/*");
        startActivityForResult(pickPictureIntent, 2);
    }

    private void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture, nothing happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app gets a content URI instead of a file path. getUriForFile needs
                // this authority to match a FileProvider the app declares.
                Uri photoUri = FileProvider.getUriForFile(this,
                        "com.example.carpin.fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT the full image goes to photoFile rather than into the result
                // intent, which is why the camera branch of onActivityResult reads photoPath.
                // Request code 1 selects that branch.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    private void enableInput() {
        sendPictureButton.setEnabled(true);
        messageInput.setEnabled(true);
        sendPictureButton.setImageResource(R.drawable.ic_send_picture);
    }

    /**
     * Fills the member list from the circle-detail API for the circle saved as LastJoinedCircle,
     * authenticating with the saved Authentication value. An empty adapter is set up first and
     * filled in the callback. The callback then auto-selects selectedUserId if it is among the
     * members.
     */
    private void loadCircleMembers() {
        ProgressBar progressBar = findViewById(R.id.progress_bar_users);
        progressBar.setVisibility(View.VISIBLE);
        List<CircleDetailResponse.Circleperson> items = new ArrayList<>();
        CircleMemberAdapter circleMemberAdapter = new CircleMemberAdapter(items, this, userId);
        peopleRecyclerView.setHasFixedSize(true);
        peopleRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        peopleRecyclerView.setAdapter(circleMemberAdapter);


        RestClient restClient = new RestClient();
        Call<CircleDetailResponse> circleDetailCall = restClient.getApiService().getCircleDetail(
                PreferenceStore.getString(ChatActivity.this, "Authentication"),
                PreferenceStore.getString(ChatActivity.this, "LastJoinedCircle"));

        circleDetailCall.enqueue(new Callback<CircleDetailResponse>() {
            @Override
            public void onResponse(Call<CircleDetailResponse> call, Response<CircleDetailResponse> response) {
                if(response.isSuccessful()) {
                    // A successful response with no data leaves the list empty.
                    if(response.body().getData() != null) {
                        // Counts only kept members, so positions match the adapter rather than the
                        // response. With members A, me, B, A gets 0 and B gets 1.
                        int i = 0;
                        for (CircleDetailResponse.Circleperson circleperson : response.body().getData().getCircle().getCirclePeople()) {
                            if (!circleperson.getUser().getId().equals(userId)) {
                                items.add(circleperson);
                                userPositions.put(circleperson.getUser().getId(), i);
                                i++;

                            }
                        }
                        circleMemberAdapter.notifyDataSetChanged();
                        // A member named in the intent is tapped once the list holds it. An id not
                        // in this circle is ignored.
                        if (selectedUserId != null) {
                            if (userPositions.containsKey(selectedUserId)) {
                                clickPerson(userPositions.get(selectedUserId));
                            }
                        }
                    }

                } else {
                    try {
                        String tag = "onResponse fail: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for both successful and failed responses.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CircleDetailResponse> call, Throwable t) {
                // A network failure leaves the list empty, and input stays disabled since no
                // member can be tapped.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Attaches a listener that adds only messages newer than lastKey. The same instance is
     * kept so onStop and onStart can detach and reattach it.
     */
    private void listenForNewMessages() {
        childListener = new ChildEventListener() {
            // Appends a message only when it is newer than lastKey, then advances lastKey to it.
            // When the listener is attached again and replays stored messages, they are skipped.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
                String chatTimestamp = "chat timestamp: " + chatMessage.getTimestamp();
                // Only messages newer than the initial load are appended
                if (lastKey == null || dataSnapshot.getKey().compareTo(lastKey) > 0) {
                    messages.add(chatMessage);
                    messageAdapter.notifyDataSetChanged();
                    // Scrolls to the appended message, which is the newest.
                    messagesRecyclerView.smoothScrollToPosition(messages.size() - 1);
                    // Two messages stamped in the same second both pass, since their keys differ.
                    lastKey = dataSnapshot.getKey();
                    // Only the receiver marks a message read. The sender's own messages are left
                    // as written.
                    if (!chatMessage.getFromId().equals(userId) && !chatMessage.isIsRead()) {
                        // This write fires onChildChanged, which does nothing, so the copy already
                        // in messages keeps isRead false.
                        messageRef.child(dataSnapshot.getKey()).child("isRead").setValue(true);
                    }

                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // On attach, Firebase first reports every existing child through onChildAdded, which is
        // why the lastKey filter is needed.
        messageRef.addChildEventListener(childListener);
    }

    /**
     * Appends every stored message of the conversation to messages without clearing it first and
     * marks incoming unread ones read, keeping the last one's key as the baseline. After that it
     * starts the live listener.
     */
    private void loadInitialMessages() {
        descriptionView.setVisibility(View.GONE);
        final ProgressBar progressBar = findViewById(R.id.progress_bar_messages);
        progressBar.setVisibility(View.VISIBLE);
        // Captured so the callback can tell whether the user has since tapped another member.
        final DatabaseReference conversationRef = messageRef;
        // orderByKey makes getChildren iterate in key order, so lastKey ends on the newest stored
        // message.
        messageRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The load of a conversation left since is dropped.
                if (conversationRef != messageRef) {
                    return;
                }

                // An empty conversation leaves lastKey null, so the live listener accepts every
                // message.
                lastKey = null;

                for (DataSnapshot dataSnapshotNew : dataSnapshot.getChildren()) {
                    ChatMessage chatMessage = dataSnapshotNew.getValue(ChatMessage.class);
                    messages.add(chatMessage);
                    lastKey = dataSnapshotNew.getKey();
                    if (!chatMessage.getFromId().equals(userId) && !chatMessage.isIsRead()) {
                        messageRef.child(dataSnapshotNew.getKey()).child("isRead").setValue(true);
                    }
                }

                messageAdapter.notifyDataSetChanged();
                // Started only after lastKey is set, so the stored messages just added are not
                // appended a second time.
                listenForNewMessages();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure no live listener is started. childListener stays null and onStart
                // attaches nothing.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Offers the choices from array_dialog_decision. Position 0 takes a photo and position 1 picks
     * one from the gallery.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setItems(getResources().getStringArray(R.array.array_dialog_decision), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    captureImage();
                }
                if (which == 1) {
                    openGallery();
                }
            }
        });
        alert.create().show();
    }

    /**
     * Returns a new bitmap rotated clockwise by degrees, with filtering on. For 90 or 270 the
     * sides swap: a 4000x3000 image becomes 3000x4000.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Simulates a tap on the row at position so the normal onMemberClick path runs. The 50 ms
     * delay gives the list time to lay out after notifyDataSetChanged. If the row has no view
     * holder by then, nothing happens.
     */
    private void clickPerson(final int position) {
        peopleRecyclerView.postDelayed(new Runnable() {
            public void run() {
                if (peopleRecyclerView.findViewHolderForAdapterPosition(position) != null) {
                    peopleRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                }
            }
        }, 50);
    }

    @Override
    public void onMemberClick(CircleDetailResponse.Circleperson circleperson) {
        // The previous conversation's live listener must not feed this one.
        if (childListener != null) {
            messageRef.removeEventListener(childListener);
            childListener = null;
        }
        // Nothing is sent until this member's conversation is looked up.
        messageRef = null;
        // Input opens right away. Sends are refused by the messageRef null check until the lookup
        // returns.
        enableInput();
        messageAdapter.clearMessages();
        otherUserId = circleperson.getUser().getId();
        messageAdapter.setAvatarUrl(circleperson.getUser().getAvatarUrl());
        // The member's OneSignal id becomes the only notification target.
        String playerId = circleperson.getUser().getUserDetail().getOnesignalId();
        playerIds.clear();
        playerIds.add(playerId);
        // Looked up under the current user; the other user's entry holds the same key.
        DatabaseReference locationRef = usersRef.child(userId).child("conversations").child(circleperson.getUser().getId()).child("location");

        locationRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The lookup of a member tapped before the current one is dropped.
                if (!circleperson.getUser().getId().equals(otherUserId)) {
                    return;
                }
                if (snapshot.exists()) {
                    // The stored value is the conversation's push key under conversations.
                    messageRef = conversationsRef.child(snapshot.getValue(String.class));
                    String value = "datasnapshot value: " + snapshot.getValue().toString();

                    String stringVal = "datasnapshot value: " + snapshot.getValue(String.class);
                    loadInitialMessages();

                } else {
                    // No conversation yet: create one and store its key for both users
                    messageRef = conversationsRef.push();
                    usersRef.child(userId).child("conversations").child(circleperson.getUser().getId()).child("location").setValue(messageRef.getKey());
                    // Written under both users so either side's lookup finds the same
                    // conversation.
                    usersRef.child(circleperson.getUser().getId()).child("conversations").child(userId).child("location").setValue(messageRef.getKey());
                    loadInitialMessages();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // No conversation to send to: input goes off again.
                if (circleperson.getUser().getId().equals(otherUserId)) {
                    disableInput();
                }
            }
        });
    }

    /**
     * Sends a push through the OneSignal REST API to the member in playerIds, saying the current
     * user sent a message. Responses are only inspected for error text, and failures change
     * nothing.
     */
    private void sendChatNotification() {
        String name = PreferenceStore.getString(ChatActivity.this, "UserName");
        // Re-read from PreferenceStore under the same key as the field, and shadows the field
        // here.
        String userId = PreferenceStore.getString(ChatActivity.this, "UserId");
        String message = name.toUpperCase() + " has sent you a message.";
        OneSignalNotificationBody requestBody = new OneSignalNotificationBody();
        requestBody.setApp_id("YOUR_ONESIGNAL_APP_ID");
        requestBody.setInclude_player_ids(playerIds);
        String message_tag = "----------- " + playerIds.get(0) + " ---------";
        // Data and Contents are inner classes, so each instance is created on requestBody.
        OneSignalNotificationBody.Data data = requestBody.  new Data();
        // The chat type and the sender's id travel as the notification's data fields.
        data.setNotifyType("chat");
        data.setFromId(userId);
        requestBody.setData(data);
        OneSignalNotificationBody.Contents contents = requestBody.  new Contents();
        contents.setEn(message);
        requestBody.setContents(contents);

        OneSignalRestClient oneSignalRestClient = new OneSignalRestClient();
        Call<OneSignalNotificationResponse> notificationCall = oneSignalRestClient.getApiService().sendNotification(requestBody);

        notificationCall.enqueue(new Callback<OneSignalNotificationResponse>() {
            @Override
            public void onResponse(Call<OneSignalNotificationResponse> call, Response<OneSignalNotificationResponse> response) {
                if(!response.isSuccessful()) {
                    try {
                        String errorResponse = "sendChatNotification errorResponse: " + response.errorBody().string();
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

    /**
     * Posts a photo message whose content is the uploaded image's download URL.
     */
    private void sendPhotoMessage(String photoUrl) {
        // After a recreation the member's conversation may still be being looked up.
        if (messageRef == null) {
            return;
        }
        // The timestamp is whole seconds: 1700000000123 ms becomes 1700000000. isRead starts false
        // until the receiver's screen flips it.
        final ChatMessage newMessage = new ChatMessage(photoUrl, userId, false,
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), otherUserId, "photo");
        // The message is not added to messages here. It is shown when the database reports the new
        // child back to this screen.
        messageRef.push().setValue(newMessage, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // The notification goes out only after the database confirms the write.
                if (databaseError == null) {
                    sendChatNotification();
                }
            }
        });
    }

    /**
     * Sends the trimmed input as a text message to the open conversation.
     */
    private void sendTextMessage() {
        // Blank text, or a member whose conversation is still being looked up, sends nothing.
        if (TextUtils.isEmpty(messageInput.getText().toString().trim()) || messageRef == null) {
            return;
        }
        // Leading and trailing whitespace is dropped: "  hi  " is sent as "hi".
        String messageTrimmed = messageInput.getText().toString().trim();
        final ChatMessage newMessage = new ChatMessage(messageTrimmed, userId, false,
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), otherUserId, "text");
        messageRef.push().setValue(newMessage, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    sendChatNotification();
                }
            }
        });
        // Input is cleared as soon as the write is queued, before it completes.
        messageInput.getText().clear();
    }

    /**
     * Uploads a camera photo. It reads the orientation tag from the file at photoPath and rotates
     * the decoded bitmap to match. It then re-encodes the bitmap as JPEG at quality 50, stores it
     * under messagePhotos with a random UUID name, and sends its download URL as a photo message.
     */
    private void uploadPhotoFromBitmap(Bitmap photoBitmap) {
        StorageReference storageRef = storage.getReference().child("messagePhotos/" + UUID.randomUUID().toString() + ".jpeg");
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // EXIF orientation: 6 = rotate 90, 3 = rotate 180, 8 = rotate 270
        int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
        // Other orientation values, including normal, undefined and mirrored ones, leave the
        // bitmap as decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                photoBitmap = rotateBitmap(photoBitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                photoBitmap = rotateBitmap(photoBitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                photoBitmap = rotateBitmap(photoBitmap, 270);
                break;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The compressed bytes, not the original file, are what gets uploaded.
        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        byte[] b = outputStream.toByteArray();

        UploadTask uploadTask = storageRef.putBytes(b);
        // Rethrowing a failed upload makes the chained task fail, so the completion listener sends
        // nothing. A successful upload chains to the download URL request.
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return storageRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                // The toast and the message follow only when both the upload and the URL lookup
                // succeed.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    Toast.makeText(ChatActivity.this, getString(R.string.photo_upload_complete), Toast.LENGTH_SHORT).show();
                    sendPhotoMessage(downloadUri.toString());
                }
            }
        });

    }

    /**
     * Same as uploadPhotoFromBitmap for a gallery image, except the orientation comes from the
     * image's own stream, since the bitmap was decoded separately.
     */
    private void uploadPhotoFromStream(Bitmap photoBitmap, InputStream inputStream) {
        StorageReference storageRef = storage.getReference().child("messagePhotos/" + UUID.randomUUID().toString() + ".jpeg");

        ExifInterface exifInterface = null;
        try {
            // The EXIF data is read here, before onActivityResult closes the stream.
            exifInterface = new ExifInterface(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // EXIF orientation: 6 = rotate 90, 3 = rotate 180, 8 = rotate 270
        int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                photoBitmap = rotateBitmap(photoBitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                photoBitmap = rotateBitmap(photoBitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                photoBitmap = rotateBitmap(photoBitmap, 270);
                break;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        byte[] b = outputStream.toByteArray();

        UploadTask uploadTask = storageRef.putBytes(b);
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return storageRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    Toast.makeText(ChatActivity.this, getString(R.string.photo_upload_complete), Toast.LENGTH_SHORT).show();
                    sendPhotoMessage(downloadUri.toString());
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // photoPath is the file createImageFile made, restored from saved state if the
            // activity was recreated while the camera ran.
            File file = new File(photoPath);
            Bitmap photoBitmap = null;
            try {
                photoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(file));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A file that can't be decoded uploads nothing.
            if(photoBitmap != null) {
                uploadPhotoFromBitmap(photoBitmap);
            }
        } else if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The picked image's URI is opened twice: once to decode pixels and once as a stream
            // for its EXIF tags.
            final Uri imageUri = data.getData();
            Bitmap photoBitmap = null;
            try {
                photoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoBitmap != null) {
                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(imageUri);
                    uploadPhotoFromStream(photoBitmap, imageStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closed after uploadPhotoFromStream has read the tags. The upload itself
                        // works from the compressed bytes.
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.lay_toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("Chat");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // show the home-as-up indicator
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }
        // The camera may still be writing to this file when the activity is recreated.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        // Set only when the extra is present. The member list callback uses it to preselect a
        // member.
        if(getIntent().getStringExtra("selectedUserId") != null) {
            selectedUserId = getIntent().getStringExtra("selectedUserId");
        }
        database = FirebaseDatabase.getInstance();
        conversationsRef = database.getReference("conversations");

        usersRef = database.getReference("users");
        storage = FirebaseStorage.getInstance();
        // Must be set before loadCircleMembers and the adapters, which all take it to tell the
        // current user apart.
        userId = PreferenceStore.getString(ChatActivity.this, "UserId");
        peopleRecyclerView = findViewById(R.id.rv_chat_people);

        messageAdapter = new ChatAdapter(messages, this, userId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps the newest messages at the bottom beside the input, even
        // when the list is shorter than the screen.
        layoutManager.setStackFromEnd(true);
        messagesRecyclerView = findViewById(R.id.rv_messages);
        messagesRecyclerView.setLayoutManager(layoutManager);
        messagesRecyclerView.setAdapter(messageAdapter);

        loadCircleMembers();

        descriptionView = findViewById(R.id.tv_description);

        sendMessageButton = findViewById(R.id.iv_send_message);
        sendPictureButton = findViewById(R.id.iv_send_picture);
        messageInput = findViewById(R.id.et_message);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the icon changes. The button stays clickable, and sendTextMessage ignores
                // blank text.
                if(charSequence.length() > 0) {
                    sendMessageButton.setImageResource(R.drawable.ic_send_message_blue);
                } else {
                    sendMessageButton.setImageResource(R.drawable.ic_send_message);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTextMessage();
            }
        });
        sendPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });

        // Input stays off until a member is tapped.
        disableInput();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept because the activity can be destroyed while the camera app is in front, and
        // onActivityResult needs the path afterwards.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Up in the toolbar acts like Back.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // childListener stays null until a first conversation has loaded, so nothing is attached
        // before then. When it is reattached, replayed messages are filtered by lastKey.
        if (childListener != null) {
            messageRef.addChildEventListener(childListener);
        }
        PreferenceStore.putBoolean(ChatActivity.this, "isChatActivityForeground", true);
    }

    /**
     * Detaches the live listener and records that the chat screen is no longer in the foreground,
     * undoing onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (childListener != null) {
            messageRef.removeEventListener(childListener);
        }
        PreferenceStore.putBoolean(ChatActivity.this, "isChatActivityForeground", false);
    }

    @Override
    public void onImageClick(String photoUrl) {
        Intent intent = new Intent(this, ViewImageActivity.class);
        intent.putExtra("photoUrl", photoUrl);
        startActivity(intent);
    }
}
