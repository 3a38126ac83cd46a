/*
 * Models an article whose detailType chooses how its content is shown: by url (0) or as HTML text
 * (1). equals and hashCode are written out by hand over every constructor field.
 */
package org.velsatia.eticket.data

import java.util.ArrayList

// url链接
const val WEB_CONTENT_URL = 0
// html文本内容
const val WEB_CONTENT_TEXT = 1

data class Article (
    val id:Int=0,
    val title:String="",    // 文章标题
    val subTitle:String?="",    // 文章副标题
    val cover: ArrayList<String>,   // 图片img地址
    val type:String="",
    val category:String="",
    val createdAt:String="",
    val `abstract`:String?="",
    val isBanner:Boolean=false,
    val detailType: Int = WEB_CONTENT_URL,   // 内容类型
    val url: String = "",   // 文章内容链接
    val isVideo: String = "0"
) {
    /**
     * Articles are equal only when the runtime class and all twelve fields match, and cover lists
     * compare element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This check also rejects null, because other?.javaClass is then null.
        if (javaClass != other?.javaClass) return false

        other as Article

        if (id != other.id) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (cover != other.cover) return false
        if (type != other.type) return false
        if (category != other.category) return false
        if (createdAt != other.createdAt) return false
        if (`abstract` != other.`abstract`) return false
        if (isBanner != other.isBanner) return false
        if (detailType != other.detailType) return false
        if (url != other.url) return false
        if (isVideo != other.isVideo) return false

        return true
    }

    /**
     * Hashes the same twelve fields that equals compares, so equal articles get equal hashes.
     */
    override fun hashCode(): Int {
        return java.util.Objects.hash(id, title, subTitle, cover, type, category, createdAt, `abstract`, isBanner, detailType, url, isVideo)
    }
}
