// Stand-in for ExoPlayer 2's TrackSelector (no tracks are selected here).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
