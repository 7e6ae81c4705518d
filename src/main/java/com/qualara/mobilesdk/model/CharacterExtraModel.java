/*
 * Serializable holder for a game character's server id, character id, name and level, all kept as
 * strings with plain getters and setters.
 */
package com.qualara.mobilesdk.model;

import java.io.Serializable;

/**
 * Field names are snake_case while accessors are camelCase, and there are no Gson annotations, so
 * reflective serializers match the field names as written.
 */
public class CharacterExtraModel implements Serializable {
    private String server_id;
    private String char_id;
    private String char_name;
    private String char_level;

    public String getServerId() {
        return server_id;
    }

    public void setServerId(String server_id) {
        this.server_id = server_id;
    }

    public String getCharId() {
        return char_id;
    }

    public void setCharId(String char_id) {
        this.char_id = char_id;
    }

    public String getCharName() {
        return char_name;
    }

    public void setCharName(String char_name) {
        this.char_name = char_name;
    }

    public String getCharLevel() {
        return char_level;
    }

    public void setCharLevel(String char_level) {
        this.char_level = char_level;
    }
}
