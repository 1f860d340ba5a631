/* Stand-in for the Tapjoy offer-wall SDK's spend callback (an offer-wall service that can't be had here). */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
