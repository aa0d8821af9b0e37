/*
 * Holds three String fields with plain getters and setters; unset fields read null.
 */
package com.belterio.ylwx.lshop.entity;

public class Content {
	private String FldContent;
	private String FldTypeID;
	private String FldTypeName;

	public String getFldContent() {
		return FldContent;
	}

	/**
	 * The parameter differs from the field only in letter case, so no this is needed.
	 */
	public void setFldContent(String fldContent) {
		FldContent = fldContent;
	}

	public String getFldTypeID() {
		return FldTypeID;
	}

	public void setFldTypeID(String fldTypeID) {
		FldTypeID = fldTypeID;
	}

	public String getFldTypeName() {
		return FldTypeName;
	}

	public void setFldTypeName(String fldTypeName) {
		FldTypeName = fldTypeName;
	}

}
