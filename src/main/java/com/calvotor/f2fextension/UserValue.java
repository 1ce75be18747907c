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
    public static void saveValueInt(String key,int value){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueInt");}
    }
    public static void saveValueFloat(String key,float value){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat(key, value);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueFloat");}
    }
    public static void saveValueLong(String key,long value){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueLong");}
    }
    public static void saveValueBool(String key,boolean value){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueBool");}
    }

    public static void saveValueString(String key,String value){
        try {
            SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        }catch (Exception e){ExceptionHandler.getInstance().logException(e, "saveValueString");}
    }

    /**
     * The getters catch nothing, so a null context throws here. They return defValue when the key
     * is absent. A key stored with a different type makes the typed getter throw
     * ClassCastException.
     */
    public static int getValueDataInt(String key, int defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    public static boolean getValueDataBool(String key, boolean defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }

    public static float getValueDataFloat(String key,float defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getFloat(key, defValue);
    }

    public static long getValueDataLong(String key,long defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getLong(key, defValue);
    }

    public static String getValueDataString(String key, String defValue){
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

}
