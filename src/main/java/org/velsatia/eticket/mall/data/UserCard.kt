/*
 * Pairs a route with an optional UserMetroCard and makes the pair Parcelable, writing and reading
 * the two fields in the same order.
 */
package org.velsatia.eticket.mall.data

import android.os.Parcel
import android.os.Parcelable
import org.bridato.zyh.mall.data.UserMetroCard

data class UserCard(
    val route: String,
    val card: UserMetroCard?
) : Parcelable {
    /**
     * Reads the fields in write order; a null string becomes an empty route, and the card is read
     * with UserMetroCard's class loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readParcelable(UserMetroCard::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(route)
        parcel.writeParcelable(card, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable lookup finds it as a static field of the class.
     */
    companion object CREATOR : Parcelable.Creator<UserCard> {
        override fun createFromParcel(parcel: Parcel): UserCard {
            return UserCard(parcel)
        }

        override fun newArray(size: Int): Array<UserCard?> {
            return arrayOfNulls(size)
        }
    }

}
