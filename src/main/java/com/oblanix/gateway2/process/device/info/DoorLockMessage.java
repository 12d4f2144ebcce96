package com.oblanix.gateway2.process.device.info;

/**
 * A row of the door lock screen's message list: a value, a label, a numeric code and extra text;
 * the label can be set but has no getter here.
 */
public class DoorLockMessage{

	
	
	/**
	 * All fields start unset, the strings as null and code as 0, and nothing here checks the
	 * values set.
	 */
	private String value;
	private String label;
	
	private int code;

	private String extra;
	
	public void setLabel(String label) {
		this.label = label;
	}



	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}


	
}
