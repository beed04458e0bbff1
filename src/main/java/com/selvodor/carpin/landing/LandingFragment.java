/*
 * Shows a full-screen landing screen: a looping video from a raw resource plays behind a
 * three-page pager of description pages with a dot indicator, and a button steps through the pages
 * and, on the last one, hands off to the host activity. The host must implement
 * AccountNavigationListener, which receives the id of whichever control was tapped. The player is
 * created and released in lifecycle callbacks chosen by API level, so the player field holds at
 * most one SimpleExoPlayer at a time. Views are looked up in onViewCreated before any pager or
 * player work uses them.
 */
package com.selvodor.carpin.landing;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.home.PremiumDescriptionFragment;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class LandingFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; both click handlers call it, so they assume the
     * fragment is attached.
     */
    private AccountNavigationListener listener;
    private PageIndicatorView pageIndicator;
    private ViewPager viewPager;
    private MaterialButton goButton;
    private TextView signInText;
    private PlayerView playerView;
    /**
     * Null until preparePlayer runs and again after releasePlayer; preparePlayer checks for that
     * null to decide whether to build a new instance.
     */
    private SimpleExoPlayer player;

    public LandingFragment() {
        // Required empty public constructor
    }

    /*
    *************************************************************************************
    *                                Private
    *************************************************************************************
    */

    private MediaSource buildMediaSource(Uri uri) {
        // Wraps the URI in a progressive extractor source. The data source factory resolves the
        // raw-resource URI through the fragment's context, with the given string passed as the
        // user agent.
        return new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(new DefaultDataSourceFactory(getContext(), "ua")).createMediaSource(uri);
    }

    /**
     * Builds the player only when none exists, binds it to playerView, and sets it to start on its
     * own and loop the single clip. It then always prepares the video, so a call while a player
     * exists restarts the clip. playerView must already be set, which holds because this is called
     * only from onStart or onResume, after onViewCreated.
     */
    private void preparePlayer() {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(new com.google.android.exoplayer2.DefaultRenderersFactory(getContext()), new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(), new com.google.android.exoplayer2.DefaultLoadControl());
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
        MediaSource videoSource = buildMediaSource(RawResourceDataSource.buildRawResourceUri(R.raw.video_landing));
        // resetPosition true starts at the clip's default position, while resetState false keeps
        // the player's other state.
        player.prepare(videoSource, true, false);
    }

    /**
     * Frees the player and drops the reference, so the next preparePlayer builds a fresh one; a
     * second call does nothing because of the null check.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Adds the full-screen flag to the host activity's window; nothing in this class clears it
     * again.
     */
    private void enterFullscreen() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Needs viewPager and pageIndicator to be found first. The indicator count is read from the
     * adapter after all three pages are added, so it is 3.
     */
    private void setupViewPager() {
        PremiumDescriptionFragment descriptionOneFragment = PremiumDescriptionFragment.newInstance(R.string.landing_description_one);
        PremiumDescriptionFragment descriptionTwoFragment = PremiumDescriptionFragment.newInstance(R.string.landing_description_two);
        PremiumDescriptionFragment descriptionThreeFragment = PremiumDescriptionFragment.newInstance(R.string.landing_description_three);

        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        LandingPagerAdapter adapter = new LandingPagerAdapter(getChildFragmentManager());
        adapter.addFragment(descriptionOneFragment);
        adapter.addFragment(descriptionTwoFragment);
        adapter.addFragment(descriptionThreeFragment);

        viewPager.setAdapter(adapter);
        pageIndicator.setCount(adapter.getCount());

        // Only the onPageSelected callback does anything. It reads getCurrentItem(), so positions 0
        // and 1 show go_on and 2 shows sign_up. Any other position keeps the previous label.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
                // Empty
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the dot to the new page before the button label is updated.
                pageIndicator.setSelection(position);
                int currentPosition = viewPager.getCurrentItem();
                switch (currentPosition) {
                    case 0:
                    case 1:
                        goButton.setText(getString(R.string.go_on));
                        break;
                    case 2:
                        goButton.setText(getString(R.string.sign_up));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Empty
            }
        });
    }

    /*
    *************************************************************************************
    *                                Override
    *************************************************************************************
    */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a clearer message when the host does not implement the listener.
        try {
            listener = (AccountNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountNavigationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        enterFullscreen();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_landing, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A last release in case neither onPause nor onStop already freed the player.
        releasePlayer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 23 and below the player lives from onResume to onPause; above it, from onStart to
        // onStop.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On newer APIs onStart has normally built the player already, so this prepares only if
        // the player is still null.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
            preparePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            preparePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These three lookups must come before setupViewPager, which uses viewPager and
        // pageIndicator.
        playerView = view.findViewById(R.id.player_view);
        viewPager = view.findViewById(R.id.view_pager);
        pageIndicator = view.findViewById(R.id.vp_indicator);
        setupViewPager();

        // goButton is assigned after the page listener is added; this works because the listener
        // reads it only when a page is later selected.
        goButton = view.findViewById(R.id.btn_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one page per tap, 0 to 1 and 1 to 2; on page 2 the host gets the
                // button's id. Any other position does nothing.
                int currentPosition = viewPager.getCurrentItem();

                switch (currentPosition) {
                    case 0:
                        viewPager.setCurrentItem(1);
                        break;
                    case 1:
                        viewPager.setCurrentItem(2);
                        break;
                    case 2:
                        listener.onAccountNavigation(goButton.getId());
                        break;
                }
            }
        });

        signInText = view.findViewById(R.id.tv_sign_in);
        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives the sign-in text's id, so it can tell this tap apart from the
                // button's.
                listener.onAccountNavigation(signInText.getId());
            }
        });
    }

    /*
    *************************************************************************************
    *                                Private Classes
    *************************************************************************************
    */

    private class LandingPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages are kept in insertion order. getItem(position) indexes this list, so position must
         * be below getCount(), which is the list size.
         */
        private List<Fragment> fragments = new ArrayList<>();

        public LandingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to getCount() minus 1 throws IndexOutOfBoundsException from the
            // list.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            // setupViewPager adds every page before setAdapter. Adding pages later would need
            // notifyDataSetChanged, which this adapter never calls.
            fragments.add(fragment);
        }
    }
}
