/*
 * Request body listing the saved articles to delete, serialized by Gson under the key articles.
 */
package com.meldabex.insights.homenew.savedarticles.repository.entites

import com.google.gson.annotations.SerializedName

data class SavedArticleDeleteRequestPayload(
        @SerializedName("articles")
        val articles: List<SavedArticleToDelete>
)
