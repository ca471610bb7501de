// Stand-in for Play Asset Delivery's AssetPackLocation: where an installed pack's assets are.
// The stand-in manager has no packs, so none is ever made.
package com.google.android.play.core.assetpacks;

public abstract class AssetPackLocation {
    public abstract String assetsPath();
}
