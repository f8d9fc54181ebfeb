/*
 * Article presenter that inherits everything from PostPresenter and adds nothing.
 */
package com.meldabex.insights.home.presenter;

public class ArticlePresenter extends PostPresenter {
}
