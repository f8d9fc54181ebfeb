/*
 * Declares a public class with no fields or methods.
 */
package com.meldabex.shareproviders;

public class ArticleShareProvider {
}
