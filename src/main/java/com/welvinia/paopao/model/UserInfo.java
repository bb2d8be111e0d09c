/*
 * The bound user's record: String pid, mobile, int credit and level, a wash-card balance and an
 * invite code; BaseActivity reads one from DbService to tell whether a user is bound.
 */
package com.welvinia.paopao.model;

/**
 * 用户
 */
public class UserInfo {
	private int id;
	private String pid;
	private String mobile;
	/**
	 * credit and level are ints with no range checks; washCardBalance is a double.
	 */
	private int credit;
	private int level;
	private double washCardBalance;
	private String inviteCode;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public double getWashCardBalance() {
		return washCardBalance;
	}

	public void setWashCardBalance(double washCardBalance) {
		this.washCardBalance = washCardBalance;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}
}
