/*
 * Presenter base class for posts, with no members of its own.
 */
package com.meldabex.insights.home.presenter;

public class PostPresenter {
}
