/*
 * Answers questions about the running app's storage and package through the shared Instance
 * activity: its data directory, the APK path of any installed package, the state of external
 * storage and whether an asset exists. It also holds a Handler that shows a progress dialog
 * whenever it is sent a message. Instance, and device_helper.Instance for the dialog title, must
 * be set before use.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.util.List;

public class persistent_physical_system_android
{
  static public Activity Instance;

  /**
   * Unlike the other helpers, passes NameNotFoundException on to the caller instead of handling
   * it.
   */
  static String GetApplicationDirectory() throws PackageManager.NameNotFoundException
  {
    PackageManager packageManager = Instance.getApplicationContext().getPackageManager();
    PackageInfo packageInfo = packageManager.getPackageInfo(Instance.getPackageName(), 0);
    ApplicationInfo applicationInfo = packageInfo.applicationInfo;

    return applicationInfo.dataDir;
  }

  static public String GetApkFilePath ()
  {
     return GetApkFilePath(Instance.getPackageName());
  }

  /**
   * Scans every installed application linearly and returns its sourceDir; null when no package
   * name matches.
   */
  static public String GetApkFilePath (String packageName)
  {
    PackageManager packageManager = Instance.getApplicationContext().getPackageManager();
    List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(0);

    //Search package name in list of applications
    for (ApplicationInfo applicationInfo : applicationInfoList)
      {
        if (applicationInfo.packageName.equals(packageName))
          {
            return applicationInfo.sourceDir;
          }
      }
    return null;
  }

  static public String GetExternalStorageDirectory()
  {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  /**
   * Only the exact MEDIA_MOUNTED state counts, so a read-only mount returns false.
   */
  static public boolean IsExternalStorageMounted()
  {
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state))
      {
        return true;
      }
    else
      {
        return false;
      }
  }


  /**
   * Existence is tested by opening the asset; any exception, not just a missing file, yields
   * false. The stream is closed at once.
   */
  static public boolean DoesFileExistInApk (String filename)
  {
    try
      {
        InputStream is = Instance.getAssets().open(filename);
        is.close();
        return true;
      }
    catch (Exception e)
      {
        return false;
      }
  }

  /**
   * Holds the dialog from the most recent message; each message replaces this reference with a new
   * dialog.
   */
  static public ProgressDialog ProgressView;

  /**
   * Built with the no-argument constructor, so it binds to the Looper of the thread that first
   * loads this class. msg.obj becomes the body via string concatenation, so a null obj shows
   * "null".
   */
  static public Handler ProgressDialogHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        ProgressView = ProgressDialog.show (Instance,
                                            device_helper.GetString("global_please_wait"),
                                            "" + msg.obj);
      }
    };
}
