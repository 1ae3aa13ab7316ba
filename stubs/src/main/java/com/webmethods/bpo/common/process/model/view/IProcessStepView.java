// Stand-in for the process-model library's IProcessStepView: how a step is drawn, here its icon.
package com.webmethods.bpo.common.process.model.view;

public interface IProcessStepView
{
  ProcessStepIcon getProcessStepIcon();

  interface ProcessStepIcon
  {
    byte[] getIcon();
  }
}
