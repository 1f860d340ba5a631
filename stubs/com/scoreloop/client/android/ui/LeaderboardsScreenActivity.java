/*
 * Stand-in for the Scoreloop SDK's leaderboards screen (a leaderboard service that can't be had
 * here): a plain screen listing the scores submitted in this process, highest first.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderboardsScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Double> kept;
		synchronized (ScoreloopManagerSingleton.scores) {
			kept = new ArrayList<Double>(ScoreloopManagerSingleton.scores);
		}
		Collections.sort(kept, Collections.reverseOrder());
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("Leaderboard");
		list.addView(title);
		for (int i = 0; i < kept.size(); i++) {
			TextView row = new TextView(this);
			row.setText((i + 1) + ". " + kept.get(i).intValue());
			list.addView(row);
		}
		setContentView(list);
	}
}
