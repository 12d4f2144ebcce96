package com.oblanix.gateway2.process.model;

import com.oblanix.gateway2.process.model2.Condition;

/**
 * What a scene can do: drive a device, run a scene or arm a defence group.
 */
public abstract class Action extends Condition {
    /**
     * A fixed id keeps serialized actions readable across compatible field changes.
     */
    private static final long serialVersionUID = -1357924680135792468L;
    protected String gatewayId;

    public String getGatewayId() {
        return gatewayId;
    }
}
