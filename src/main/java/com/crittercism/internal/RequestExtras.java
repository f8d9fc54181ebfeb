// Extra data a caller attaches to a logged endpoint.
package com.crittercism.internal;

import java.util.HashMap;
import java.util.Map;

public final class RequestExtras {
    public final Map<String, String> values = new HashMap<String, String>();
}
