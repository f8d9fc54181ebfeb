/*
 * Empty class with no fields or methods.
 */
package com.meldabex.insights.analytics;

public class PageName {

}
