// Stand-in for protobuf-lite's obfuscated GeneratedMessageLite.Builder: f is the message, c() copies on write.
package com.google.protobuf;

public class t_2 {
    public Object f;
    public boolean isBuilt;

    public void c() {
        isBuilt = false;
    }
}
