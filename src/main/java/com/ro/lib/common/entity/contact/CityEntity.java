/*
 * A city as CommonService reads it: its display name, its default flag and its country.
 */
package com.ro.lib.common.entity.contact;

import lombok.Data;

@Data
public class CityEntity {

    private String displayName;
    /**
     * The city offered for its country when the detected city is none of ours.
     */
    private boolean defaultCity;
    private CountryEntity country;
}
