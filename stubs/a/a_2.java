// Stand-in for an obfuscated AudioAttributes check helper.
package a;

import android.media.AudioAttributes;

public final class a_2 {

    public static void c(AudioAttributes attributes) {
        if (attributes == null) {
            throw new NullPointerException("audioAttributes");
        }
    }
}
