package com.calvotor.afterburnerclimax;

import android.os.Bundle;

import com.belsavio.mojito.device_helper;
import com.belsavio.mojito.dialog_message_box;
import com.belsavio.mojito.input_virtual_keyboard;
import com.belsavio.mojito.persistent_physical_system_android;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

/**
 * The game's main activity: hands itself to the engine helpers and starts the F2F layer.
 */
public class AfterBurnerClimax extends Android_F2F {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        device_helper.Instance = this;
        dialog_message_box.Instance = this;
        input_virtual_keyboard.Instance = this;
        persistent_physical_system_android.Instance = this;

        Android_Utils.USE_POPUP_WINDOW = true;
        Android_F2F.USE_NEW_GG_PLAY_API = true;
        F2FAndroidJNI.setSupportNewGGPlayAPI(true);

        initActivity();
    }

    /**
     * Ad units, keys and product ids come from string resources named after the ADS_ID constant;
     * an id with no resource is empty.
     */
    @Override
    public String GetAdsID(ADS_ID id) {
        int resId = getResources().getIdentifier(id.name(), "string", getPackageName());
        return resId != 0 ? getString(resId) : "";
    }

    @Override
    public int GetBannerLayout(int nPosition) {
        return R.layout.banner_layout;
    }
}
