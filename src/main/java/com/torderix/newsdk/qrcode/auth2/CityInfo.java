/*
 * Describes one city with its country, province and service scope, plus the cards offered there.
 * getServiceList never returns null or an empty list: when none was supplied it builds a single
 * default card from serviceScope, so setServiceScope must be called before the first
 * getServiceList call for that scope to appear on the card.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;
import java.util.ArrayList;
import java.util.List;

public class CityInfo {
    @JsonField(value = "country_code")
    private String countryCode;    //国家code

    @JsonField(value = "country_name")
    private String countryName;    //国家名字

    @JsonField(value = "provice_code")
    private String provinceCode;    //省份code

    @JsonField(value = "provice_name")
    private String provinceName;    //省份名字

    @JsonField(value = "city_id")
    private String cityId;  //城市ID

    @JsonField(value = "city_name")
    private String cityName;    //城市名称

    @JsonField(value = "service_scope")
    private String serviceScope;    //服务域

    @JsonField(value = "service_list")
    private List<ServiceCard> serviceList;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setServiceList(List<ServiceCard> serviceList) {
        this.serviceList = serviceList;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Replaces a null or empty list in the field itself, so the default is built once and later
     * calls return that same list; for example, with serviceScope "X" and no list, the result is
     * one card with scope "X" and service name "01".
     */
    public List<ServiceCard> getServiceList() {

        if (serviceList == null || serviceList.isEmpty()) {
            serviceList = new ArrayList<ServiceCard>();
            ServiceCard serviceCard = new ServiceCard();
            serviceCard.setServiceScope(serviceScope);
            serviceCard.setServiceName("01");
            serviceList.add(serviceCard);
        }
        return serviceList;
    }

    /**
     * Only affects a default card built after this call; a card already created by getServiceList
     * keeps the old scope.
     */
    public void setServiceScope(String serviceScope) {
        this.serviceScope = serviceScope;
    }
}
