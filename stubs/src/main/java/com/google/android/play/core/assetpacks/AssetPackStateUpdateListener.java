// Stand-in for Play Asset Delivery's AssetPackStateUpdateListener: told of pack state changes.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
