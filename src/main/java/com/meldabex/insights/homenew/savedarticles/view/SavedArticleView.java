/*
 * View contract for saved articles, covering the sign-up prompt, the article list, the empty
 * state, the count, opening an article, and restoring one with a message resource.
 */
package com.meldabex.insights.homenew.savedarticles.view;

import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDetail;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SavedArticleView {

  void hideSignUp();

  void showSignUp();

  void showArticles(@NotNull List<SavedArticleDetail> items);

  void showArticle(@NotNull SavedArticleDetail item);

  void showEmptyState();

  void hideEmptyState();

  void showArticleCount();

  void restoreArticle(@NotNull SavedArticleDetail item, int messageResId);
}
