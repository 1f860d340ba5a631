/*
 * Stand-in for the Scoreloop SDK's score submit observer (a leaderboard and sign-in service that
 * can't be had here): status 1 means the score was stored.
 */
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
