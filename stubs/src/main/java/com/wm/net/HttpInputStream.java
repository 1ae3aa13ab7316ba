// Stand-in for the service host's HttpInputStream: the body of an HTTP request, handed to a service as contentStream.
package com.wm.net;

import java.io.FilterInputStream;
import java.io.InputStream;

public class HttpInputStream extends FilterInputStream
{
  public HttpInputStream(InputStream body)
  {
    super(body);
  }
}
