/*
 * Holds only a private int id, with no accessors or other members.
 */
package com.welvinia.paopao.model;

/**
 * 启动页
 */
public class ScreenInfo {
	private int id;
}
