/*
 * Shows a small floating popup button whose icon steps through the promoted ads and which opens
 * the ad grid when tapped. ShowLaunchButton picks the starting ad. Then, on the UI thread, it
 * inflates the button layout once and places the popup by the configured gravity and offset.
 * refresh positions the button and requests the current ad's icon. A tap, when mCanClick allows
 * it, creates a new GridInterstitial at the current ad and moves on to the next ad. The state
 * field tracks the button through hide, hiding, showing and show, and SetButtonAvailable toggles
 * the button's visibility once ads have loaded.
 */
package com.calvotor.ptxpromo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

public class GridLaunchButton
{
	public static final int STATE_HIDE  = 0;
	public static final int STATE_HIDING= 1;
	public static final int STATE_SHOW  = 2;
	public static final int STATE_SHOWING = 3;
	/**
	 * One of the STATE_ constants; SHOWING and HIDING are set before work is posted to the UI
	 * thread, and SHOW and HIDE once that work has run.
	 */
	int state;

    Activity mActivity;
    ViewGroup mainLayout;
    ViewGroup layoutGrid;
    GridInterstitial gridInterstitial;
    PopupWindow popupWindow;
    PTXPromoMetaData metaData;
    /**
     * Gates taps on the launch button; SetButtonAvailable changes it.
     */
    boolean mCanClick;
    /**
     * Index into metaData.allAds of the ad whose icon the button shows and which the next tap
     * opens.
     */
    int currentAd;
    int position;

    int gravityButton=Gravity.LEFT | Gravity.TOP;
    Point locationButton=new Point(0,0);
    PTXConfiguration configuration;
    public boolean isShown=false;
    public GridLaunchButton(PTXConfiguration config, ViewGroup viewGroup) 
    {
        state = STATE_HIDE;
        mCanClick = true;
    	configuration = config;
    	mActivity = config.Context;
        position = config.GridButtonPosition;
        mainLayout = viewGroup;
        currentAd = 0;
    	gravityButton = config.gravityButton;
    	locationButton = config.locationButton;

        // The popup is sized from GridButtonSize converted from dp, with a transparent background
        // so only the button shows.
        popupWindow = new PopupWindow(mActivity);
        popupWindow.setWidth(dpToPx(config.GridButtonSize.x));
        popupWindow.setHeight(dpToPx(config.GridButtonSize.y));
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }
    public void ShowLaunchButton(PTXPromoMetaData newMetaData)
    {
        // A show request while showing or shown is ignored; a hidden or hiding button may be shown
        // again.
        if (state == STATE_SHOW || state == STATE_SHOWING)
            return;

        metaData = newMetaData;
        // A null or empty ad list leaves state unchanged, so a later call can try again.
        if(metaData == null)return;
    	if(metaData.allAds.size()<=0)return;
    	state = STATE_SHOWING;
    	currentAd = 0;
    	// There is no break, so if several ads carry the FirstAd name the last one wins; with no
    	// match the button starts at ad 0.
    	for(int i=0;i<metaData.allAds.size();i++)
    	{
    		if(metaData.allAds.get(i).Name.compareTo(metaData.LaunchButtonMeta.FirstAd)==0)
    		{
    			currentAd = i;
    		}
    	}

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            public void run()
            {
                // The button layout is inflated only on the first showing and reused after a hide.
                if(layoutGrid == null)
                {
                    layoutGrid = (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.grid_layout, mainLayout, false);
                }
                popupWindow.setContentView(layoutGrid);
                popupWindow.showAtLocation(mainLayout, gravityButton, locationButton.x, locationButton.y);
                popupWindow.update();
                state = STATE_SHOW;
                isShown=true;
               	
                // The tap handler and the visible callback are set up only when refresh returns
                // true.
                if(refresh())
                {
                    ImageButton btnGridLaunch = (ImageButton)layoutGrid.findViewById(R.id.btnLaunch);
                    btnGridLaunch.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if(!mCanClick)
                                return;

                            // A new interstitial is built on each tap, opened at the current ad;
                            // the icon then advances, so the next tap starts one ad later.
                            gridInterstitial = new GridInterstitial(mActivity, mainLayout);
                            gridInterstitial.ShowInterstitial(metaData, currentAd);
                            setCurrentAd(currentAd+1);
                            PTXPromo.mListener.onButtonClick();
                        }
                    });

