/*
 * Holds one page of a paged list, with its page number, size, total record count and a flag for
 * more pages.
 */
package org.velsatia.eticket.http

import java.util.ArrayList

data class PageData<D>(
    var list: ArrayList<D>?,
    var page: Int,
    var pageSize: Int,
    var totalRecords: Int,
    var more: Boolean
)
