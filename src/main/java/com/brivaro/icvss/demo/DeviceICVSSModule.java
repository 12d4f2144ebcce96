/*
 * Keeps one process-wide wrapper around a device-role instance built by ICVSSInstanceCreator.
 * getInstance builds it lazily with double-checked locking. getDeviceInstance hands out the
 * instance that was created. release closes the creator and clears the reference under the
 * per-object lock.
 */
package com.brivaro.icvss.demo;

import com.brivaro.icvss.api.ICVSSDeviceInstance;
import com.brivaro.icvss.api.ICVSSInstanceCreator;
import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.core.iface.ICVSSRoleType;

/**建立一个DeviceICVSS的单例对象*/
public class DeviceICVSSModule {
	private static final String TAG = "DeviceICVSSModule";
	private  ICVSSDeviceInstance deviceInstance; 

	private Object lock = new Object();

	private static DeviceICVSSModule instance;

	/**
	 * 构造方法
	 * @param listener
	 */
	private DeviceICVSSModule(ICVSSListener listener) {
		synchronized (lock) {
			deviceInstance = ICVSSInstanceCreator.createDeviceInstance(ICVSSRoleType.DEVICE, listener);
		}
	}

	/**建立DeviceICVSS的单例对象 */ 
	public static DeviceICVSSModule getInstance(ICVSSListener listener){ 
		if(instance == null){ 
			synchronized(DeviceICVSSModule.class){ 
				if(instance == null){ 
					// Only the first caller's listener is used to create the instance; later calls
					// ignore their argument and return the existing wrapper.
					instance = new DeviceICVSSModule(listener);
				}
			} 
		} 
		return(instance); 
	}
	/**获取DeviceICVSS实例*/ 
	public ICVSSDeviceInstance getDeviceInstance() {
		return deviceInstance;
	}
	/**释放DeviceICVSS实例*/ 
	public void release() {
		synchronized (lock) {
			if (deviceInstance != null) {
				ICVSSInstanceCreator.close();
				// Clearing the field makes a second release do nothing. The static singleton stays
				// set, so later getInstance calls return this wrapper, and its getDeviceInstance
				// then yields null.
				deviceInstance = null;
			}
		}
	}
}
