/*
 * Stores a user's login and account data as one Room row in the user_info table, with the embedded
 * User's fields flattened into the same table.
 */
package org.velsatia.eticket.data

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

const val QR_CODE_LIMIT_DEFAULT=10
/**
 * The unique index stops two rows from sharing an app_token, although SQLite still allows several
 * rows whose app_token is NULL.
 */
@Entity(tableName = "user_info", indices = [Index(value = ["app_token"], unique = true)])
data class UserInfo(
    @PrimaryKey
    var id:Int = 0,
    var app_token:String? = "",
    @Embedded
    var user: User,
    var isCheck: Boolean=false,
    @ColumnInfo
    var qrCodeLimit:Int= QR_CODE_LIMIT_DEFAULT,
    @ColumnInfo
    var qr_code_expire_date:Int=0,
    var aliPayUserId:String?="",
    var aliPayToken:String?="",
    var phone:String?="",
    var appKey:String?="",
    var password:Boolean = false,
    @ColumnInfo
    var isNewUser:Boolean = false
){
    /**
     * Builds a placeholder with id 0 and an empty User: blank strings, zeros and a null last
     * field.
     */
    constructor() : this(0, user = User("", "", "", "", "", "", "", "", "", 0, 0, "",null))

    /**
     * Prints only four fields, so the tokens, appKey and password flag stay out of the output.
     */
    override fun toString(): String {
        return "UserInfo(id=$id, app_token=$app_token, user=$user, phone=$phone)"
    }
}
