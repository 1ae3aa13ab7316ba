// Stand-in for the service host's Base64 codec; hands on to java.util.Base64.
package com.wm.util.codec;

public class Base64
{
  public static byte[] encode(byte[] data, boolean lineBreaks)
  {
    return (lineBreaks ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(data);
  }
}
