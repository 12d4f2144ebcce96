package com.brivaro.icvss.api;

/**
 * The SDK as a device sees it.
 */
public interface ICVSSDeviceInstance {
}
