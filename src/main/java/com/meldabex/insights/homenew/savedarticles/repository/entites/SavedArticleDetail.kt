/*
 * Holds one saved article parsed by Gson, where the serialized names map JSON keys such as
 * shortDescription and url onto differently named properties. It also offers null-safe checks used
 * when the article is displayed.
 */
package com.meldabex.insights.homenew.savedarticles.repository.entites

import com.google.gson.annotations.SerializedName

data class SavedArticleDetail(
        @SerializedName("id")
        val id: String,
        @SerializedName("publishDate")
        val publishDate: String?,
        @SerializedName("title")
        val title: String,
        @SerializedName("shortDescription")
        val description: String,
        @SerializedName("authors")
        val authors: String?,
        @SerializedName("url")
        val articleUrl: String,
        @SerializedName("images")
        val imageList: List<SavedArticleImage>?,
        var position: Int
) {
    fun hasAuthors(): Boolean {
        return !authors.isNullOrEmpty()
    }

    fun hasPublishDate(): Boolean {
        return !publishDate.isNullOrEmpty()
    }

    /**
     * Returns the first image's URL, or null when the image list is null or empty.
     */
    fun getImageUrl(): String? {
        return imageList?.getOrNull(0)?.imageUrl
    }
}
