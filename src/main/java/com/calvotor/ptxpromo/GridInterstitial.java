/*
 * Shows a full-screen popup with one page per promoted ad, paged sideways by a snapping scroll
 * view, with left and right arrow buttons and a close button. ShowInterstitial builds the popup on
 * the UI thread, adds one image page per ad and jumps to the requested index. setScreen and
 * updateScreen keep currentScreen within the pages, and refresh dims the arrows at the ends.
 * Tapping a page opens the store link of the ad at currentScreen. HideInterstitial dismisses the
 * popup and reports the change to the listener, and isShown stops a second popup being built while
 * one is up.
 */
package com.calvotor.ptxpromo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class GridInterstitial
{
    Activity activity;
    ViewGroup mainLayout;
    ViewGroup intersLayout;
    private SnappingHorizontalScrollView scrollView;
    PopupWindow popupWindow;
    private ImageButton btnRight;
    private ImageButton btnLeft;
    private ImageButton btnClose;
    PTXPromoMetaData metaData;
    /**
     * Index of the visible page; pages are added in allAds order, so it also indexes
     * metaData.allAds.
     */
    private int currentScreen = 0;
    /**
     * Page count; ShowInterstitial rebuilds it from the pages it adds, so the starting 3 only
     * applies before that.
     */
    private int numScreen = 3;
    /**
     * At 0 the arrow at an end becomes fully transparent.
     */
    private float endArrowAlpha = 0f;
    public boolean isShown=false;
    public GridInterstitial(Activity activity, ViewGroup viewGroup) {
        this.activity = activity;
        mainLayout = viewGroup;
        // The popup is created at full size around the host layout and not focusable;
        // ShowInterstitial replaces its content.
        popupWindow = new PopupWindow(mainLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    /**
     * Sets the current screen.
     *
     * @param newScreen      The screen to make current.
     * @param animate        {@code True} to smoothly scroll.
     * @return the new screen, as the screen can be forced to be within range
     */
    private int setScreen(int newScreen, boolean animate) {
        // Ensure index is within bounds.
        if (newScreen >= numScreen) {
            // Clamped to the last page: with 3 pages a request for 5 gives 2, and -1 gives 0.
            newScreen = numScreen - 1;
        } else if (newScreen < 0) {
            newScreen = 0;
        }

        currentScreen = newScreen;
        // refresh sets the arrows' alpha, so this must only run after ShowInterstitial has looked
        // up the arrow buttons.
        refresh();

        // The scroll view gets the negation of animate as its second argument.
        scrollView.setCurrentScreen(currentScreen, !animate);
        return currentScreen;
    }
    /**
     * Same clamp as setScreen but without moving the scroll view; it is used when the scroll view
     * itself reports a switch, so the scroll view is not told to scroll again.
     */
    private void updateScreen(int newScreen) {
        // Ensure index is within bounds.
        if (newScreen >= numScreen) {
            newScreen = numScreen - 1;
        } else if (newScreen < 0) {
            newScreen = 0;
        }
        currentScreen = newScreen;
        refresh();
    }
    /**
     * Arrows at either end are set to endArrowAlpha. Clicks on them still reach setScreen, whose clamp
     * keeps the index in place.
     */
    private void refresh()
    {
        // Also re-clamps currentScreen; with no pages (numScreen 0) both branches run and the
        // index ends at -1.
        if (currentScreen <= 0) {
            currentScreen = 0;
            btnLeft.setAlpha(endArrowAlpha);
        } else {
            btnLeft.setAlpha(1f);
        }

        if (currentScreen >= numScreen - 1) {
            currentScreen = numScreen - 1;
            btnRight.setAlpha(endArrowAlpha);
        } else {
            btnRight.setAlpha(1f);
        }
    }
    public void ShowInterstitial(final PTXPromoMetaData metaData,final int adIndex)
    {
        // A call while the popup is up returns here; isShown is set before the UI work is posted,
        // so calls made in between are rejected too.
        if(isShown)return;
        isShown=true;
        this.metaData = metaData;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // The layout is inflated afresh on each showing, without being attached to
                // mainLayout, and becomes the popup's content.
                intersLayout = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.interstitial_layout, mainLayout, false);
                popupWindow.setContentView(intersLayout);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0,0);
                popupWindow.update();
                
                scrollView = (SnappingHorizontalScrollView)intersLayout.findViewById(R.id.scroll);
                // Pages from an earlier showing are cleared before the ad pages are added.
                scrollView.removeAllViews();
                
                btnLeft = (ImageButton)intersLayout.findViewById(R.id.btnGridLeft);
                btnLeft.setOnClickListener(new View.OnClickListener() 
                {
					@Override
					public void onClick(View v) 
					{
						setScreen(currentScreen - 1,false);
					}
				});
                btnRight = (ImageButton)intersLayout.findViewById(R.id.btnGridRight);
                btnRight.setOnClickListener(new View.OnClickListener() 
                {
					@Override
					public void onClick(View v) 
					{
						setScreen(currentScreen + 1, false);
					}
				});
                btnClose = (ImageButton)intersLayout.findViewById(R.id.btnGridClose);
                btnClose.setOnClickListener(new View.OnClickListener() 
                {
					@Override
					public void onClick(View v) 
					{
						HideInterstitial();
					}
				});
                
                
                // numScreen starts from whatever children remain and gains one per ad page, so
                // with 4 ads it ends at 4.
                numScreen = scrollView.getChildCount();
                for (PTXPromoAd promoAd : metaData.allAds)
                {
                    ImageButton btnPage = new ImageButton(activity);
                    btnPage.setBackground(null);
                    final ViewGroup.LayoutParams layoutParams =
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    // The ad's full-screen texture is requested into the page button, which then
                    // joins the scroll view at full size.
                    PTXPromo.RequestTexture(promoAd.FullscreenTexture, btnPage);
                    btnPage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    btnPage.setPadding(0, 0, 0, 0);
                    scrollView.addView(btnPage, layoutParams);
                    numScreen++;
                }
                // This runs after the pages and arrows exist, so the clamp uses the real page
                // count and refresh can reach the arrows.
                setScreen(adIndex,true);
                
                scrollView.setOnClickListener(new SnappingHorizontalScrollView.OnClickListener() 
                {
					@Override
					public void onClick() 
					{
						// currentScreen selects the ad because pages were added in allAds order;
						// its store URL is opened with a view intent.
						PTXPromoAd ad = metaData.allAds.get(currentScreen);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(ad.StoreURL));
						activity.startActivity(intent);
					}
				});
                
                scrollView.setOnScreenSwitchListener(new SnappingHorizontalScrollView.OnScreenSwitchListener() 
                {
					public void onScreenSwitched(int screen)
					{
						updateScreen(screen);
					}
				});
                // The listener hears true only once the popup has been built on the UI thread.
                if(PTXPromo.mListener != null)PTXPromo.mListener.onGridPromotedVisible(true);
            }
        });
    }
    /**
     * Asks the scroll view for a new layout pass; does nothing before the first showing.
     */
    public void Validate()
    {
        if(scrollView != null)
        {
            scrollView.requestLayout();
        }

    }
    public void HideInterstitial()
    {
        // isShown is cleared and the listener told false on the calling thread, whereas the build
        // step runs on the UI thread.
        popupWindow.dismiss();
        isShown=false;
        if(PTXPromo.mListener != null)PTXPromo.mListener.onGridPromotedVisible(false);
    }

}
