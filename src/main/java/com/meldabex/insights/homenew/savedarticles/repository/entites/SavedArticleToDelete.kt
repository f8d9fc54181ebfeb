/*
 * Records a saved article to delete, where timestamp, action and articleId carry Gson JSON keys
 * and position carries none; articleId and position can be changed after construction.
 */
package com.meldabex.insights.homenew.savedarticles.repository.entites

import com.google.gson.annotations.SerializedName

data class SavedArticleToDelete(
        @SerializedName("timestamp")
        val timestamp: Long,
        @SerializedName("action")
        val action: Int,
        @SerializedName("articleId")
        var articleId: String,
        var position: Int,
)
