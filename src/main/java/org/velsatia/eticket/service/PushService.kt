/*
 * Subclasses the push SDK's JCommonService without adding or overriding anything.
 */
package org.velsatia.eticket.service

import cn.jpush.android.service.JCommonService

class PushService: JCommonService() {
}
