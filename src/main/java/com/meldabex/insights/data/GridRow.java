package com.meldabex.insights.data;

import java.util.ArrayList;

/**
 * Model class to represent a single row of article items to be shown in the home screen.
 *
 **/
public class GridRow {
    private ArticleDisplayTemplate mArticleDisplayTemplate;
    private String mTitle = "";
    private ArrayList<ArticleStub> mRowItems;

    public GridRow(ArticleDisplayTemplate articleDisplayTemplate) {
        mArticleDisplayTemplate = articleDisplayTemplate;
        mRowItems = new ArrayList<ArticleStub>();
    }

    public void addRowItem(ArticleStub rowItem) {
        mRowItems.add(rowItem);
    }

    public ArrayList<ArticleStub> getRowItems() {
        return mRowItems;
    }

    public ArticleDisplayTemplate getTemplate() {
        return mArticleDisplayTemplate;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
