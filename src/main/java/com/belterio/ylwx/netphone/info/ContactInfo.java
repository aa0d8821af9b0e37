/*
 * Holds one contact's name, number and sort key, all set only in the constructor. getLetter
 * derives the index-bar group from the sort key.
 */
package com.belterio.ylwx.netphone.info;

/**
 * 描 述:电话本中的一个号码，sortKey 为姓名的拼音
 */
public class ContactInfo {
	private String name;
	private String number;
	private String sortKey;

	public ContactInfo(String name, String number, String sortKey) {
		this.name = name;
		this.number = number;
		this.sortKey = sortKey;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getSortKey() {
		return sortKey;
	}

	/**
	 * 作用:索引栏上的字母，拼音首字母 A-Z，其它为 #
	 */
	public String getLetter() {
		// Null or empty keys go to "#". Otherwise the first character is uppercased, so "zhang"
		// gives "Z", while "3com" or a Chinese character gives "#".
		char c = sortKey == null || sortKey.length() == 0 ? '#' : Character.toUpperCase(sortKey.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
