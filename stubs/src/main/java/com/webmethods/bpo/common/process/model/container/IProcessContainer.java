// Stand-in for the process-model library's IProcessContainer: the deployed process models.
package com.webmethods.bpo.common.process.model.container;

import com.webmethods.bpo.common.process.model.IProcess;

import java.util.Collection;

public interface IProcessContainer
{
  ProcessContainer.DataSourceManager getDataSourceManager();

  /** Reads the deployed models anew from the data source added as "audit_meta". */
  void loadProcess() throws Exception;

  Collection<String> getProcessIds();

  /** The deployments of one model; null when it has none. */
  IProcessVersionContainer getProcessById(String id);

  /** One deployment of a model; null when there is no such deployment. */
  IProcess getProcessById(String id, int deployVersion);
}
