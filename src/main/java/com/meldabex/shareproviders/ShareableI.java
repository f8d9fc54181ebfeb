/*
 * Declares a public interface with no methods.
 */
package com.meldabex.shareproviders;

public interface ShareableI {
}
