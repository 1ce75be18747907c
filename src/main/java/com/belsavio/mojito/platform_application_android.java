/*
 * Estimates memory figures: how much heap the app can still take, and the device's total RAM read
 * from /proc/meminfo.
 */
package com.belsavio.mojito;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class platform_application_android
{
  /**
   * Example: max 256 MB, total 64, free 16 gives 48 MB used and 208 MB headroom; subtracting 30 MB
   * native heap leaves 178 MB.
   */
  static double getAvailableMemory()
  {
    double total = Runtime.getRuntime().totalMemory();
    double free = Runtime.getRuntime().freeMemory();

    double allocated = Debug.getNativeHeapAllocatedSize();
    double max = Runtime.getRuntime().maxMemory();

    return (max - (total - free)) - allocated;
  }

  /**
   * Takes the second field of the first line, in kB: "MemTotal: 2048000 kB" gives 2048000 × 1024
   * bytes. Returns -1 on IOException.
   */
  static long getTotalMemory()
  {
    try
      {
        FileReader fstream = new FileReader("/proc/meminfo");
        BufferedReader in = new BufferedReader(fstream, 8192);
        String memTotalLine = in.readLine();
        String[] memvalues = memTotalLine.split("\\s+");
        long totalMemory = Integer.parseInt(memvalues[1])*1024L ;
        in.close();
        return totalMemory;
      }
    catch (IOException e)
      {
      }
    return -1;
  }
}
