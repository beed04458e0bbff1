// Stand-in for ExoPlayer 2's RawResourceDataSource: only its URI builder for res/raw files.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class RawResourceDataSource {
    private RawResourceDataSource() {
    }

    /** rawresource:///&lt;id&gt;, the URI ExoPlayer reads a res/raw resource from. */
    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse("rawresource:///" + rawResourceId);
    }
}
