// Stand-in for the process-model library's IProcessStep: one step of a deployed process model.
package com.webmethods.bpo.common.process.model;

import com.webmethods.bpo.common.process.model.view.IProcessStepView;

import java.util.HashSet;

public interface IProcessStep
{
  String getName();

  String getId();

  String getDescription();

  IProcess.TypeCode getType();

  /** The step's icon; null when the step has none. */
  IProcessStepView getProcessStepView();

  HashSet<ProcessStepBusinessData> getProcessStepBusinessData();
}
