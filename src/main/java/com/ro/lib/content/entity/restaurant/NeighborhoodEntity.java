/*
 * A neighborhood with the name shown to users, for instance in share texts.
 */
package com.ro.lib.content.entity.restaurant;

import lombok.Data;

@Data
public class NeighborhoodEntity {

    private String displayName;
}
