/*
 * Card data that Android can pass in a Parcel, for example between components. writeToParcel and
 * the Parcel constructor must use the same field order. CREATOR lets the framework rebuild
 * instances.
 */
package org.bridato.zyh.mall.data

import android.os.Parcel
import android.os.Parcelable

/**
 * name: 卡名
 */
data class UserMetroCard(
  /**飞票封面*/
  var backgroundImage: String = "",
  /**飞票封面颜色*/
  var cardBackgroundColor: String = "#00000000",
  /**飞票背面图片*/
  var cardBackgroundImage: String = "",
  /**飞票名*/
  var name: String = "",
  /**飞票过期时间*/
  var expireTime: Long = 0,
  /**标识飞票属于周../月票*/
  var cardTag: String = "",
  /**剩余有效期*/
  var remainingExpireTime: Long
) : Parcelable {
  /**
   * Reads fields in exactly the order writeToParcel writes them: four strings, a long, a string, a
   * long. Null strings fall back to the same defaults as the properties.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString() ?: "",
    parcel.readString() ?: "#00000000",
    parcel.readString() ?: "",
    parcel.readString() ?: "",
    parcel.readLong(),
    parcel.readString() ?: "",
    parcel.readLong()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(backgroundImage)
    parcel.writeString(cardBackgroundColor)
    parcel.writeString(cardBackgroundImage)
    parcel.writeString(name)
    parcel.writeLong(expireTime)
    parcel.writeString(cardTag)
    parcel.writeLong(remainingExpireTime)
  }

  /**
   * 0 means the parcel carries no special objects such as file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * The framework finds the creator through this CREATOR name. newArray returns an all-null array
   * of the requested size.
   */
  companion object CREATOR : Parcelable.Creator<UserMetroCard> {
    override fun createFromParcel(parcel: Parcel): UserMetroCard {
      return UserMetroCard(parcel)
    }

    override fun newArray(size: Int): Array<UserMetroCard?> {
      return arrayOfNulls(size)
    }
  }
}
