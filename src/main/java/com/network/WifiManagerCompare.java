/*
 * Sorts Wi-Fi configurations by ascending priority; for example, 3 minus 7 gives -4, so the first
 * sorts earlier.
 */
package com.network;

import android.net.wifi.WifiConfiguration;

import java.util.Comparator;

public class WifiManagerCompare
  implements Comparator<WifiConfiguration>
{
  @Override
  public int compare(WifiConfiguration config1, WifiConfiguration config2)
  {
    return config1.priority - config2.priority;
  }
}
