/*
 * Plain mutable holder for a configured user's MAC address, community name, p_id, c_id, operator
 * id and set-top box id. AsyncUrcClient.updateConfiguratedUser sends it to the server.
 */
package com.welrozo.urc.restclient;

public class ConfiguratedUserInfo {

	private String user_mac_address;
	private String community_name;
	
	/**
	 * These int ids default to 0 when their setters are never called, so an unset id cannot be
	 * told apart from an id of 0.
	 */
	private int p_id;
	private int c_id;
	private int operator_id;
	private int stb_id;
	
	
	public String getUser_mac_address() {
		return user_mac_address;
	}
	public void setUser_mac_address(String user_mac_address) {
		this.user_mac_address = user_mac_address;
	}
	
	public String getCommunity_name() {
		return community_name;
	}
	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}
	public int getP_id() {
		return p_id;
	}
	public void setP_id(int p_id) {
		this.p_id = p_id;
	}
	public int getC_id() {
		return c_id;
	}
	public void setC_id(int c_id) {
		this.c_id = c_id;
	}
	public int getOperator_id() {
		return operator_id;
	}
	public void setOperator_id(int operator_id) {
		this.operator_id = operator_id;
	}
	public int getStb_id() {
		return stb_id;
	}
	public void setStb_id(int stb_id) {
		this.stb_id = stb_id;
	}
	
	
}
