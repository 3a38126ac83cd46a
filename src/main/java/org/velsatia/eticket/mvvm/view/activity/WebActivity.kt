package org.velsatia.eticket.mvvm.view.activity

/**
 * Relative paths have no host and no leading slash; full URLs start with https.
 */
const val PATH_PROTOCOL_USER = "page/#/agreement"
const val PATH_PROTOCOL_PRIVACY = "page/#/privacyagreement"
const val PATH_PROTOCOL_PRIVACY_MALL = "zhengzhouH5/user-agreement/#/shop-privacy"
const val PATH_PROTOCOL_USER_MALL = "zhengzhouH5/user-agreement/#/shop-serve"
const val PATH_PROTOCOL_USER_MEMBER = "zhengzhouH5/user-agreement/#/wallet-user"
const val PATH_PROTOCOL_USER_TRAVEL_MALL = "zhengzhouH5/user-agreement/#/details"

const val PATH_DELAY_CERTIFICATE = "https://h5.example/op/page/#/proof-delay"
const val PATH_PRICE_HELP = "page/#/pricehelp"
const val PATH_LOVE_ORDER = "https://h5.example/op/page/#/public-service-subscribe"
const val PATH_MAP_METRO = "page/#/subwayLine"
const val PATH_MY_LEGEND = "page/#/myjourney"

const val PATH_METRO_CULTURE =
    "https://market.m.taobao.com/apps/market/shop/simpleshop.html?wh_weex=true&shopId=114887653&sellerId=2215140255&spm=a2141.7631565.backup.0"

/**
 * The id is appended as is, e.g. "page/#/ad-detail?adId=" + 42 gives "page/#/ad-detail?adId=42".
 */
const val BASE_ADS_DETAILS = "page/#/ad-detail?adId="
const val BASE_ARTICLE_DETAILS = "page/#/artical-detail?articleId="

/**
 * The trailing slash lets a path segment be appended directly.
 */
const val STATION_PUNCH = "station-punch/"
