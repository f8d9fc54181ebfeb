// A network failure as the error table and code a NetErrorEvent reports.
package com.crittercism.internal;

public final class NetError {
    public int errorTable;
    public int errorCode;
}
