/*
 * Declares a final class with no fields or methods, so it can be neither extended nor given
 * behaviour.
 */
package com.crittercism.internal;

public final class EmptyPlaceholder {
}
