package com.video.family.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class NetworkAddresses {

  public static boolean debugFlag = false;
  public static boolean verboseFlag = false;
  public static boolean enabledFlag = false;

  private static String lastName = "";

  /**
   * Returns the addresses of the given network interfaces, or of all
   * interfaces when no names are given.
   *
   * @param protocolFlags type of address to be added. Flags are ORed.
   *        <br>0x01: IPv4 addresses
   *        <br>0x10: any address
   *        <br>0x100: include loopback addresses
   * @param filterArray array of network interface names to be included.
   * @return array of addresses, or null if the interfaces cannot be listed.
   */
  public static final InetAddress[] getAddresses(int protocolFlags, String[] filterArray) {
    Enumeration<NetworkInterface> e;
    if(filterArray!=null){
      Vector<NetworkInterface> v = new Vector<NetworkInterface>();
      for(int i=0; i<filterArray.length; i++){
        try {
          NetworkInterface ni = NetworkInterface.getByName(filterArray[i]);
          if(ni!=null){
            v.add(ni);
          }
        } catch (SocketException ex) {
          continue;
        }
      }
      e = v.elements();
    }
    else {
      try {
        e = NetworkInterface.getNetworkInterfaces();
      } catch (SocketException ex) {
        return null;
      }
    }
    ArrayList<InetAddress> aa = new ArrayList<InetAddress>();

    while(e.hasMoreElements()){
      NetworkInterface ni = (NetworkInterface)e.nextElement();
      Enumeration<InetAddress> ee = ni.getInetAddresses();
      while(ee.hasMoreElements()){
        InetAddress ia = (InetAddress)ee.nextElement();
        if((protocolFlags & 0x100) == 0 && ia.isLoopbackAddress()) continue;
        if(((protocolFlags & 0x01) != 0) && ia instanceof Inet4Address){
          aa.add(ia);
        }else if(((protocolFlags & 0x10) != 0) && ia instanceof InetAddress){
          aa.add(ia);
        }
      }
    }
    InetAddress[] array = new InetAddress[0];
    array = (InetAddress[])aa.toArray(array);
    return(array);
  }
}
