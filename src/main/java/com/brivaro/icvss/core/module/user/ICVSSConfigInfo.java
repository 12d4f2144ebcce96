/*
 * Plain data holder for one server configuration record: an integer id, a primary server IP and an
 * alternate IP. The public fields are read and written directly by the getters and setters, and
 * the string constants give the stored column names.
 */
package com.brivaro.icvss.core.module.user;

/**服务器配置表*/
public class ICVSSConfigInfo {
	/**id*/
	public int id;
	/**服务器IP地址 */
	public String serverIp;
	/**备用IP地址*/
	public String serverIpOther;

	/**保存的字段*/
	public static final String ID = "id"; 
	/**
	 * The column-name constants use snake_case, the same labels toString prints, while the Java
	 * fields use camelCase.
	 */
	public static final String SERVER_IP = "server_ip"; 
	public static final String SERVER_IP_OTHER = "server_ip_other";

	public ICVSSConfigInfo() {};

	/**
	 * Values are stored exactly as given; a null IP is accepted and prints as "null" in toString.
	 */
	public ICVSSConfigInfo(int id, String serverIp, String serverIpOther) {
		super();
		this.id = id;
		this.serverIp = serverIp;
		this.serverIpOther = serverIpOther;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public String getServerIpOther() {
		return serverIpOther;
	}
	public void setServerIpOther(String serverIpOther) {
		this.serverIpOther = serverIpOther;
	}

	@Override
	public String toString() {
		return "ICVSSConfigInfo [id=" + id + ", server_ip=" + serverIp
				+ ", server_ip_other=" + serverIpOther + "]";
	}


}
