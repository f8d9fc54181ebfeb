/*
 * Contract for a type that receives a dependency of type T through a single inject call.
 */
package com.meldabex.insights.construction;

public interface Injectable<T> {
    void inject(T injected);
}
