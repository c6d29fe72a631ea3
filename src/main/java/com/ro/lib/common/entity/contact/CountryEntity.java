/*
 * A country, known only by its two-letter code, that cities point to.
 */
package com.ro.lib.common.entity.contact;

import lombok.Data;

@Data
public class CountryEntity {

    /**
     * ISO 3166-1 alpha-2 code, e.g. "GB".
     */
    private String iso2;
}
