/*
 * Shows an invite code passed in through its arguments and lets the user share it as plain text
 * through the system chooser. The code is read once in onCreate from the "circleInviteCode"
 * argument that newInstance sets. The close item goes back to the previous screen when the host is
 * CircleActivity; otherwise it opens HomeActivity and finishes the host.
 */
package com.selvodor.carpin.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.HomeActivity;
import com.selvodor.carpin.R;

public class InviteCodeFragment extends Fragment {

    /**
     * Null when the fragment has no arguments; the code view then shows empty text.
     */
    private String inviteCode;

    /**
     * Keeping the code in the arguments lets the framework restore it when it recreates the
     * fragment.
     */
    public static InviteCodeFragment newInstance(String inviteCode) {
        Bundle args = new Bundle();
        args.putString("circleInviteCode", inviteCode);
        InviteCodeFragment fragment = new InviteCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            inviteCode = getArguments().getString("circleInviteCode");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_close, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_close) {
            if (getActivity().getClass().getName() != null) {
                // Hosts are compared by simple class name. In CircleActivity, Back returns to the
                // previous screen; any other host starts HomeActivity first and then finishes, so
                // the user lands on home.
                if (getActivity().getClass().getSimpleName().equals(CircleActivity.class.getSimpleName())) {
                    getActivity().onBackPressed();
                } else {
                    Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                    startActivity(homeIntent);
                    getActivity().finish();
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Toolbar
        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView txtTitle = view.findViewById(R.id.toolbar_title);
        txtTitle.setText(getString(R.string.invite_code));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        // Leaves only DISPLAY_SHOW_CUSTOM set, so neither the title nor an Up arrow is shown; the
        // toolbar's own title view names the screen.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        // Text
        TextView codeView = view.findViewById(R.id.tv_code);
        codeView.setText(inviteCode);

        // Button
        MaterialButton shareButton = view.findViewById(R.id.btn_share_code);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String sharingMessage = getString(R.string.code_sharing_message);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Shares the text currently in the code view, written as the message, a colon, a
                // space and then the code.
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage + ": " + codeView.getText());
                shareIntent.setType("text/plain");
                // The chooser asks every time rather than going to a default app.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
            }
        });

    }
}
