package com.calbelia.CalbeLia;

/** One intercepted MMS: the columns of the spam MMS table and of the system MMS inbox. */
public class CalbeLiaMMSItem {
	private long _id;
	private String from;
	private long thread_id;
	private long date;
	private int msg_box;
	private int read;
	private String ct_l;
	private long exp;
	private String m_cls;
	private int m_type;
	private int v;
	private long m_size;
	private String tr_id;
	private String sub;
	private String phoneType;
	private int st;
	private byte[] part;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getThread_id() {
		return thread_id;
	}

	public void setThread_id(long thread_id) {
		this.thread_id = thread_id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getMsg_box() {
		return msg_box;
	}

	public void setMsg_box(int msg_box) {
		this.msg_box = msg_box;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getCt_l() {
		return ct_l;
	}

	public void setCt_l(String ct_l) {
		this.ct_l = ct_l;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public String getM_cls() {
		return m_cls;
	}

	public void setM_cls(String m_cls) {
		this.m_cls = m_cls;
	}

	public int getM_type() {
		return m_type;
	}

	public void setM_type(int m_type) {
		this.m_type = m_type;
	}

	public int getV() {
		return v;
	}

	public void setV(int v) {
		this.v = v;
	}

	public long getM_size() {
		return m_size;
	}

	public void setM_size(long m_size) {
		this.m_size = m_size;
	}

	public String getTr_id() {
		return tr_id;
	}

	public void setTr_id(String tr_id) {
		this.tr_id = tr_id;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public byte[] getPart() {
		return part;
	}

	public void setPart(byte[] part) {
		this.part = part;
	}
}
