package com.calvotor.f2fextension;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over one SharedPreferences file, "MyPreferences", opened in private mode.
 * context must be set before any call.
 */
public final class UserValue{
    public static Context  context;

    /**
     * Each save uses commit(), which writes synchronously before returning. In every saver,
     * failures such as a null context are caught and logged, not thrown.
     */
    public static void saveValueInt(String vaName,int vaValue){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(vaName, vaValue);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueInt");}
    }
    public static void saveValueFloat(String vaName,float vaValue){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat(vaName, vaValue);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueFloat");}
    }
    public static void saveValueLong(String vaName,long vaValue){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(vaName, vaValue);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueInt");}
    }
    public static void saveValueBool(String vaName,boolean vaValue){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(vaName, vaValue);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueInt");}
    }

    public static void saveValueString(String vaName,String vaValue){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(vaName, vaValue);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueString");}
    }

    /**
     * The getters catch nothing, so a null context throws here. They return _defValue when the key
     * is absent. A key stored with a different type makes the typed getter throw
     * ClassCastException.
     */
    public static int getValueDataInt(String valName, int _defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getInt(valName, _defValue);
    }

    public static boolean getValueDataBool(String valName, boolean _defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getBoolean(valName, _defValue);
    }

    public static float getValueDataFloat(String valName,float _defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getFloat(valName, _defValue);
    }

    public static long getValueDataLong(String valName,long _defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getLong(valName, _defValue);
    }

    public static String getValueDataString(String valName, String _defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getString(valName, _defValue);
    }

}
