/*
 * Stand-in for the TalkingData virtual currency tracking (not the real library). Nothing is sent:
 * each call is recorded in TalkingDataGA.getEvents().
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

	public static void onChargeRequest(String orderId, String iapId, int currencyAmount,
			String currencyType, int virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.record("TDGAVirtualCurrency.onChargeRequest " + orderId + " " + iapId + " "
				+ currencyAmount + " " + currencyType + " " + virtualCurrencyAmount + " " + paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("TDGAVirtualCurrency.onChargeSuccess " + orderId);
	}

	public static void onReward(int virtualCurrencyAmount, String reason) {
		TalkingDataGA.record("TDGAVirtualCurrency.onReward " + virtualCurrencyAmount + " " + reason);
	}
}
