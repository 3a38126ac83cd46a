/*
 * Declares functions implemented in the "native-lib" library, which the init block loads whenever
 * an instance is created.
 */
package org.velsatia.eticket.qrcode

class QrCodeHelper {
    init {
        System.loadLibrary("native-lib")
    }

    external fun test(index: Int)

    external fun sm4Dec(`in`: ByteArray, length: Int): ByteArray

    external fun sha1(`in`: ByteArray, length: Int): ByteArray

    external fun sm3(`in`: ByteArray, length: Int): ByteArray

    external fun sm2Sign(`in`: ByteArray, length: Int, key: ByteArray, keyLength: Int): ByteArray
}
