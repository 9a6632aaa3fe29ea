/*
 * Plain two-level category holder that does not extend BaseResponse. Each instance has a
 * case_type, a name and a list of nested ItemsInfo children, and each child has its own case_type2
 * and name.
 */
package com.galvavex.assistant.data.response;

import java.util.ArrayList;

public class PatientUploadCaseType {
	private String case_type;
	private String name;
	/**
	 * Declared as ArrayList rather than List, so setItems accepts only an ArrayList. It stays null
	 * until it is set.
	 */
	private ArrayList<ItemsInfo> items;

	public String getCase_type() {
		return case_type;
	}

	public void setCase_type(String case_type) {
		this.case_type = case_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ItemsInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<ItemsInfo> items) {
		this.items = items;
	}

	/**
	 * Static nested, so it can be created without an enclosing PatientUploadCaseType and holds no
	 * reference back to one.
	 */
	public static class ItemsInfo {
		private String case_type2;
		private String name;

		public String getCase_type2() {
			return case_type2;
		}

		public void setCase_type2(String case_type2) {
			this.case_type2 = case_type2;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
