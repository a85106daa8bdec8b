/*
 * Confirms that the app's generated R ids resolve under Robolectric to a drawable, its entry name,
 * a colour value and an openable raw resource stream.
 */
package com.mivovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.drawable.Drawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void resourcesLoadByTheirRJavaIds() {
        Context c = RuntimeEnvironment.getApplication();
        Drawable palace = c.getDrawable(R.drawable.city_palace_sprite);
        assertNotNull(palace);
        assertEquals("city_palace_sprite", c.getResources().getResourceEntryName(R.drawable.city_palace_sprite));
        // getColor returns a signed ARGB int, so the expected literal is compared as that int.
        assertEquals(0xFFD4AF37, c.getColor(R.color.royal_gold));
        assertNotNull(c.getResources().openRawResource(R.raw.click));
    }
}
