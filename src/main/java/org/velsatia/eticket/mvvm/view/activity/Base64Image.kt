package org.velsatia.eticket.mvvm.view.activity

/**
 * Holds one nullable image string, which stays null until a caller sets it.
 */
class Base64Image {
    var imageStr: String? = null
}
