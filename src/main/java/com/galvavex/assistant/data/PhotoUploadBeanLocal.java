package com.galvavex.assistant.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 上传图片各项数据的实体类
 */

public class PhotoUploadBeanLocal implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after compatible class changes. Changing the
	 * number makes previously serialized objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	/**
	 * The only constructor overwrites this empty list with its argument, so resultList is exactly
	 * what the caller passed, null included.
	 */
	private ArrayList<String> resultList = new ArrayList<>();
	private long timeMark;
	private String name;

	public PhotoUploadBeanLocal(String name, long timeMark, ArrayList<String> resultList) {
		this.name = name;
		this.timeMark = timeMark;
		this.resultList = resultList;
	}

	public ArrayList<String> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<String> resultList) {
		this.resultList = resultList;
	}

	public long getTimeMark() {
		return timeMark;
	}

	public void setTimeMark(long timeMark) {
		this.timeMark = timeMark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
