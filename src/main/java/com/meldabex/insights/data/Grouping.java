/*
 * Declares an empty Grouping type with no fields or behavior.
 */
package com.meldabex.insights.data;

public class Grouping {
}
