package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XlUtilTest {
    private Activity m_Activity;

    @Before
    public void setUp() {
        m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void resourcesByName() {
        // Absent names give 0 / "", never null, so callers can compare without a check.
        assertEquals(0, XlUtil.GetResourceIdByName(m_Activity, "string", "xl_no_such_name"));
        assertEquals("", XlUtil.GetStringResourceByName(m_Activity, "xl_no_such_name"));
        assertEquals(0, XlUtil.GetIntResourceByName(m_Activity, "xl_no_such_name"));
        // An empty setting is the literal "", which TwitterSDK tests with ==.
        assertSame("", XlUtil.GetStringResourceByName(m_Activity, "twitter_key"));
    }

    @Test
    public void md5AndRandomString() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", XlUtil.getMD5("hello"));
        // This digest holds a 0x00 byte, so it also checks the zero padding.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", XlUtil.getMD5(""));

        String kSession = XlUtil.GetRandomString(7);
        assertEquals(7, kSession.length());
        assertTrue(kSession.matches("[A-Za-z0-9]+"));
    }

    @Test
    public void splitQueryKeepsValuesEncoded() {
        Map<String, String> args = XlUtil.SplitQuery(m_Activity,
                Uri.parse("xlsdk://open?mode=logincallback&data=%7B%22a%22%3A1%7D&flag"));

        assertEquals("logincallback", args.get("mode"));
        assertEquals("%7B%22a%22%3A1%7D", args.get("data"));
        assertEquals("", args.get("flag"));
        // A deep link without a uri still gives a map: XlAccountAPI reads it before its null check.
        assertTrue(XlUtil.SplitQuery(m_Activity, null).isEmpty());
    }

    @Test
    public void missingAssetsFailWithoutThrowing() {
        File target = new File(m_Activity.getCacheDir(), "intro.mp4");
        assertFalse(XlUtil.copyAssetFile(m_Activity, "movies/intro.mp4", target.getPath()));
        assertFalse(XlUtil.isFileExist(target.getPath()));

        String kPath = XlUtil.getInstalltimePath(m_Activity) + "xl_no_such_pack";
        XlUtil.copyInstalltimePack(m_Activity, "xl_no_such_pack", kPath, "aab_installtime_assetpack");
        assertEquals(5L, XlUtil.GetAssetPackDownloadInfo(0));
        assertFalse(new File(kPath).exists());
    }
}
