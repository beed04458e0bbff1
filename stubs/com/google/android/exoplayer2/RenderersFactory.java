// Stand-in for ExoPlayer 2's RenderersFactory (no renderers exist here).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
