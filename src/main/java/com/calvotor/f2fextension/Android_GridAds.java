/*
 * Wraps the PTXPromo cross-promotion grid and its launch button for the game. The constructor
 * builds the shared static PTXPromo.Config once, from the static position, router name and size
 * settings. It then initializes PTXPromo on the given layout and tells native code that the grid
 * is ready. The show, hide and query methods check the grid's load state and button state through
 * getStateGrid, and turn them into RESULT codes for the caller.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.ptxpromo.GridLaunchButton;
import com.calvotor.ptxpromo.PTXConfiguration;
import com.calvotor.ptxpromo.PTXPromo;
import com.calvotor.ptxpromo.Version;

import java.util.Locale;

public class Android_GridAds
{
	public static final int POS_TOP_LEFT = 0;
	public static final int POS_TOP_RIGHT = 1;
	public static final int POS_BOTTOM_LEFT = 2;
	public static final int POS_BOTTOM_RIGHT = 3;
	public static final int GRID_CALLBACK_HIDE = 0;
	public static final int GRID_CALLBACK_SHOW = 1;
	public static final int GRID_CALLBACK_INIT = 2;
	public static final int GRID_CALLBACK_GRID_BUTTON_SHOW = 3;
	public static final int GRID_CALLBACK_GRID_BUTTON_HIDE = 4;
	public static final String TAG_NAME = "GRID BUTTON";

	private Activity mActivity;
	private RelativeLayout mMainLayout;
	public boolean needToShowGridButton = false;
	/**
	 * These static settings are read only when PTXPromo.Config is first built, so the setters must
	 * run before the first instance is constructed.
	 */
	private static String name_router_grid = "boom_router";
	private static int pos_grid = POS_TOP_RIGHT;
	private static int size_x_gridBtn = 64;
	private static int size_y_gridBtn = 64;
	public static PTXConfiguration gridConfig;

	public Android_GridAds(Activity activity, RelativeLayout mainLayout) {
		mActivity = activity;
		mMainLayout = mainLayout;
		// The config is shared and built only once. Later instances reuse it but still call
		// Initialize with their own layout.
		if (PTXPromo.Config == null) {
			PTXPromo.Config = new PTXConfiguration();
			PTXPromo.Config.Context = mActivity;
			String language = Locale.getDefault().getLanguage();
			PTXPromo.Config.LanguageId = "default";
			if (language.startsWith("fr")) {
				PTXPromo.Config.LanguageId = "fr";// First 2 letter of local
				// language, if none's language
				// of the conversion is in the
				// group, it's the default
			} else if (language.startsWith("es")) {
				PTXPromo.Config.LanguageId = "sp";
			} else if (language.startsWith("de")) {
				PTXPromo.Config.LanguageId = "ge";
			} else if (language.startsWith("it")) {
				PTXPromo.Config.LanguageId = "it";
			} else if (language.startsWith("pt")) {
				PTXPromo.Config.LanguageId = "br";
			} else if (language.startsWith("ru")) {
				PTXPromo.Config.LanguageId = "ru";
			}

			PTXPromo.Config.RouterPropertyName = name_router_grid;
			PTXPromo.Config.AppVersion = new Version("1.7.7");

			PTXPromo.Config.DevelopmentMode = false;
			PTXPromo.Config.DebugOutput = false;
			PTXPromo.Config.CheckSystem = false;
			PTXPromo.Config.gravityButton = GetPosGrid();
			PTXPromo.Config.GridButtonSize = new Point(size_x_gridBtn, size_y_gridBtn);
			// On API 24 and 25 gravity is turned off, and the button is placed at an absolute
			// point computed from the screen size.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
				// API 24/25: place the button by absolute location
				PTXPromo.Config.gravityButton = Gravity.NO_GRAVITY;
				PTXPromo.Config.locationButton = getLocationButtonGrid();
			}
		}

		PTXPromo.Initialize(PTXPromo.Config, mMainLayout);
		F2FAndroidJNI.CallbackGridAds(GRID_CALLBACK_INIT);
	}

	private int GetPosGrid() {

		switch (pos_grid) {
		case POS_TOP_LEFT:
			return Gravity.LEFT | Gravity.TOP;
		case POS_TOP_RIGHT:
			return Gravity.RIGHT | Gravity.TOP;
		case POS_BOTTOM_LEFT:
			return Gravity.LEFT | Gravity.BOTTOM;
		case POS_BOTTOM_RIGHT:
			return Gravity.RIGHT | Gravity.BOTTOM;
		default:
			return Gravity.RIGHT | Gravity.TOP;
		}
	}

	private int dpToPx(int dp) {
		// For example, 64 dp at density 2.0 gives 128 px.
		return Math.round(dp * (mActivity.getResources().getDisplayMetrics().density));
	}

	/**
	 * For example, with a screen width of 1080, top-right placement and a 64 dp button at density
	 * 3.0, the button is 192 px wide, so x is 1080 − 192 = 888.
	 */
	private Point getLocationButtonGrid() {
		Point screenSize = Android_Utils.getScreenSize();
		switch (pos_grid) {
		case POS_TOP_LEFT:
			return new Point(0, 0); // left top
		case POS_TOP_RIGHT:
			return new Point(screenSize.x - dpToPx(size_x_gridBtn), 0); // right
		case POS_BOTTOM_LEFT:
			return new Point(0, screenSize.y - dpToPx(size_y_gridBtn)); // left
		case POS_BOTTOM_RIGHT:
			return new Point(screenSize.x - dpToPx(size_x_gridBtn),
					screenSize.y - dpToPx(size_y_gridBtn)); // right bottom
		default:
			return new Point(0, 0);
		}
	}

	/**
	 * The checks run in a fixed order: ads loaded, button state known, state matches the target,
	 * and finally whether the user has a remove-ads subscription. The first check that fails
	 * decides the result.
	 */
	private RESULT getStateGrid(int targetState) {
		if (PTXPromo.getAdsLoadedState() != PTXPromo.ADS_LOAD_SUCCEED)
			return RESULT.S_EMPTY; // grid not loaded

		int stateGrid = PTXPromo.GetGridButtonState();
		if (stateGrid == -1)
			return RESULT.S_NULL_POINTER;
		else if (stateGrid != targetState)
			return RESULT.S_ERROR; // invalid state

		if (Android_IAB.stateUserRemoveAds() == Android_IAB.STATE_SUBSCRIPTON_USER)
			return RESULT.S_PAUSE; // user has removed ads

		return RESULT.S_OK;
	}

	public RESULT isNeedToShowGridButton() {
		return needToShowGridButton ? RESULT.S_OK : RESULT.S_FAILED;
	}

	public RESULT showGridButton() {
		RESULT result = getStateGrid(GridLaunchButton.STATE_HIDE); // check the button is currently hidden

		if (result == RESULT.S_OK)
			PTXPromo.ShowGridButton(); // we show here

		// The request is recorded even when the button could not be shown now, so callers can use
		// isNeedToShowGridButton to retry later.
		needToShowGridButton = true;
		Log.v(TAG_NAME, "Show Grid Button");

		return result;
	}

	public RESULT hideGridButton() {
		if (PTXPromo.IsGridButtonShown()) {
			RESULT result = getStateGrid(GridLaunchButton.STATE_SHOW); // check the button is currently showing
			// S_PAUSE still hides the button, so subscribed users lose a button that is already
			// showing.
			if (result == RESULT.S_OK || result == RESULT.S_PAUSE)
				PTXPromo.HideGridButton();

			needToShowGridButton = false;
			Log.v(TAG_NAME, "Hide Grid Button");

			return result;
		}

		// If the button is not shown, the pending request flag is left unchanged.
		return RESULT.S_ERROR;
	}

	public RESULT isGridVisible() {
		return PTXPromo.IsGridButtonShown() ? RESULT.S_OK : RESULT.S_FAILED;
	}

	public RESULT setGridButtonAvailable(boolean isAvailable) {
		return PTXPromo.SetGridButtonAvailable(isAvailable) ? RESULT.S_OK : RESULT.S_FAILED;
	}

	public RESULT refreshGridButtonState() {
		// A server sync is triggered only when the load state is -1; in any other state the call
		// reports failure.
		if (PTXPromo.getAdsLoadedState() == -1) {
			PTXPromo.ServerSync();
			return RESULT.S_OK;
		}
		return RESULT.S_FAILED;
	}

	public static RESULT setGridPos(int val) {
		pos_grid = val;
		return RESULT.S_OK;
	}

	public static RESULT setGridRouter(String val) {
		name_router_grid = val;
		return RESULT.S_OK;
	}

	public static RESULT setGridSize(int sizex, int sizey) {
		size_x_gridBtn = sizex;
		size_y_gridBtn = sizey;
		return RESULT.S_OK;
	}

	public void setGridEventListener(PTXPromo.GridPromoteEventListener listener) {
		PTXPromo.SetGridPromoteListener(listener);
	}

	public static boolean isGridShown() {
		return PTXPromo.IsGridShown();
	}

	/**
	 * PTXPromo.HideGrid is posted to the UI thread, so this can be called from another thread,
	 * such as a native callback thread.
	 */
	public static void onBackKey() {
		Android_Utils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PTXPromo.HideGrid();
			}
		});
	}

}
