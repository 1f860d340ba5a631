/*
 * Stand-in for the Tapjoy offer-wall SDK (an offer-wall service that can't be had here). It holds
 * the user's point balance for this process, starting at 0, the unpaid answer: the offer wall
 * pays nothing, and nothing here raises the balance. A spend the balance covers is deducted; one
 * it does not cover fails. A balance that grew since it was last reported is announced to the
 * earned-points notifier.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

	private static final String CURRENCY = "Points";

	private static TapjoyConnect instance;

	private static int balance = 0;
	private static int reportedBalance = 0;

	private TapjoyEarnedPointsNotifier earnedPointsNotifier;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		int total;
		int earned;
		synchronized (TapjoyConnect.class) {
			total = balance;
			earned = balance - reportedBalance;
			reportedBalance = balance;
		}
		if (earned > 0 && earnedPointsNotifier != null) {
			earnedPointsNotifier.earnedTapPoints(earned);
		}
		notifier.getUpdatePoints(CURRENCY, total);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		int total;
		synchronized (TapjoyConnect.class) {
			if (amount > balance) {
				total = -1;
			} else {
				balance -= amount;
				reportedBalance = balance;
				total = balance;
			}
		}
		if (total < 0) {
			notifier.getSpendPointsResponseFailed("Balance too low to spend " + amount + " points");
		} else {
			notifier.getSpendPointsResponse(CURRENCY, total);
		}
	}

	public void showOffers() {
		Log.v("TEST", "Offer wall stand-in: no offers, no points");
	}
}
