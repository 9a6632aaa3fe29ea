/*
 * Extends BaseResponse with a list of TableFields held through getmTableFields and
 * setmTableFields.
 */
package com.galvavex.assistant.data;

import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class TableFieldsListResponse extends BaseResponse{

	private List<TableFields> mTableFields;

	public List<TableFields> getmTableFields() {
		return mTableFields;
	}

	public void setmTableFields(List<TableFields> mTableFields) {
		this.mTableFields = mTableFields;
	}
}
