// Stand-in for ExoPlayer 2's LoadControl (nothing is buffered here).
package com.google.android.exoplayer2;

public interface LoadControl {
}
