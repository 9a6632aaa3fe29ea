/*
 * Carries one QuickReplay object with the BaseResponse status fields, the single-item counterpart
 * of QuickReplayListResponse.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.QuickReplay;
import com.galvavex.assistant.http.BaseResponse;

public class QuickReplayReponse extends BaseResponse {

	private QuickReplay replay;

	public QuickReplay getReplay() {
		return replay;
	}

	public void setReplay(QuickReplay replay) {
		this.replay = replay;
	}
	
}
