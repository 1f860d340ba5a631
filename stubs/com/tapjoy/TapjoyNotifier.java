/* Stand-in for the Tapjoy offer-wall SDK's balance callback (an offer-wall service that can't be had here). */
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
