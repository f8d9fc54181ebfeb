/*
 * Wraps a saved-articles reply parsed by Gson: a success flag, error texts, and a nested Response
 * holding the result list and its total count, read through the accessor methods.
 */
package com.meldabex.insights.homenew.savedarticles.repository.entites

import com.google.gson.annotations.SerializedName

class SavedArticlesResponse() {

    @SerializedName("error")
    lateinit var error: String

    @SerializedName("localizedError")
    lateinit var localizedError: String

    @SerializedName("success")
    private var success: Boolean = false

    @SerializedName("response")
    lateinit var response: Response

    /**
     * Counts as success only when the flag is true and totalCount is above zero, so a successful
     * reply with no articles returns false. Response is read only when the flag is true, and
     * reading it while unset throws UninitializedPropertyAccessException.
     */
    fun isSuccess(): Boolean {
        return success && getTotalCount() > 0
    }

    fun getArticles(): List<SavedArticleDetail> {
        return response.savedArticleList
    }

    fun getTotalCount(): Int {
        return response.totalCount
    }

    data class Response constructor(
            @SerializedName("results")
            var savedArticleList: List<SavedArticleDetail>,
            @SerializedName("totalCount")
            var totalCount: Int
    )
}
