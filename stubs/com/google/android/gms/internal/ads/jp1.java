// Stand-in for protobuf-lite's obfuscated GeneratedMessageLite: default instances by class, dynamic methods through v().
package com.google.android.gms.internal.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class jp1 {
    private static final Map<Class<?>, jp1> defaultInstances = new ConcurrentHashMap<>();

    public static void t(Class<?> clazz, jp1 defaultInstance) {
        defaultInstances.put(clazz, defaultInstance);
    }

    // NEW_BUILDER, passed as its ordinal plus one.
    public final Object p() {
        return v(5, null);
    }

    public abstract Object v(int method, jp1 argument);
}
