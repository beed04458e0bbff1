/*
 * Renders a chat thread in a RecyclerView, picking one of four row layouts for each message from
 * who sent it and whether it is text or an image. getItemViewType maps each message to a code,
 * onCreateViewHolder inflates the layout and holder for that code, and onBindViewHolder dispatches
 * on the holder's class to fill it. The adapter shares its messages list and the avatarUrl field
 * with every holder. Received rows read avatarUrl when they are bound. Image rows look up their
 * message by its current position when tapped and pass its content to the ImageClickListener.
 */
package com.selvodor.carpin.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: the caller's list is the one shown, so clearMessages empties the caller's
     * list too.
     */
    private List<ChatMessage> messages;
    /**
     * One avatar used for every received row; when it is null or empty, the bundled drawable is
     * shown instead.
     */
    private String avatarUrl;
    private ImageClickListener imageClickListener;
    /**
     * Compared with each message's from id using equals; only an exact match gives the sent
     * layouts.
     */
    private String currentUserId;

    public ChatAdapter(List<ChatMessage> messages, ImageClickListener imageClickListener, String currentUserId) {
        this.messages = messages;
        this.imageClickListener = imageClickListener;
        this.currentUserId = currentUserId;
    }

    /**
     * The range has to be taken before clear, since afterwards size() is 0 and the notification
     * would cover no rows; afterwards getItemCount returns 0.
     */
    public void clearMessages() {
        notifyItemRangeRemoved(0, messages.size());
        messages.clear();
    }

    /**
     * Does not notify the adapter, so rows already bound keep their old avatar until they are
     * bound again.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Own text message: only the text is shown, with no avatar.
     */
    class SentTextViewHolder extends RecyclerView.ViewHolder {

        private TextView messageView;

        public SentTextViewHolder(View v) {
            super(v);
            messageView = v.findViewById(R.id.tv_message);
        }

        private void setMessageText(String message) {
            messageView.setText(message);
        }

        public void bind(ChatMessage msg) {
            setMessageText(msg.getContent());
        }
    }

    /**
     * Other user's text message, shown next to the shared avatar.
     */
    class ReceivedTextViewHolder extends RecyclerView.ViewHolder {

        private TextView messageView;
        private CircleImageView avatarView;

        public ReceivedTextViewHolder(View v) {
            super(v);
            messageView = v.findViewById(R.id.tv_message);
            avatarView = v.findViewById(R.id.iv_profile);
        }

        /**
         * Without a URL it loads the bundled drawable directly; with one, that drawable is the
         * placeholder while the remote image loads. fit() scales the image to the view's measured
         * size, so Picasso waits until the view has been laid out.
         */
        private void loadAvatar() {
            if (avatarUrl == null || avatarUrl.isEmpty()) {
                RequestCreator requestCreator = Picasso.get().load(R.drawable.pic_samantha);
                requestCreator.fit();
                requestCreator.into(avatarView);
            } else {
                RequestCreator requestCreator = Picasso.get().load(avatarUrl);
                requestCreator.placeholder(R.drawable.pic_samantha);
                requestCreator.fit();
                requestCreator.into(avatarView);
            }
        }


        private void setMessageText(String message) {
            messageView.setText(message);
        }

        public void bind(ChatMessage msg) {
            setMessageText(msg.getContent());
            loadAvatar();
        }
    }

    /**
     * Own image message, whose content holds the image URL. The progress bar is hidden only when
     * the load succeeds; it stays visible on error or when the URL is null or empty.
     */
    class SentImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView photoView;
        private ProgressBar progressBar;

        public SentImageViewHolder(View v) {
            super(v);
            photoView = v.findViewById(R.id.iv_photo);
            progressBar = v.findViewById(R.id.progress_bar);
            // Only the photo responds to taps, not the whole row.
            photoView.setOnClickListener(this);
        }

        private void loadPhoto(String imageUrl) {
            if (imageUrl != null && !imageUrl.isEmpty()) {
                RequestCreator requestCreator = Picasso.get().load(imageUrl);
                requestCreator.fit();
                // Picasso delivers this callback on the main thread, so the progress bar can be
                // changed here directly.
                requestCreator.into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }

        public void bind(ChatMessage msg) {
            loadPhoto(msg.getContent());
        }

        @Override
        public void onClick(View v) {
            // Sends the content (image URL) of the message at the holder's current position; a row
            // being removed has none.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            ChatMessage msg = messages.get(getAdapterPosition());
            imageClickListener.onImageClick(msg.getContent());
        }
    }

    /**
     * Other user's image message: the same photo loading and tap handling as the sent holder, plus
     * the shared avatar.
     */
    class ReceivedImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView photoView;
        private ProgressBar progressBar;
        private CircleImageView avatarView;

        public ReceivedImageViewHolder(View v) {
            super(v);
            photoView = v.findViewById(R.id.iv_photo);
            progressBar = v.findViewById(R.id.progress_bar);
            avatarView = v.findViewById(R.id.iv_profile);
            photoView.setOnClickListener(this);
        }

        private void loadPhoto(String imageUrl) {
            if (imageUrl != null && !imageUrl.isEmpty()) {
                RequestCreator requestCreator = Picasso.get().load(imageUrl);
                requestCreator.fit();
                requestCreator.into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }

        private void loadAvatar() {
            if (avatarUrl == null || avatarUrl.isEmpty()) {
                RequestCreator requestCreator = Picasso.get().load(R.drawable.pic_samantha);
                requestCreator.fit();
                requestCreator.into(avatarView);
            } else {
                RequestCreator requestCreator = Picasso.get().load(avatarUrl);
                requestCreator.placeholder(R.drawable.pic_samantha);
                requestCreator.fit();
                requestCreator.into(avatarView);
            }
        }

        public void bind(ChatMessage msg) {
            loadPhoto(msg.getContent());
            loadAvatar();
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            ChatMessage msg = messages.get(getAdapterPosition());
            imageClickListener.onImageClick(msg.getContent());
        }
    }

    /**
     * Reads the shared list's size, so the count changes as soon as the caller edits the list.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    // 0/3: own text/image message, 1/4: other user's text/image message
    @Override
    public int getItemViewType(int position) {
        // Any type other than exactly "text" is treated as an image. Example: a message from
        // currentUserId with type "image" returns 3; the same type from anyone else returns 4.
        if (messages.get(position).getFromId().equals(currentUserId)) {
            if (messages.get(position).getType().equals("text")) {
                return 0;
            } else {
                return 3;
            }
        } else {
            if (messages.get(position).getType().equals("text")) {
                return 1;
            } else {
                return 4;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the view type; the final branch takes
        // every other holder, and onCreateViewHolder only makes ReceivedImageViewHolder for that
        // case.
        if (holder instanceof SentTextViewHolder) {
            ((SentTextViewHolder) holder).bind(messages.get(position));
        } else if (holder instanceof ReceivedTextViewHolder) {
            ((ReceivedTextViewHolder) holder).bind(messages.get(position));
        } else if (holder instanceof SentImageViewHolder) {
            ((SentImageViewHolder) holder).bind(messages.get(position));
        } else {
            ((ReceivedImageViewHolder) holder).bind(messages.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The codes match getItemViewType: 0 and 1 inflate the text layouts, 3 the sent image
        // layout, and any other value, including 4, the received image layout. Rows are inflated
        // with attachToRoot false because RecyclerView attaches them itself.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowitem_chat_user_one, parent, false);
            return new SentTextViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowitem_chat_user_two, parent, false);
            return new ReceivedTextViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowitem_chat_image_user_one, parent, false);
            return new SentImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowitem_chat_image_user_two, parent, false);
            return new ReceivedImageViewHolder(view);
        }
    }

    /**
     * Implemented by the host to open a tapped image; it receives the message content, which for
     * image messages is the URL.
     */
    public interface ImageClickListener {
        void onImageClick(String imageUrl);
    }
}
