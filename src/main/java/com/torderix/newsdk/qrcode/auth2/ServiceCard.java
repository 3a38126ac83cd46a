/*
 * Describes one card offered in a city's service scope: its id, name, description and whether
 * registration is needed, with the service name held beside them.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class ServiceCard {
    @JsonField(value = "service_scope")
    private String serviceScope;
    /**
     * Has no JsonField mapping, unlike its neighbours; CityInfo.getServiceList sets it to "01" on
     * the default card it builds.
     */
    private String serviceName;
    @JsonField(value = "card_id")
    private String cardId;
    @JsonField(value = "card_name")
    private String cardName;
    @JsonField(value = "card_desc")
    private String cardDesc;
    /**
     * Kept as a string, not a boolean, so callers compare the received text themselves.
     */
    @JsonField(value = "need_register")
    private String needRegister;

    public String getServiceScope() {
        return serviceScope;
    }

    public void setServiceScope(String serviceScope) {
        this.serviceScope = serviceScope;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public void setCardDesc(String cardDesc) {
        this.cardDesc = cardDesc;
    }

    public String getNeedRegister() {
        return needRegister;
    }

    public void setNeedRegister(String needRegister) {
        this.needRegister = needRegister;
    }
}
