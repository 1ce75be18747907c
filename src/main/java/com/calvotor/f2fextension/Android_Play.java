/*
 * Base class for game-service hooks in which every method is a no-op default: queries return
 * false, null or -1, and lifecycle callbacks do nothing. The static GET_GAME_ACTIVITY_CODE finds
 * the instance held by the current activity and asks it to map a request code.
 */
package com.calvotor.f2fextension;

import android.content.Intent;

/**
 * Game Play
 *
 */
public class Android_Play {
	private static final String TAG = "Android_Play";
	
	/**
	 * State codes meant for the state argument of onHandleState.
	 */
	public static final int STATE_START_GG_PLAY = 0;
	public static final int STATE_STOP_GG_PLAY = 1;
	
	public static final int RESULT_CONNECTED = 0;
	public static final int RESULT_DISCONNECTED = 1;
	public static final int RESULT_RECONNECT_REQUIRED = 2;
	
	protected Android_Play() {
		
	}
	
	public static int GET_GAME_ACTIVITY_CODE(int requestCode){
		// Requires the current activity to be an Android_F2F, or the cast throws
		// ClassCastException.
		return ((Android_F2F) Android_Utils.getActivity()).getGGPlay().getCodeResult(requestCode);
	}
	
	protected  int getCodeResult(int requestCode){
		// -1 is the default answer when no request code is recognised.
		return -1;
	}
	
	public Object getOLDGoogleClient(){
		return null;
	}
	
	protected boolean isSignedIn() {
		
		return false;
	}
	
	protected void onInit() {
		
	}
	
	protected void onHandleState(int state, boolean isExplicit) {
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
	
	protected void onResume() {
		
	}
	/**
	 * unlock achievement with a achievementId.
	 */
	public boolean onUnlockAchievement(String achievementId) {
		// The base always reports failure.
		return false;
	}
	
	/**
	 * show achievement
	 */
	public boolean onShowAchievementPopUp() {
		return false;
	}
	
	/**
	 * show leaderboard
	 */
	public boolean onShowLeaderboardPopUp() {
		return false;
	}
	
	/**
	 * submit score in leaderboard with a leaderboardId.
	 */
	public boolean onSubmitScoreLeaderboard(String leaderboardId, long score) {
		return false;
	}
	
	
	public boolean onHandlePlayerClient(){
		return false;
	}
	
}
