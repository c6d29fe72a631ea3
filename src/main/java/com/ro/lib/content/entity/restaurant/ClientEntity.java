/*
 * A restaurant's client, known only by its numeric id.
 */
package com.ro.lib.content.entity.restaurant;

import lombok.Data;

/**
 * The client that owns a restaurant; it may have a Facebook app id of its own.
 */
@Data
public class ClientEntity {

    private long id;
}
