// Stand-in for kotlinx.serialization's Json { } factory, renamed: applies the configuration to fresh options.
package json;

import callbacks.UnaryFunction;

import jsonconfig.JsonOptions;

public final class JsonFactory {

    public static Object create(UnaryFunction configure) {
        JsonOptions options = new JsonOptions();
        configure.invoke(options);
        return options;
    }
}
