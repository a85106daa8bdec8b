// Stand-in for kotlinx.serialization's Json { } factory, renamed: applies the configuration to fresh options.
package json;

import kotlin.jvm.functions.Function1;

import jsonconfig.JsonOptions;

public final class JsonFactory {

    public static Object create(Function1 configure) {
        JsonOptions options = new JsonOptions();
        configure.invoke(options);
        return options;
    }
}
