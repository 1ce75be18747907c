/*
 * Static helpers that read device and app facts and act on the host activity. Every method except
 * GetDeviceName and GetDeviceOsVersion goes through the shared Instance activity, so that field
 * must be set before any of them is called. The failures handled here, an unknown package and a
 * missing string resource, are logged and turned into a fallback return value rather than thrown.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class device_helper
{
  /**
   * Starts as null, so it must be assigned before any helper that reaches the activity's window,
   * package manager, services or resources is called.
   */
  static public Activity Instance;

  static public String GetDeviceName ()
  {
    return Build.MODEL;
  }

  static public String GetDeviceOsVersion ()
  {
    return Build.VERSION.RELEASE;
  }

  /**
   * Pixel sizes come from the activity's default display each time, so after a rotation the width
   * and height values swap.
   */
  static public int getWidth()
  {
    return Instance.getWindowManager().getDefaultDisplay().getWidth();
  }

  static public int getHeight()
  {
    return Instance.getWindowManager().getDefaultDisplay().getHeight();
  }

  static public int getRotation()
  {
    // Returns one of the Surface.ROTATION_* constants, not an angle in degrees.
    return Instance.getWindowManager().getDefaultDisplay().getRotation();
  }

  /**
   * Reads the manifest versionCode of this app's own package; if the package manager cannot find
   * it, the error is logged with the package name as tag and 0 is returned.
   */
  static public int GetPackageVersion()
  {
    String packageName = Instance.getApplicationContext().getPackageName();
    int versionCode = 0;

    try
      {
        versionCode = Instance.getApplicationContext().getPackageManager()
            .getPackageInfo (packageName, 0).versionCode;
      }
    catch (android.content.pm.PackageManager.NameNotFoundException exception)
      {
        Log.e(Instance.getPackageName(), "NameNotFoundException in GetPackageVersion(): will return 0");
        exception.printStackTrace();
      }

    return versionCode;
  }

  static public boolean DeviceIsOnline ()
  {
        ConnectivityManager connectivityManager =  (ConnectivityManager)Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network (null info); true while connected or still
        // connecting.
        return ((networkInfo != null) && networkInfo.isConnectedOrConnecting()) ;
  }

  static public void QuitApp ()
  {
    Instance.finish();
    // finish closes the activity first, then System.exit(0) ends the whole process.
    System.exit(0);
  }

  // Sends the app to the background by bringing up the home screen
  static public void MinimizeApp ()
  {
    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.addCategory(Intent.CATEGORY_HOME);
    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Instance.startActivity(startMain);
  }

  /**
   * Looks up a string by its resource name at runtime: "global_please_wait" becomes
   * "<package>:string/global_please_wait". An unknown name gives id 0, getString then throws, and
   * the caller gets "String resource not found : global_please_wait - 0" instead.
   */
  static public String GetString (String string_id)
  {
    String return_string;

    Resources resources = Instance.getResources();
    String resource_string = Instance.getPackageName() + ":string/" + string_id;
    int resource_id = resources.getIdentifier(resource_string, null, null);

    try {
      return_string = resources.getString(resource_id);
    } catch (Resources.NotFoundException exception) {
      return_string = "String resource not found : " + string_id + " - " + resource_id;
      Log.e(Instance.getPackageName(), return_string);
    }

    return return_string;
  }
}
