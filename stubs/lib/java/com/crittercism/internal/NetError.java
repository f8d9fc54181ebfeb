// Stand-in for com.crittercism.internal.NetError (Crittercism SDK internal, no registry serves it):
// a network failure as the error table and code a NetErrorEvent reports.
package com.crittercism.internal;

public final class NetError {
    public int errorTable;
    public int errorCode;
}
