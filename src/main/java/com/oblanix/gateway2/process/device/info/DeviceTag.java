/*
 * Holds a tag's title and priority; only the title can be read back here.
 */
package com.oblanix.gateway2.process.device.info;

public class DeviceTag{
	
	
	private String title;
	private int priority;
	
	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}


	
}
