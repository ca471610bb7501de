// Stand-in for Play Asset Delivery's AssetPackManager: no on-demand pack is installed or can be
// had here, so a pack has no location and fetching or removing one fails.
package com.google.android.play.core.assetpacks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class AssetPackManager {
    AssetPackManager() {}

    public AssetPackLocation getPackLocation(String packName) {
        return null;
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        return Tasks.forException(new Exception("Asset pack not available: " + packNames));
    }

    public Task<Void> removePack(String packName) {
        return Tasks.forException(new Exception("Asset pack not installed: " + packName));
    }

    // No pack ever changes state here, so the listener is never called.
    public void registerListener(AssetPackStateUpdateListener listener) {
    }
}
