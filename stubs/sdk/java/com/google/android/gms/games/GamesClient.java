package com.google.android.gms.games;

import android.view.View;

/**
 * Stand-in (Google Play services games): keeps the view and gravity the games popups would be
 * drawn with; the stand-in draws no popups.
 */
public final class GamesClient {
    private View popupView;
    private int popupGravity;

    GamesClient() {}

    public void setViewForPopups(View view) {
        popupView = view;
    }

    public void setGravityForPopups(int gravity) {
        popupGravity = gravity;
    }
}
