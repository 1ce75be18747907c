/*
 * Wraps a map and a callback as a Runnable, so that running it hands the stored map to the
 * callback; nothing happens when the callback is null.
 */
package com.calvotor.f2fextension.utils;

import java.util.Map;

public class F2F_Runable implements Runnable{

    Map<String,Object> mDictionaryData = null;
    F2F_Func<Map<String,Object>, Void> mFunc = null;

    public F2F_Runable(final Map<String,Object> dictionaryData, final F2F_Func<Map<String,Object>, Void> func){
        mDictionaryData = dictionaryData;
        mFunc = func;
    }

    @Override
    public void run() {
        if(mFunc != null){
            mFunc.call(mDictionaryData);
        }
    }
}
