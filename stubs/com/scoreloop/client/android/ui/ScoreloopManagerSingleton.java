/*
 * Stand-in for the Scoreloop SDK's manager (a leaderboard and sign-in service that can't be had
 * here): it keeps the submitted scores in this process and answers the observer on the main
 * thread, as the SDK does once its server has replied.
 */
package com.scoreloop.client.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ScoreloopManagerSingleton {

	/** The status the app reads as a stored score. */
	public static final int STATUS_OK = 1;

	private static ScoreloopManagerSingleton manager;

	static final List<Double> scores = new ArrayList<Double>();

	private OnScoreSubmitObserver observer;

	public static void init(Context context, String gameSecret) {
		manager = new ScoreloopManagerSingleton();
	}

	public static void destroy() {
		manager = null;
	}

	public static ScoreloopManagerSingleton get() {
		return manager;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		synchronized (scores) {
			scores.add(score);
		}
		final OnScoreSubmitObserver answerTo = observer;
		if (answerTo != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					answerTo.onScoreSubmit(STATUS_OK, null);
				}
			});
		}
	}
}
