package com.calvotor.ptxpromo;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Strings;

/**
 * Static entry point. Initialize must run first: DebugLog reads Config, and most calls use the
 * managers it creates.
 */
public class PTXPromo 
{

	private static final String TAG = "PTXPromo:";


	/***
	 *	LEFT, RIGHT, TOP, BOTTOM, NONE alignment flags.
	 *	Bitwise connection of values is allowed e.g.LEFT|TOP
	 */	
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 4;
	public static final int BOTTOM = 8;
	public static final int NONE = 0;
    public static final int ADS_LOAD_NOT_RUN = -1;
    public static final int ADS_LOAD_FAILED = -1;
    public static final int ADS_LOAD_SUCCEED = 0;

	private static PTXPDownloadManager m_downloadManager;
	private static PTXPResourceManager m_resourceManager;
	private static String m_metadataURL;
	
	private static PTXPromoMetaData MetaData;
	private static GridLaunchButton mLaunchButton;

	// Ads loads result
	private static int mAdsLoadedState = ADS_LOAD_NOT_RUN;
	/***
	 * Listener for grid promote events, set with PTXPromo.SetGridPromoteListener(GridPromoteEventListener listener)
	 */
	protected static GridPromoteEventListener mListener;

	public static PTXConfiguration Config;

	/**
	 * Order matters here. Config is set first because DebugLog and both managers read it. The
	 * resource manager needs the download manager, and ServerSync runs last.
	 */
	public static void Initialize(PTXConfiguration config, ViewGroup adLayout)
	{
		Config = config;

		if (Config.DevelopmentMode)
			m_metadataURL = "http://grid.promo-dev.example:8080/info";
        else
			m_metadataURL = "https://grid.promo-live.example/info";
		m_metadataURL = System.getProperty("ptxpromo.metadata.url", m_metadataURL);

		mLaunchButton = new GridLaunchButton(config, adLayout);
		m_downloadManager = new PTXPDownloadManager();
		m_downloadManager.Initialize();

		m_resourceManager = new PTXPResourceManager();
		m_resourceManager.Initialise(m_downloadManager);

		ServerSync();
	}

	public static boolean SetGridButtonAvailable(boolean isAvailable) {
		if (mLaunchButton == null) {
			return false;
		}
		return mLaunchButton.SetButtonAvailable(isAvailable);
	}

	/**
	 * @name ShowGridButton
	 * To call in order to show the launch button
	 */
	public static void ShowGridButton(){
		if(PTXPromo.getAdsLoadedState() == ADS_LOAD_SUCCEED && mLaunchButton != null){
			// The button is shown only from state 0 and hidden only from state 2. Any other state
			// is left unchanged.
			if (GetGridButtonState() == GridLaunchButton.STATE_HIDE)
				mLaunchButton.ShowLaunchButton(MetaData);
		}
	}

	/**
	 * @name HideGridButton
	 * To call in order to hide the launch button
	 */
	public static void HideGridButton(){
		if(PTXPromo.getAdsLoadedState() == ADS_LOAD_SUCCEED && mLaunchButton != null){
			if (GetGridButtonState() == GridLaunchButton.STATE_SHOW)
				mLaunchButton.HideGridButton();
		}
	}

	/**
	 * @name RefreshGrid
	 * To call in order to refresh the content
	 */
	public static void RefreshGrid(){
		if(PTXPromo.getAdsLoadedState() == ADS_LOAD_SUCCEED && mLaunchButton != null){
			mLaunchButton.refreshGrid();
		}
	}

	/**
	 * @name HideGrid
	 * To call in order to hide the launch grid
	 */
	public static void HideGrid(){
		if(PTXPromo.getAdsLoadedState() == ADS_LOAD_SUCCEED && mLaunchButton != null){
			mLaunchButton.HideGrid();
		}
	}

	/**
	 * @name SetGridPromoteListener
	 * To create a Listener for Grid Promote
	 */

