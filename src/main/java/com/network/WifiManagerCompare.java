package com.network;

import android.net.wifi.WifiConfiguration;

import java.util.Comparator;

public class WifiManagerCompare
  implements Comparator<WifiConfiguration>
{
  @Override
  public int compare(WifiConfiguration paramWifiConfiguration1, WifiConfiguration paramWifiConfiguration2)
  {
    // Sorts in ascending priority order; subtracting can overflow for extreme priority values.
    return paramWifiConfiguration1.priority - paramWifiConfiguration2.priority;
  }
}