                    PTXPromo.mListener.onButtonVisible(true);
                }
            }
        });
    	
    }
    public void refreshGrid()
    {
    	if(gridInterstitial != null)gridInterstitial.Validate();
    }
    private void setCurrentAd(int index)
    {
        if (index >= metaData.allAds.size())
        {
            // Wraps past the end to 0: with 3 ads, index 3 gives 0.
            index = 0;
        }
        else if (currentAd < 0)
        {
            index = metaData.allAds.size() - 1;
        }
        currentAd = index;
             
        refresh();
    }
    private boolean refresh()
    {
        // Needs layoutGrid, so this only works after ShowLaunchButton's UI-thread step has
        // inflated it; the result is what RequestTexture returns for the current ad's icon.
        ImageButton btnGridLaunch = (ImageButton)layoutGrid.findViewById(R.id.btnLaunch);
        repositionLaunchButton(btnGridLaunch);
        return PTXPromo.RequestTexture(metaData.allAds.get(currentAd).IconTexture, btnGridLaunch);
    }
    public int dpToPx(int dp)
    {
        // Rounded to the nearest pixel. 64 dp at density 2.0 gives 128.
        return Math.round(dp * mActivity.getResources().getDisplayMetrics().density);
    }
    private void repositionLaunchButton(View btnGridLaunch)
    {
        // Copies the button's current layout params, adds parent-alignment rules from the position
        // flags and resets the size to GridButtonSize in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnGridLaunch.getLayoutParams());

        // position is a bit mask: 1 = left, 2 = right, 4 = top, 8 = bottom
        if ((position & PTXPromo.TOP) != 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if ((position & PTXPromo.BOTTOM) != 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if ((position & PTXPromo.LEFT) != 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if ((position & PTXPromo.RIGHT) != 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        params.width = dpToPx(configuration.GridButtonSize.x);
        params.height = dpToPx(configuration.GridButtonSize.y);

        btnGridLaunch.setLayoutParams(params);
    }


    public void HideGridButton()
    {
        if (state == STATE_HIDING)
            return;

        // HIDING is set at once so a repeat call returns early; HIDE follows after the popup is
        // dismissed on the UI thread.
        state = STATE_HIDING;
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                popupWindow.dismiss();
                isShown=false;
                state = STATE_HIDE;
                PTXPromo.mListener.onButtonVisible(false);
            }
        });

    }

    public boolean IsGridButtonShown()
    {
        // SHOWING counts as shown, so the button reads as shown while its UI work is still
        // pending.
        return state == STATE_SHOW || state == STATE_SHOWING;
    }
    public int GetStateGridButton()
    {
        return state;
    }
    public boolean IsGridShown()
    {
    	// Returns false until the first tap has created an interstitial.
    	if(gridInterstitial != null)
    	{
    		return gridInterstitial.isShown;
    	}
    	else
    	{
    		return false;
    	}
    		
    }
    public void HideGrid()
    {
    	// Only an interstitial that exists and is currently up gets hidden.
    	if(gridInterstitial == null)return;
    	if(gridInterstitial.isShown)
    	{
    		gridInterstitial.HideInterstitial();
    	}
    }
    public boolean SetButtonAvailable(final boolean value) {
        // This returns true only when the flag changes. When the ads are not loaded, the
        // visibility is left and mCanClick goes back, so a later call applies it.
        if(mCanClick == value)
            return false;

        mCanClick = value;
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Before the first showing there is no layout to change, and mCanClick keeps the
                // new value.
                if(layoutGrid == null)
                    return;

                int adsLoadedState = PTXPromo.getAdsLoadedState();
                if(adsLoadedState != PTXPromo.ADS_LOAD_SUCCEED) { // not ok
                    mCanClick = !value;
                    return;
                }

                ImageButton btnGridLaunch = (ImageButton)layoutGrid.findViewById(R.id.btnLaunch);
                if(btnGridLaunch != null)
                {
                    // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
                    if(value)
                        btnGridLaunch.setVisibility(View.VISIBLE);
                    else
                        btnGridLaunch.setVisibility(View.INVISIBLE);
                }
            }
        });
        return true;
    }

}
