/*
 * A plain serializable key/value pair for one system setting, with a no-argument constructor so it
 * can be filled through the setters.
 */
package com.tallezo.mapleta.pm.dto;

import java.io.Serializable;

/**
 * One system setting (table system_properties).
 */
@SuppressWarnings("serial")
public class SystemPropertyDTO implements Serializable {

	private String key;
	private String value;

	public SystemPropertyDTO() {
	}

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
