// Stand-in for the process-model library's IProcessVersionContainer: the deployments of one process model.
package com.webmethods.bpo.common.process.model.container;

import com.webmethods.bpo.common.process.model.IProcess;

import java.util.Map;

public interface IProcessVersionContainer
{
  /** Each model version, as text, to the newest deployment of that model version. */
  Map<String, IProcess> getAllLatestModelVersions();

  /** The newest deployment of all. */
  IProcess getLatestVersion();
}
