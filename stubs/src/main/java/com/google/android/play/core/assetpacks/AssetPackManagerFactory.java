// Stand-in for Play Asset Delivery's AssetPackManagerFactory: hands out the one stand-in manager,
// which knows no asset packs.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private static AssetPackManager m_Inst = null;

    private AssetPackManagerFactory() {}

    public static synchronized AssetPackManager getInstance(Context context) {
        if (m_Inst == null)
            m_Inst = new AssetPackManager();
        return m_Inst;
    }
}
