/*
 * Carries the CityInfo entries read from city_list and, by extending BaseResponse, its own
 * errcode, success and errmsg fields.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;
import java.util.List;

public class CityListResult extends BaseResponse {

    @JsonField(value = "city_list")
    private List<CityInfo> cityList;

    public void setCityList(List<CityInfo> cityList) {
        this.cityList = cityList;
    }

    public List<CityInfo> getCityList() {
        return cityList;
    }

}
