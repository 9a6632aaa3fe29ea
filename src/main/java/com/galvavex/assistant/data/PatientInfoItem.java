/*
 * A mutable item of an int icon value, an int count and a title.
 */
package com.galvavex.assistant.data;

public class PatientInfoItem {
	public int iv_icon;
	public int tvCount;
	public String tvTitle;

}
