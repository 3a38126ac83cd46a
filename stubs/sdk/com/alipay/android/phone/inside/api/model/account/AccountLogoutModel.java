/*
 * Stand-in for the Alipay Inside SDK (com.alipay.android.phone.inside, a vendor AAR that is not
 * served). Only the members the app calls. No Alipay wallet runs here, so nothing is ever
 * authorised or granted: see InsideOperationService.
 */
package com.alipay.android.phone.inside.api.model.account;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.result.account.AccountLogoutCode;

/** Logs the Alipay account out of this app. */
public class AccountLogoutModel extends BaseOpenAuthModel<AccountLogoutCode> {
}
