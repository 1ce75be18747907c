package com.calvotor.f2fextension;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Age gate manager made by Android_F2F.getAgeMgr(). The age itself is kept by the engine: the
 * popup (net.selnevel.F2FAgeGate) saves it there, and isEnoughtAge asks the engine while the game
 * runs, keeping the answer in the saved values for when it does not. The back key on the legal
 * screens is decided by the engine through canHandleBackButtonAtState.
 */
public class Android_AgeGate {

	private static final String ENOUGH_AGE_SAVE = "EnoughAge";
	private static Context mContext = null;
	private RelativeLayout mLayout = null;

	/**
	 * Without a running game (the alarm receiver in a fresh process, engine not loaded) the answer
	 * kept last time is read through the context from setContext; never kept means not old enough.
	 */
	public static boolean isEnoughtAge()
	{
		if (Android_Utils.getActivity() == null)
		{
			return mContext != null && mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean(ENOUGH_AGE_SAVE, false);
		}
		boolean enough = F2FAndroidJNI.isEnoughtAge();
		UserValue.saveValueBool(ENOUGH_AGE_SAVE, enough);
		return enough;
	}

	/**
	 * Kept for callers that run without the activity, such as the alarm receiver.
	 */
	public static void setContext(Context context)
	{
		mContext = context;
	}

	public void setLayout(RelativeLayout layout)
	{
		mLayout = layout;
	}

	/**
	 * Asks the engine about each legal screen page. Returns true when a page takes the back key:
	 * either it handles the key itself, or the key is disabled there and the toast explains it.
	 * Returns false when no page wants it, leaving the key unhandled.
	 */
	public boolean onBackKey()
	{
		int[] pages = { Android_Utils.BACK_ON_LEGAL_SCREEN_PAGE_1, Android_Utils.BACK_ON_LEGAL_SCREEN_PAGE_2 };
		for (int page : pages)
		{
			int state = F2FAndroidJNI.canHandleBackButtonAtState(page);
			if (state == Android_Utils.BACKKEY_SHOW_DIALOG_EXPLAIN)
			{
				Android_Utils.onShowBackKeyDisable();
				return true;
			}
			if (state == Android_Utils.BACKKEY_TO_HANDLE_FUNCTION)
			{
				return true;
			}
		}
		return false;
	}
}
