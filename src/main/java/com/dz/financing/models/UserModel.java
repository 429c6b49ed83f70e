/*
 * Holds a user's account profile as a Serializable object: identity strings plus boolean flags for
 * card binding, payment and login passwords, trading and forced logout. Each field is reached only
 * through its own accessor pair. serialVersionUID is fixed at 1L, so stored forms stay readable
 * only while the field layout remains compatible.
 */
package com.dz.financing.models;

import java.io.Serializable;

/**
 * Description:用户实体类
 */

public class UserModel implements Serializable {

	/**
	 * isBindCard : false
	 * userState : 0
	 * userId : 用户编号
	 * certNo : 身份证号
	 * realName : 真实姓名
	 *  *********************************************************************************
	 *  cardState : 未绑定银行卡
	 *  bindCard : false
	 *  trade : false
	 *  forceLogOut : false
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * isBindCard and bindCard are separate fields. getIsBindCard/setIsBindCard use isBindCard,
	 * while isBindCard()/setBindCard use bindCard, so setting one leaves the other unchanged.
	 */
	private boolean isBindCard;
	private boolean bindCard;
	/**
	 * userState is text (sample 0), not a number, so compare it as a string.
	 */
	private String userState;
	private String userId;
	private String certNo;
	private String realName;
	private String cell;
	private String cardState;
	/**
	 * payPwd and loginPwd are flags only; no password value is kept in this model.
	 */
	private boolean payPwd;
	private boolean trade;
	private boolean loginPwd;
	/**
	 * Every boolean flag defaults to false when never set.
	 */
	private boolean forceLogOut;

	public boolean getIsBindCard() {
		return isBindCard;
	}

	public void setIsBindCard(boolean isBindCard) {
		this.isBindCard = isBindCard;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCertNo() {
		return certNo;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	public boolean isBindCard() {
		return bindCard;
	}

	public void setBindCard(boolean bindCard) {
		this.bindCard = bindCard;
	}

	public String getCardState() {
		return cardState;
	}

	public void setCardState(String cardState) {
		this.cardState = cardState;
	}

	public boolean isPayPwd() {
		return payPwd;
	}

	public void setPayPwd(boolean payPwd) {
		this.payPwd = payPwd;
	}

	public boolean isTrade() {
		return trade;
	}

	public void setTrade(boolean trade) {
		this.trade = trade;
	}

	public boolean isLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(boolean loginPwd) {
		this.loginPwd = loginPwd;
	}

	public boolean isForceLogOut() {
		return forceLogOut;
	}

	public void setForceLogOut(boolean forceLogOut) {
		this.forceLogOut = forceLogOut;
	}

	public String getCell() {
		return cell;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}
}
