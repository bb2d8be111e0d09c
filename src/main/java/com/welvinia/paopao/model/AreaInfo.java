/*
 * Holds an area's numeric pid and display name, with plain accessors and no checks.
 */
package com.welvinia.paopao.model;

/**
 * 区域/小区
 */
public class AreaInfo {
	private int pid;
	private String name;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
