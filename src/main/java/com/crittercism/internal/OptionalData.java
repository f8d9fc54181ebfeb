// Optional attributes attached to endpoint events while some are set.
package com.crittercism.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OptionalData {
    private static final OptionalData INSTANCE = new OptionalData();

    public final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    public static boolean isAvailable() { return !INSTANCE.values.isEmpty(); }
    public static OptionalData get() { return INSTANCE; }
}
