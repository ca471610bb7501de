// Stand-in for Play Asset Delivery's AssetPackState: the download state of one pack, as passed
// to an AssetPackStateUpdateListener.
package com.google.android.play.core.assetpacks;

public abstract class AssetPackState {
    public abstract String name();

    public abstract int status();

    public abstract long bytesDownloaded();

    public abstract long totalBytesToDownload();

    public abstract int transferProgressPercentage();
}
