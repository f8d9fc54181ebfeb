/*
 * An interface whose implementations supply a time both as a long millisecond count and as a
 * java.util.Date.
 */
package com.crittercism.internal;

import java.util.Date;

public interface TimestampSource {

    long getTimeMillis();

    Date getDate();

}
