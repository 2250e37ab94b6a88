/*
 * Nested data classes giving the shape of a paged JSON video list: page counts, then items that
 * each hold a video id and display text with one medium thumbnail URL.
 */
package com.bribemex.kisslive.youtube

data class YouTubeResponse(
    val kind: String,
    val etag: String,
    val pageInfo: PageInfo,
    val items: List<Item>
) {
    data class Item(
        val id: Id,
        val snippet: Snippet
    ) {
        data class Id(
            val videoId: String
        )

        data class Snippet(
            val title: String,
            val description: String,
            val channelTitle: String,
            val publishedAt: String,
            val thumbnails: Thumbnails
        ) {
            /**
             * Only the medium thumbnail size is modeled.
             */
            data class Thumbnails(
                val medium: Thumbnail
            )

            data class Thumbnail(
                val url: String
            )
        }
    }

    data class PageInfo(
        val totalResults: Int,
        val resultsPerPage: Int
    )
}
