/*
 * Holds one private contact name and has no accessors.
 */
package com.jalravex.hebeiyidong.util;

public class ItemContacts {
	private String name;//联系人姓名
}
