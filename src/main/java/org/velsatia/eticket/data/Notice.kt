/*
 * Holds one announcement: title, content, view count, pin flag, source, link, detail type and
 * creation time. The hand-written equals and hashCode both cover all nine constructor properties,
 * so notices that are equal always produce the same hash.
 */
package org.velsatia.eticket.data

data class Notice(
    var id: Int = 0,
    // 公告标题
    var title: String = "",

    // 公告内容
    val content: String? = "",

    // 浏览次数
    val viewCount: Int = 0,

    // 置顶标志
    val top: Int = 0,

    // 创建来源
    val resouce: String = "",

    val url: String? = "",

    val detailType: Int = 0,

    // 消息时间
    val createdAt: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null or a different runtime class is never equal, and the cast below relies on this
        // check.
        if (javaClass != other?.javaClass) return false

        other as Notice

        if (id != other.id) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (viewCount != other.viewCount) return false
        if (top != other.top) return false
        if (resouce != other.resouce) return false
        if (url != other.url) return false
        if (detailType != other.detailType) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from id and folds in each field with a multiplier of 31. A null content or url
        // adds 0.
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + viewCount
        result = 31 * result + top
        result = 31 * result + resouce.hashCode()
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + detailType
        result = 31 * result + createdAt.hashCode()
        return result
    }
}
