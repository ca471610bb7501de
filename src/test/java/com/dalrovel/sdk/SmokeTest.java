package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resourceTable() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        int id = c.getResources().getIdentifier("xlogin_appid", "string", c.getPackageName());
        assertEquals("1001", c.getString(id));
    }
}
