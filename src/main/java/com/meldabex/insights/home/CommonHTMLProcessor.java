/*
 * Declares an empty public class; only the implicit no-argument constructor exists.
 */
package com.meldabex.insights.home;

public class CommonHTMLProcessor {}
