/*
 * Checks that the Glide instance built for this app's context decodes to ARGB_8888.
 * getDecodeFormat is not public, so the test reads it by reflection.
 */
package com.mivorio.dev623845.app660126;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideBuiltInThisAppDecodesToArgb8888() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        // Lets invoke call the non-public method; without it, invoke throws
        // IllegalAccessException.
        decodeFormat.setAccessible(true);
        // Glide's own default is PREFER_RGB_565; only the manifest's module sets ARGB_8888.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }
}
