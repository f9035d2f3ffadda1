/*
 * Serializable area record; every string field starts as an empty string instead of null until it
 * is assigned.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String areaId = "";
	public String areaName = "";
	public String cacheExpiry = "";
	public String errorCode = "";
	public String errorMessage = "";
	public String id = "";
	public String symbol = "";
}
