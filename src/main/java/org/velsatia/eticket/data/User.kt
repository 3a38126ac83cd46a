/*
 * Holds a user's profile, identity certificate fields, mileage, score and pay accounts. The key,
 * seed and payAccount fields are marked with Room's @Ignore so that Room leaves them out.
 */
package org.velsatia.eticket.data

import androidx.room.Ignore

import java.util.ArrayList

data class User(
    var userId: String,
    var nickName: String? = "",
    var mobile: String? = "",
    var certNo: String? = "",
    var certType: String? = "",
    var avator: String? = "",
    var certName: String? = "",
    @Ignore
    var key: String? = "",
    @Ignore
    var seed: String? = "",
    var mileage: Int = 0,
    var score: Int = 0,
    var certDetail: String? = "",
    @Ignore
    var payAccount: ArrayList<PayAccount>?
) {
    /**
     * A no-argument constructor that sets every string to empty, mileage and score to 0, and
     * payAccount to a new empty list.
     */
    constructor() : this("", "", "", "", "", "", "", "", "", 0, 0, "", ArrayList())

    /**
     * Prints every field, including key and seed, and shows payAccount through its list toString.
     */
    override fun toString(): String {
        return "User(userId='$userId', nickName=$nickName, mobile=$mobile, certNo=$certNo, certType=$certType, " +
                "avator=$avator, certName=$certName, key=$key, seed=$seed, mileage=$mileage, score=$score, " +
                "certDetail=$certDetail, payAccount=$payAccount)"
    }
}
