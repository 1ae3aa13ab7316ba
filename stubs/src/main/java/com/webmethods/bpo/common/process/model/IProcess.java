// Stand-in for the process-model library's IProcess: one deployment of a process model.
package com.webmethods.bpo.common.process.model;

import java.util.Date;
import java.util.Map;

public interface IProcess
{
  String getName();

  String getId();

  int getModelVersion();

  TypeCode getModelType();

  String getDescription();

  String getCreatedBy();

  String getProcessPath();

  /** The deployment version. */
  int getVersion();

  boolean getIsEnabled();

  boolean getTrackingEnabled();

  Date getDeploymentTime();

  /** The steps by step id. */
  Map<String, IProcessStep> getProcessSteps();

  /** A type as the audit database stores it: its code. */
  class TypeCode
  {
    private final Integer code;

    public TypeCode(Integer code)
    {
      this.code = code;
    }

    public Integer getOrdinalValue()
    {
      return code;
    }
  }
}
