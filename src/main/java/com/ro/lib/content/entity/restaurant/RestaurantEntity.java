/*
 * The restaurant data that pages and share links draw on, with Lombok-generated accessors.
 */
package com.ro.lib.content.entity.restaurant;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.Data;

@Data
public class RestaurantEntity {

    private String name;
    private NeighborhoodEntity neighborhood;
    /**
     * A Twitter handle, or a "GROUP|" or "WHITE_LABEL|" prefixed text (see JspHelper.getTwitterMessage).
     */
    private String twitter;
    private String cleanUrl;
    private ClientEntity client;
    private ImageEntity defaultImage;
    private String headline;

    /**
     * @return the name URL-encoded as UTF-8
     */
    public String getEncodedName() {
        // Uses form encoding: spaces become "+" and "&" becomes "%26", so "A & B" gives "A+%26+B".
        // A null name throws.
        return URLEncoder.encode(name, StandardCharsets.UTF_8);
    }
}
