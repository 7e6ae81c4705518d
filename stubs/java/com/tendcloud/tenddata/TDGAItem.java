/*
 * Stand-in for the TalkingData item tracking (not the real library). Nothing is sent: each call is
 * recorded in TalkingDataGA.getEvents().
 */
package com.tendcloud.tenddata;

public class TDGAItem {

	public static void onPurchase(String item, int number, int price) {
		TalkingDataGA.record("TDGAItem.onPurchase " + item + " " + number + " " + price);
	}

	public static void onUse(String item, int number) {
		TalkingDataGA.record("TDGAItem.onUse " + item + " " + number);
	}
}
