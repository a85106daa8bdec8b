// Stand-in for an androidx content-URI helper, renamed: resolve reads the file path of a file URI.
package content;

import android.net.Uri;

public final class UriResolver {
    public static final UriResolverCompanion companion = new UriResolverCompanion();

    public static Object resolve(Uri uri) {
        return uri.getPath();
    }
}
