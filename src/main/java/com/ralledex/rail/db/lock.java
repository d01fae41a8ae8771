/*
 * Shared empty array used as the monitor that serialises database writes.
 */
package com.ralledex.rail.db;

/**
 * 数据库操作关键字
 * 
 *
 */
public class lock {
	public static byte[] Lock = new byte[0];
}
