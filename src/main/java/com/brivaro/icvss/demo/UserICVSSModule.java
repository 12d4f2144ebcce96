/*
 * Follows the same lazy singleton pattern as the device module, but for a client-role user
 * instance. Unlike the device module, release also clears the static reference, so the next
 * getInstance builds a new wrapper and a new user instance.
 */
package com.brivaro.icvss.demo;

import com.brivaro.icvss.api.ICVSSInstanceCreator;
import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.brivaro.icvss.core.iface.ICVSSRoleType;

/**建立一个UserICVSS的单例对象*/
public class UserICVSSModule {
	private static final String TAG = "UserICVSSModule";
	private  ICVSSUserInstance userInstance; 

	private Object lock = new Object();

	private static UserICVSSModule instance;

	/**
	 * 构造方法
	 * @param listener
	 */
	private UserICVSSModule(ICVSSListener listener) {
		synchronized (lock) {
			userInstance = ICVSSInstanceCreator.createUserInstance(ICVSSRoleType.CLIENT, listener);
		}
	}
	/**建立UserICVSS的单例对象 */ 
	public static UserICVSSModule getInstance(ICVSSListener listener){ 
		if(instance == null){ 
			synchronized(UserICVSSModule.class){ 
				if(instance == null){ 
					// The listener from the first call is the one used; a first call with null, as
					// VideoCallActivity makes, creates the instance with a null listener.
					instance = new UserICVSSModule(listener);
				}
			} 
		} 
		return(instance); 
	}
	/**获取UserICVSS实例*/ 
	public ICVSSUserInstance getUserInstance() {
		return userInstance;
	}
	/**释放UserICVSS实例*/ 
	public void release() {
		synchronized (lock) {
			if(instance != null) {
				 // With the static reference cleared, the next getInstance call constructs a fresh
				 // wrapper instead of returning this released one.
				 instance = null;
			}
			// The null check means close runs once per created instance, even when release is
			// called repeatedly.
			if (userInstance != null) {
				ICVSSInstanceCreator.close();
				userInstance = null;
			}
		}
	}
}
