/*
 * Stand-in for the TalkingData player account (not the real library). Nothing is sent: the account
 * and each setter call are recorded in TalkingDataGA.getEvents().
 */
package com.tendcloud.tenddata;

public class TDGAAccount {

	public enum AccountType {
		ANONYMOUS, REGISTERED
	}

	public enum Gender {
		/**
		 * Only MALE; the real enum also has FEMALE and UNKNOWN.
		 */
		MALE
	}

	private TDGAAccount() {
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.record("TDGAAccount.setAccount " + accountId);
		return new TDGAAccount();
	}

	public void setAccountType(AccountType type) {
		TalkingDataGA.record("TDGAAccount.setAccountType " + type);
	}

	public void setAccountName(String name) {
		TalkingDataGA.record("TDGAAccount.setAccountName " + name);
	}

	public void setLevel(int level) {
		TalkingDataGA.record("TDGAAccount.setLevel " + level);
	}

	public void setGameServer(String gameServer) {
		TalkingDataGA.record("TDGAAccount.setGameServer " + gameServer);
	}

	public void setGender(Gender gender) {
		TalkingDataGA.record("TDGAAccount.setGender " + gender);
	}
}
