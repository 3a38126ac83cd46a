/*
 * Describes an ad record stored in the Room table "ads" and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle all fifteen fields in the same
 * order, and CREATOR routes unparcelling to that constructor.
 */
package org.velsatia.eticket.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.jvm.JvmField

/**
广告类型
cover 封面链接 create_at 拍摄时间 view_count 浏览量 name 标题 type 分类 sequence 播放顺序 duration 展示时长 display_counts 每日播放次数 show_position 展示位置 local_path 本地封面路径 url 链接 detail_type url展示类型
**/

@Entity(tableName = "ads")
data class Ads(
    @PrimaryKey(autoGenerate = true)
    var adsId: Int,
    var id: Int = 0, //后台ID
    val cover: String = "",
    val createdAt: String = "",
    val viewCount: Int = 0,
    val name: String?,
    val type: String?,
    val sequence: String?,
    val duration: Int = 0,
    val displayCounts: Int = 1,
    var showPosition: Int = 0,
    var localPath: String? = "",
    val detailType: Int = 0,
    val url: String = "",
    val desc: String? = "",
) :Parcelable{

    /**
     * Supplies a no-argument constructor; it sets viewCount to 1 and displayCounts to 0, and
     * leaves desc at its default empty string.
     */
    constructor() :
            this(0,0,"","",1,"","","",0,0,0,"",0,"")
    /**
     * Reads fields in exactly the order writeToParcel writes them; a null read for cover,
     * createdAt or url becomes an empty string, while the nullable fields keep null.
     */
    constructor(source: Parcel) : this (
        source.readInt(),
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readInt(),
        source.readString() ?: "",
        source.readString(),
    )

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(adsId)
        dest.writeInt(id)
        dest.writeString(cover)
        dest.writeString(createdAt)
        dest.writeInt(viewCount)
        dest.writeString(name)
        dest.writeString(type)
        dest.writeString(sequence)
        dest.writeInt(duration)
        dest.writeInt(displayCounts)
        dest.writeInt(showPosition)
        dest.writeString(localPath)
        dest.writeInt(detailType)
        dest.writeString(url)
        dest.writeString(desc)
    }

    /**
     * Lists every field except desc.
     */
    override fun toString(): String {
        return "Ads(adsId=$adsId, id=$id, cover='$cover', createdAt='$createdAt', viewCount=$viewCount, name=$name, type=$type, sequence=$sequence, duration=$duration, displayCounts=$displayCounts, showPosition=$showPosition, localPath=$localPath, detailType=$detailType, url=$url)"
    }
    companion object {

        /**
         * JvmField exposes CREATOR as a static Java field, which is where the Android Parcel
         * machinery looks it up.
         */
        @JvmField
        val CREATOR:Parcelable.Creator<Ads> =object :Parcelable.Creator<Ads> {
            override fun createFromParcel(source: Parcel): Ads {
                return Ads(source)
            }

            override fun newArray(size: Int): Array<Ads?> {
                return arrayOfNulls(size)
            }
        }
    }
}
