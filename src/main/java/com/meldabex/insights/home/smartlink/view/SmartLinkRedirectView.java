/*
 * Commands a smart-link redirect screen accepts. They cover loading, error, retry, sign-in and
 * not-found states, the start and end of a redirect, and showing or hiding the redirect message.
 * They also open the link's target as an article, collection, video, section, topic, web page,
 * search or share.
 */
package com.meldabex.insights.home.smartlink.view;

public interface SmartLinkRedirectView {

    void showLoading();

    void showError();

    void showContent();

    void hideContent();

    void onRedirectStart();

    void onRedirectEnd();

    void openArticle(String articleId);

    void showRetry();

    void finishRedirect();

    void showSignIn();

    void showNotFound();

    void openCollection(String collectionId);

    void openVideo(String videoId);

    void openSection(String sectionId);

    void openTopic(String topicId);

    void openWebPage(String url);

    void showRedirectMessage();

    void hideRedirectMessage();

    void openSearch(String query);

    void openShare(String link);
}
