// Stand-in for Play Asset Delivery's AssetPackStates, the result of a fetch. The stand-in fetch
// always fails, so none is ever made.
package com.google.android.play.core.assetpacks;

public abstract class AssetPackStates {
}
