package com.weldania.smsdk.bean;

/**
 * One country/area entry of the area-code lists (hot_area_list, area_list letters, pref
 * locate_area), parsed by Gson: the area code and the display name.
 */
public class CountryDataBean {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
