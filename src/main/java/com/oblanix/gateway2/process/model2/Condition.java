package com.oblanix.gateway2.process.model2;

import com.oblanix.gateway2.process.model.Entity;

/**
 * What can start a scene: a device state, another scene, a time or a defence group.
 */
public abstract class Condition extends Entity {
    /**
     * A fixed id keeps serialized conditions readable across compatible field changes.
     */
    private static final long serialVersionUID = 2468013579246801357L;
}
