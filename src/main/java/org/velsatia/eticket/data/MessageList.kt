package org.velsatia.eticket.data

import java.util.ArrayList

/**
 * @property total 总页数
 * @property page 当前第几页
 * @property pageSize 每页数量
 */
data class MessageList(
        val total: Int = 0,
        val page: Int = 1,
        val pageSize: Int = 10,
        val rows: ArrayList<MessageListRows>? = null,
)
