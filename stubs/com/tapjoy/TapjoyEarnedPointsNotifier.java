/* Stand-in for the Tapjoy offer-wall SDK's earned-points callback (an offer-wall service that can't be had here). */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
