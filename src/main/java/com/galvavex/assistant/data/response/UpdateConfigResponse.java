/*
 * Holds update settings: the strings app_url, app_title, app_cancel, app_enter and app_comment,
 * the booleans status and force_update, and the fields of BaseResponse. If BaseResponse is not
 * itself Serializable, Java serialization skips its fields and needs it to have an accessible
 * no-argument constructor.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.http.BaseResponse;

import java.io.Serializable;

public class UpdateConfigResponse extends BaseResponse implements Serializable {
	private String app_url;
	private String app_title;
	private String app_cancel;
	private String app_enter;
	/**
	 * Both booleans default to false, so an instance whose setters were never called reads as
	 * status false with no forced update.
	 */
	private boolean status;
	private boolean force_update;
	private String app_comment;

	public String getApp_cancel() {
		return app_cancel;
	}

	public void setApp_cancel(String app_cancel) {
		this.app_cancel = app_cancel;
	}

	public String getApp_enter() {
		return app_enter;
	}

	public void setApp_enter(String app_enter) {
		this.app_enter = app_enter;
	}

	public String getApp_title() {
		return app_title;
	}

	public void setApp_title(String app_title) {
		this.app_title = app_title;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public boolean isStatus() {
		return status;

	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isForce_update() {
		return force_update;
	}

	public void setForce_update(boolean force_update) {
		this.force_update = force_update;
	}

	public String getApp_comment() {
		return app_comment;
	}

	public void setApp_comment(String app_comment) {
		this.app_comment = app_comment;
	}

	/**
	 * Prints only the seven fields declared here, not the inherited ones. String values appear in
	 * quotes, and a null one prints as app_url='null'.
	 */
	@Override
	public String toString() {
		return "UpdateConfigResponse{" +
				"app_url='" + app_url + '\'' +
				", app_title='" + app_title + '\'' +
				", app_cancel='" + app_cancel + '\'' +
				", app_enter='" + app_enter + '\'' +
				", status=" + status +
				", force_update=" + force_update +
				", app_comment='" + app_comment + '\'' +
				'}';
	}
}
