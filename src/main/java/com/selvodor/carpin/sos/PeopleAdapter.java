/*
 * Lists circle members as rows of avatar, name and checkbox. Each checkbox shows whether the
 * person is in a selection list that the caller owns. The adapter reads and edits that list in
 * place: binding checks membership, and a tap first updates the list and then tells the
 * PersonClickListener, so the caller's list is already current when the callback runs.
 */
package com.selvodor.carpin.sos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.PeopleViewHolder> {

    private List<CircleDetailResponse.Circleperson> people;
    /**
     * The selection the people screen was opened with; taps here keep it current, so every bind
     * shows who is selected.
     */
    private List<SosCirclePerson> selectedUsers;
    private PersonClickListener listener;

    /**
     * Keeps the caller's lists by reference rather than copying them. Neither list may be null.
     */
    public PeopleAdapter(List<CircleDetailResponse.Circleperson> people, List<SosCirclePerson> selectedUsers,
                         PersonClickListener listener) {
        this.people = people;
        this.selectedUsers = selectedUsers;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull PeopleViewHolder holder, int position) {
        CircleDetailResponse.Circleperson person = people.get(position);
        holder.bind(person);
    }

    @Override
    public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rowitem_sos_circle, parent, false);
        return new PeopleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Read from the caller's list each time, so the count follows changes the caller makes to
        // it.
        return people.size();
    }

    /**
     * isChecked is the checkbox state after the tap; it is true when the person was just selected.
     */
    interface PersonClickListener {
        void onPersonClick(CircleDetailResponse.Circleperson person, boolean isChecked);
    }

    /**
     * Remembers the person last bound, so a tap on a reused row reports the person the row shows
     * now.
     */
    class PeopleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private TextView nameView;
        private CheckBox checkBox;
        private CircleDetailResponse.Circleperson person;

        public PeopleViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_profile);
            nameView = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.check_box);
            // Only the checkbox gets this listener; a tap elsewhere on the row doesn't reach
            // onClick.
            checkBox.setOnClickListener(this);
        }

        /**
         * Shows the given state, whatever state a reused holder showed before.
         */
        private void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        private void loadAvatar(String url) {
            // A null or empty URL loads the bundled drawable instead. For a remote URL the same
            // drawable shows as a placeholder until the image arrives. fit() scales the image to
            // the view's measured size.
            if (url != null && !url.isEmpty()) {
                RequestCreator request = Picasso.get().load(url);
                request.placeholder(R.drawable.pic_samantha);
                request.fit();
                request.into(avatarView);
            } else {
                RequestCreator request = Picasso.get().load(R.drawable.pic_samantha);
                request.fit();
                request.into(avatarView);
            }
        }

        private void setName(String name) {
            nameView.setText(name);
        }

        public void bind(CircleDetailResponse.Circleperson person) {
            this.person = person;
            loadAvatar(person.getUser().getAvatarUrl());
            setName(person.getUser().getName());
            // Checked while selected; SosCirclePerson instances are equal by id.
            setChecked(selectedUsers.contains(new SosCirclePerson(person.getUser().getId(), null, null, true)));
        }

        @Override
        public void onClick(View v) {
            // A CheckBox toggles itself before calling onClick, so isChecked() is already the new
            // state; tapping an unchecked box gives true.
            SosCirclePerson tapped = new SosCirclePerson(person.getUser().getId(), person.getUser().getAvatarUrl(),
                    person.getUser().getName(), checkBox.isChecked());
            // Removing first keeps at most one entry per person. A tap that checks adds the person
            // once; a tap that unchecks only removes. remove() finds the stored entry through
            // SosCirclePerson.equals, not by identity.
            selectedUsers.remove(tapped);
            if (checkBox.isChecked()) {
                selectedUsers.add(tapped);
            }
            // Runs after the list change, so the listener sees the updated selection.
            listener.onPersonClick(person, checkBox.isChecked());
        }
    }
}
