/*
 * Initialises the Scoreloop singleton once per process, before any activity uses it, and destroys
 * it in onTerminate.
 */
package com.melsara.moviestrivia;

import android.app.Application;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class MoviesTrivia extends Application {

	@Override
	public void onCreate() {
	      super.onCreate();
	   
	      ScoreloopManagerSingleton.init(this, "YOUR_SCORELOOP_GAME_SECRET");
	   }
	
	@Override
	public void onTerminate(){
		super.onTerminate();
		
		ScoreloopManagerSingleton.destroy();
	}
}
