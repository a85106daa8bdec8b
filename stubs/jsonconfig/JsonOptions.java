// Stand-in for kotlinx.serialization's JsonBuilder, renamed.
package jsonconfig;

public final class JsonOptions {
    public boolean enabled;
}
