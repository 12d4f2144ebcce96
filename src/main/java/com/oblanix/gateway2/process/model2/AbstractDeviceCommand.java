/*
 * Abstract base that adds nothing to Device except two constructors, one of which passes id,
 * gateway, name, address, serial and gateway name upward.
 */
package com.oblanix.gateway2.process.model2;

public abstract class AbstractDeviceCommand extends Device {


    private static final long serialVersionUID = -6761073766518294234L;


    public AbstractDeviceCommand() {
    }

    public AbstractDeviceCommand(int id, int gatewayId, String name, String address,
                                 String serial, String gatewayName

    ) {
        super(id, gatewayId, name, address, serial, gatewayName);
    }


}
