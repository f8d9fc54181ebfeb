package com.meldabex.insights.homenew.savedarticles.view;

import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDetail;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SavedArticleView {

  void showLoading();

  void hideLoading();

  void showArticles(@NotNull List<SavedArticleDetail> items);

  void showArticle(@NotNull SavedArticleDetail item);

  void showEmptyState();

  void hideEmptyState();

  void showError();

  void showArticleAt(@NotNull SavedArticleDetail item, int pos);
}
