// Stand-in for the service host's User: the name of the user that invokes a service.
package com.wm.app.b2b.server;

public class User
{
  private final String name;

  public User(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }
}
