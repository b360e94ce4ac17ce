/*
 * Starts Glide for the test application and reads its decode format through reflection, expecting
 * PREFER_ARGB_8888.
 */
package us.belberen.zagrebcitymaps;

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

    /** Glide finds the module in the manifest when it starts and decodes in ARGB_8888. */
    @Test
    public void glideStartedInTheAppPrefersArgb8888() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        // getDeclaredMethod also finds non-public methods, and setAccessible lets invoke call
        // them.
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }
}
