package com.oblanix.gateway2.io.database;

import org.litepal.crud.DataSupport;

/**
 * The picture definition chosen for a camera, by its uid.
 */
public class Camera extends DataSupport {
    /**
     * LitePal maps a field named id to the row key and sets it itself.
     */
    private int id;
    private String uid;
    private int definition;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }
}