	public static void SetGridPromoteListener(GridPromoteEventListener listener) {
		mListener = listener;
	}

	/**
	 * Interface to be implemented by the integrating program and be added
	 * with method SetGridPromoteListener(GridPromoteEventListener mListener)
	 */

	public interface GridPromoteEventListener {
		abstract void onButtonVisible(boolean visible);
		abstract void onButtonClick();
		abstract void onGridPromotedVisible(boolean visible);
		abstract void onServerloadedResult(boolean success);
	}

	public static void ServerSync()
	{
		// If a metadata download is already in flight, this call is dropped, and no result is
		// reported for it.
		m_resourceManager.DownloadMetaData(m_metadataURL, downloadAsyncTaskListener);
	}

	/**
	 * Only the metadata download uses this listener. It runs from onPostExecute, which is on the
	 * main thread.
	 */
	public static PTXPDownloadManager.DownloadAsyncTask.DownloadAsyncTaskListener downloadAsyncTaskListener = new PTXPDownloadManager.DownloadAsyncTask.DownloadAsyncTaskListener() {
		@Override
		public void onSuccess(String localFileName, String localDestinationName, String uri) {
			// While any other download is still pending, a success is ignored. The metadata is not
			// parsed, and onServerloadedResult is not called.
			if (!m_downloadManager.hasPendingDownloads()){
				String metadata = m_resourceManager.RequestMetaData();
				if (Strings.isNullOrEmpty(metadata))
					return;
				MetaData = PTXPromoDataParser.ParseMetadata(metadata);
				// When CheckSystem is set and the system is disabled, or when parsing gives null,
				// nothing is reported and the load state is left as it was.
				if (MetaData != null
						&& (!Config.CheckSystem
							|| MetaData.IsSystemEnabled)) {
					// Texture downloads only start here. The state becomes SUCCEED before they
					// finish, so RequestTexture can return false for a while.
					m_resourceManager.VerifyAdResources(MetaData.allAds);
					mAdsLoadedState = ADS_LOAD_SUCCEED;
					if (mListener != null)
						mListener.onServerloadedResult(true);
				} else {
					PTXPromo.DebugLog(TAG + " System is disable!");
				}
			}
		}

		@Override
		public void onFailure(String localFileName, String localDestinationName, String uri) {
			// A failure overrides an earlier success, which turns the button and grid methods into
			// no-ops until a later sync succeeds.
			mAdsLoadedState = ADS_LOAD_FAILED;
			if (mListener != null)
				mListener.onServerloadedResult(false);
		}
	};

	public static boolean RequestTexture(PTXPromoTexture texture, ImageView textureSlot)
	{
		return m_resourceManager.RequestTexture(texture, textureSlot);
	}

	/** @name getAdsLoadedState
	 * This method will return mAdsLoadedState variable
	 * ADS_LOAD_SUCCEED - when ads and data from server was received.
	 */

	public static int getAdsLoadedState(){
		return mAdsLoadedState;
	}

	public static boolean IsGridButtonShown(){
		if(PTXPromo.getAdsLoadedState() == ADS_LOAD_SUCCEED && mLaunchButton != null){
			return mLaunchButton.IsGridButtonShown();
		}
		return false;
	}

	/**
	 * Returns -1 until Initialize has created the button.
	 */
	public static int GetGridButtonState(){
		if (mLaunchButton != null){
			return mLaunchButton.GetStateGridButton();
		}
		else {
			return -1;
		}
	}

	public static boolean IsGridShown(){
		if(PTXPromo.getAdsLoadedState() == ADS_LOAD_SUCCEED && mLaunchButton != null){
			return mLaunchButton.IsGridShown();
		}
		return false;
	}

	public static void DebugLog(String DebugMessage) {
		// If this is called before Initialize, Config is null and a NullPointerException is
		// thrown.
		if (Config.DebugOutput) {
			Log.d(TAG, DebugMessage);
		}
	}

}
