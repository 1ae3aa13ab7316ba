// Stand-in for the process-model library's monitor Document interface: the names of the document types.
package com.webmethods.bpo.common.service.mon;

public interface Document
{
  String[] getDocumentNames();
}
