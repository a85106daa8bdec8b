// Stand-in for a closeable resource, renamed.
package io;

public interface Resource {
    void close() throws Exception;
}
