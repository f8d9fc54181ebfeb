/*
 * Gson maps the JSON keys fileExtension and mediaURL onto this saved article image's extension and
 * URL.
 */
package com.meldabex.insights.homenew.savedarticles.repository.entites

import com.google.gson.annotations.SerializedName

data class SavedArticleImage(
        @SerializedName("fileExtension")
        val imageExt: String,
        @SerializedName("mediaURL")
        val imageUrl: String
)
