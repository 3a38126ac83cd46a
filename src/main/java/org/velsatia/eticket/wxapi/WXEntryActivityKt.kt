/*
 * Holds the intent extra key WXEntryActivity sets to true when opening PaymentMethodActivity.
 */
package org.velsatia.eticket.wxapi

const val RETURN_WX = "return_wx"
