package org.velsatia.eticket.http.download

/**
 * Download progress: the body's total length (-1 when the server gives none) and the bytes read so far.
 */
interface DownloadCallBack {
    fun onProgress(contentLength: Long, hasDownLoad: Long)
}
