/*
 * Wraps a list of loan application records, each holding a request number, state, purpose and
 * integer amounts, reached only through plain getters and setters.
 */
package com.dz.financing.models;

import java.util.ArrayList;

public class SubmitLoanApplicationModel {

	/**
	 * Null until set; the setter keeps the caller's list without copying it.
	 */
	private ArrayList<SubmitLoanApplicationInfos> submitLoanApplicationList;

	public ArrayList<SubmitLoanApplicationInfos> getSubmitLoanApplicationList() {
		return submitLoanApplicationList;
	}

	public void setSubmitLoanApplicationList(ArrayList<SubmitLoanApplicationInfos> submitLoanApplicationList) {
		this.submitLoanApplicationList = submitLoanApplicationList;
	}

	public static class SubmitLoanApplicationInfos {

		/**
		 * The int fields default to 0 when never set, so a 0 cannot be told apart from a missing
		 * value. gmtCreated is an int, so it only holds values up to 2147483647.
		 */
		private int currentLoan;
		private int gmtCreated;
		private String reqNo;
		/**
		 * state is free text, and no fixed set of values is enforced here.
		 */
		private String state;
		private String loanPurpose;
		private int loanAmt;
		private int loanLimit;

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getLoanPurpose() {
			return loanPurpose;
		}

		public void setLoanPurpose(String loanPurpose) {
			this.loanPurpose = loanPurpose;
		}

		public int getCurrentLoan() {
			return currentLoan;
		}

		public void setCurrentLoan(int currentLoan) {
			this.currentLoan = currentLoan;
		}

		public int getGmtCreated() {
			return gmtCreated;
		}

		public void setGmtCreated(int gmtCreated) {
			this.gmtCreated = gmtCreated;
		}

		public String getReqNo() {
			return reqNo;
		}

		public void setReqNo(String reqNo) {
			this.reqNo = reqNo;
		}

		public int getLoanAmt() {
			return loanAmt;
		}

		public void setLoanAmt(int loanAmt) {
			this.loanAmt = loanAmt;
		}

		public int getLoanLimit() {
			return loanLimit;
		}

		public void setLoanLimit(int loanLimit) {
			this.loanLimit = loanLimit;
		}
	}
}
