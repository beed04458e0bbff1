/*
 * Shows the name of each selected person, one row per entry of the list given to the constructor.
 * That list is kept by reference, so after its owner adds or removes people, notifyDataSetChanged
 * is enough to show the change.
 */
package com.selvodor.carpin.sos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.R;

import java.util.List;

public class SelectedPeopleAdapter extends RecyclerView.Adapter<SelectedPeopleAdapter.SelectedPersonViewHolder> {

    /**
     * The caller's list, not a copy; this adapter never changes it.
     */
    private List<SosCirclePerson> people;

    public SelectedPeopleAdapter(List<SosCirclePerson> sosCircleUsers) {
        people = sosCircleUsers;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedPersonViewHolder holder, int position) {
        SosCirclePerson person = people.get(position);
        holder.bind(person);
    }

    @Override
    public SelectedPersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rowitem_sos_person, parent, false);
        return new SelectedPersonViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Follows the current size of the shared list.
        return people.size();
    }

    class SelectedPersonViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public SelectedPersonViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        public void bind(SosCirclePerson person) {
            nameView.setText(person.getName());
        }
    }
}
