/*
 * Declares an empty model class with no fields or methods.
 */
package com.meldabex.insights.home.smartlink.model;

public class NavigationDetail {
}
