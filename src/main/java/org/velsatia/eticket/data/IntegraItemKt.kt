@file:JvmName("IntegraItemKt")

package org.velsatia.eticket.data

/**
 * 会员积分类型
 */
// 车站签到
const val STATION_CHECK = "STATION_CHECK"

// 车票签到
const val CHECK = "CHECK"

// 购票
const val ORDER_PAYED = "ORDER_PAYED"

// 上传头像
const val UPLOAD_AVATAR = "UPLOAD_AVATAR"

// 设置昵称
const val SET_NICKNAME = "SET_NICKNAME"
