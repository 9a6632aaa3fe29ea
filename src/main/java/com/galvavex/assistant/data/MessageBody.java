/*
 * Holds one chat message's data and lets Android pass it through a Parcel. Callers fill fields
 * through the setters. writeToParcel writes the fields in a fixed order, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The three enum fields
 * travel as ordinals, with -1 standing for null.
 */
package com.galvavex.assistant.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageBody implements Parcelable {
	private String id;
	private String wx_pid;
	private String name;
	private String img;
	private String userid;
	/**
	 * The long time, the timeStr text and the timestamp string are set independently; nothing in
	 * this class derives one from another or keeps them in step.
	 */
	private long time;
	private String timeStr;// 时间
	private String timestamp;
	private String message;// 发送消息的内容
	private String message_url;
	/**
	 * No unit or range is checked here; the float is stored and parceled exactly as given.
	 */
	private float message_duration;
	private String message_title;
	private Constant.MessageType message_type;// 发送消息的类型
	private Constant.MessageDirect left_or_right;// 消息方向
	private Status status;// 消息的发送状态
	/**
	 * Width and height default to 0 until set and are parceled as plain ints.
	 */
	private int img_width;
	private int img_height;

	/**
	 * Constant order is part of the parcel format, because writeToParcel stores ordinal().
	 * Inserting or reordering constants changes which status a stored index decodes to.
	 */
	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE  // 表示消息的发送状态
	}

	/**
	 * A message made this way reads as SUCCESS until setStatus changes it. Strings and enums start
	 * null and numbers start at 0.
	 */
	public MessageBody() {
		super();
		status = Status.SUCCESS;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWx_pid() {
		return wx_pid;
	}

	public void setWx_pid(String wx_pid) {
		this.wx_pid = wx_pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage_url() {
		return message_url;
	}

	public void setMessage_url(String message_url) {
		this.message_url = message_url;
	}

	public float getMessage_duration() {
		return message_duration;
	}

	public void setMessage_duration(float message_duration) {
		this.message_duration = message_duration;
	}

	public String getMessage_title() {
		return message_title;
	}

	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}

	public Constant.MessageType getMessage_type() {
		return message_type;
	}

	public void setMessage_type(Constant.MessageType message_type) {
		this.message_type = message_type;
	}

	public Constant.MessageDirect getLeft_or_right() {
		return left_or_right;
	}

	public void setLeft_or_right(Constant.MessageDirect left_or_right) {
		this.left_or_right = left_or_right;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public int getImg_width() {
		return img_width;
	}

	public void setImg_width(int img_width) {
		this.img_width = img_width;
	}

	public int getImg_height() {
		return img_height;
	}

	public void setImg_height(int img_height) {
		this.img_height = img_height;
	}

	/**
	 * Reads must match writeToParcel one for one in type and position; one missing or extra read
	 * shifts every later field. The SUCCESS set first is replaced by the parceled status below, so
	 * a status written as null comes back null.
	 */
	protected MessageBody(Parcel in) {
		status = Status.SUCCESS;
		id = in.readString();
		wx_pid = in.readString();
		name = in.readString();
		img = in.readString();
		userid = in.readString();
		time = in.readLong();
		timeStr = in.readString();
		timestamp = in.readString();
		message = in.readString();
		message_url = in.readString();
		message_title = in.readString();
		message_duration = in.readFloat();
		int tmpMessage_type = in.readInt();
		// -1 restores null. Any other value indexes values(), so an ordinal 1 written for a
		// two-constant enum decodes to its second constant, and an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		message_type = tmpMessage_type == -1 ? null : Constant.MessageType.values()[tmpMessage_type];
		int tmpLeft_or_right = in.readInt();
		left_or_right = tmpLeft_or_right == -1 ? null : Constant.MessageDirect.values()[tmpLeft_or_right];
		int tmpStatus = in.readInt();
		status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
		img_width = in.readInt();
		img_height = in.readInt();
	}

	/**
	 * Parcel-based copies are rebuilt through this field. newArray returns an array of the
	 * requested size filled with nulls.
	 */
	public static final Creator<MessageBody> CREATOR = new Creator<MessageBody>() {
		@Override
		public MessageBody createFromParcel(Parcel in) {
			return new MessageBody(in);
		}

		@Override
		public MessageBody[] newArray(int size) {
			return new MessageBody[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(wx_pid);
		dest.writeString(name);
		dest.writeString(img);
		dest.writeString(userid);
		dest.writeLong(time);
		dest.writeString(timeStr);
		dest.writeString(timestamp);
		dest.writeString(message);
		dest.writeString(message_url);
		dest.writeString(message_title);
		dest.writeFloat(message_duration);
		// Null enums are written as -1 so the reading constructor can restore null instead of
		// indexing values().
		dest.writeInt(message_type == null ? -1 : message_type.ordinal());
		dest.writeInt(left_or_right == null ? -1 : left_or_right.ordinal());
		dest.writeInt(status == null ? -1 : status.ordinal());
		dest.writeInt(img_width);
		dest.writeInt(img_height);
	}
}
