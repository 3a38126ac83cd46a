package org.velsatia.eticket.mvvm.view.activity

/**
 * 描述: 嵌入h5页面返回UI需要的数据
 */
class WalletH5ReturnData(
    var type: Int, var Cptl_AccNo: String, var Svc_ID: String,var TelCtcMod_MblPh_No:String? ="" ,var serialNumber:String? ="" ) {

}
