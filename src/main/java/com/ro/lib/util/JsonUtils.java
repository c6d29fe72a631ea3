/*
 * Serializes objects to JSON text through one shared ObjectMapper, reached through the static
 * instance.
 */
package com.ro.lib.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

    public static final JsonUtils instance = new JsonUtils();

    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * @return the JSON text of the value
     */
    public String encode(Object value) {
        try {
            return objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // Turns Jackson's checked exception into an unchecked one, so callers need no try
            // block.
            throw new IllegalArgumentException(e);
        }
    }
}
