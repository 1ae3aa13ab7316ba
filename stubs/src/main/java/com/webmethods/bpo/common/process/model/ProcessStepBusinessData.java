// Stand-in for the process-model library's ProcessStepBusinessData: a business-data field that a step logs.
package com.webmethods.bpo.common.process.model;

public class ProcessStepBusinessData
{
  private final String documentFieldName;

  public ProcessStepBusinessData(String documentFieldName)
  {
    this.documentFieldName = documentFieldName;
  }

  public String getDocumentFieldName()
  {
    return documentFieldName;
  }
}
