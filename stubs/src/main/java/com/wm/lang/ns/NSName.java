// Stand-in for the service host's NSName: the full name of a service, folder:service.
package com.wm.lang.ns;

public class NSName
{
  private final String name;

  private NSName(String name)
  {
    this.name = name;
  }

  public static NSName create(String name)
  {
    return new NSName(name);
  }

  public String toString()
  {
    return name;
  }
}
