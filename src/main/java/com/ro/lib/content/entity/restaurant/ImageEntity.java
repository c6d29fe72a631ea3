/*
 * An image known only by its id, which image URLs are built from.
 */
package com.ro.lib.content.entity.restaurant;

import lombok.Data;

@Data
public class ImageEntity {

    private long id;
}
