// Stand-in for the process-model library's ProcessContainer: loads the deployed process models, their steps, the
// business-data fields the steps log and the steps' icons from the audit database (the data source added as
// "audit_meta") and hands them out by model id and deployment version.
package com.webmethods.bpo.common.process.model.container;

import com.webmethods.bpo.common.process.model.IProcess;
import com.webmethods.bpo.common.process.model.IProcessStep;
import com.webmethods.bpo.common.process.model.ProcessStepBusinessData;
import com.webmethods.bpo.common.process.model.view.IProcessStepView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

public class ProcessContainer implements IProcessContainer
{
  private final DataSourceManager dataSourceManager = new DataSourceManager();
  /** Model id to deployment version to deployment. */
  private Map<String, TreeMap<Integer, Process>> processes = new TreeMap<String, TreeMap<Integer, Process>>();

  public DataSourceManager getDataSourceManager()
  {
    return dataSourceManager;
  }

  public synchronized void loadProcess() throws SQLException
  {
    Map<String, TreeMap<Integer, Process>> loaded = new TreeMap<String, TreeMap<Integer, Process>>();
    try (Connection c = dataSourceManager.getDataSource("audit_meta").getConnection(); Statement st = c.createStatement())
    {
      ResultSet rs = st.executeQuery("SELECT * FROM WMPROCESSDEFINITION");
      while (rs.next())
      {
        Process p = new Process(rs);
        loaded.computeIfAbsent(p.id, id -> new TreeMap<Integer, Process>()).put(p.version, p);
      }
      rs = st.executeQuery("SELECT * FROM WMSTEPDEFINITION ORDER BY STEPID");
      while (rs.next())
      {
        TreeMap<Integer, Process> versions = loaded.get(rs.getString("PROCESSKEY"));
        Process p = versions == null ? null : versions.get(rs.getInt("DEPLOYMENTVERSION"));
        if (p != null)
          p.steps.put(rs.getString("STEPID"), new Step(rs));
      }
      rs = st.executeQuery("SELECT PROCESSKEY, DEPLOYMENTVERSION, STEPID, FIELDNAME FROM WMSTEPBUSINESSDATA");
      while (rs.next())
      {
        Step s = step(loaded, rs);
        if (s != null)
          s.businessData.add(new ProcessStepBusinessData(rs.getString("FIELDNAME")));
      }
      rs = st.executeQuery("SELECT PROCESSKEY, DEPLOYMENTVERSION, STEPID, PROCESSIMAGE FROM WMPROCESSIMAGE WHERE STEPID IS NOT NULL");
      while (rs.next())
      {
        Step s = step(loaded, rs);
        byte[] icon = rs.getBytes("PROCESSIMAGE");
        if (s != null)
          s.view = () -> () -> icon;
      }
    }
    processes = loaded;
  }

  private static Step step(Map<String, TreeMap<Integer, Process>> loaded, ResultSet rs) throws SQLException
  {
    TreeMap<Integer, Process> versions = loaded.get(rs.getString("PROCESSKEY"));
    Process p = versions == null ? null : versions.get(rs.getInt("DEPLOYMENTVERSION"));
    return p == null ? null : (Step) p.steps.get(rs.getString("STEPID"));
  }

  public Collection<String> getProcessIds()
  {
    return new ArrayList<String>(processes.keySet());
  }

  public IProcessVersionContainer getProcessById(String id)
  {
    TreeMap<Integer, Process> versions = processes.get(id);
    if (versions == null)
      return null;
    return new IProcessVersionContainer()
    {
      public Map<String, IProcess> getAllLatestModelVersions()
      {
        Map<String, IProcess> latest = new LinkedHashMap<String, IProcess>();
        for (Process p : versions.values())
          latest.put(String.valueOf(p.modelVersion), p);
        return latest;
      }

      public IProcess getLatestVersion()
      {
        return versions.lastEntry().getValue();
      }
    };
  }

  public IProcess getProcessById(String id, int deployVersion)
  {
    TreeMap<Integer, Process> versions = processes.get(id);
    return versions == null ? null : versions.get(deployVersion);
  }

  /** The data sources the container reads, by name. */
  public static class DataSourceManager
  {
    private final Map<String, DataSource> dataSources = new HashMap<String, DataSource>();

    public void addDataSource(String name, DataSource dataSource)
    {
      dataSources.put(name, dataSource);
    }

    public DataSource getDataSource(String name)
    {
      return dataSources.get(name);
    }
  }

  private static class Process implements IProcess
  {
    private final String id, name, description, createdBy, processPath;
    private final int modelVersion, version;
    private final Integer type;
    private final boolean enabled, trackingEnabled;
    private final long deploymentTime;
    private final Map<String, IProcessStep> steps = new LinkedHashMap<String, IProcessStep>();

    Process(ResultSet rs) throws SQLException
    {
      id = rs.getString("PROCESSKEY");
      name = rs.getString("PROCESSLABEL");
      description = rs.getString("DESCRIPTION");
      createdBy = rs.getString("CREATEDBY");
      processPath = rs.getString("PROCESSPATH");
      modelVersion = rs.getInt("MODELVERSION");
      version = rs.getInt("DEPLOYMENTVERSION");
      type = rs.getInt("TYPE");
      enabled = rs.getInt("ENABLED") == 1;
      trackingEnabled = rs.getInt("TRACKINGENABLED") == 1;
      deploymentTime = rs.getLong("DEPLOYMENTTIME");
    }

    public String getName() { return name; }
    public String getId() { return id; }
    public int getModelVersion() { return modelVersion; }
    public TypeCode getModelType() { return new TypeCode(type); }
    public String getDescription() { return description; }
    public String getCreatedBy() { return createdBy; }
    public String getProcessPath() { return processPath; }
    public int getVersion() { return version; }
    public boolean getIsEnabled() { return enabled; }
    public boolean getTrackingEnabled() { return trackingEnabled; }
    public Date getDeploymentTime() { return new Date(deploymentTime); }
    public Map<String, IProcessStep> getProcessSteps() { return steps; }
  }

  private static class Step implements IProcessStep
  {
    private final String id, name, description;
    private final Integer type;
    private final HashSet<ProcessStepBusinessData> businessData = new HashSet<ProcessStepBusinessData>();
    private IProcessStepView view;

    Step(ResultSet rs) throws SQLException
    {
      id = rs.getString("STEPID");
      name = rs.getString("STEPLABEL");
      description = rs.getString("DESCRIPTION");
      type = rs.getInt("TYPE");
    }

    public String getName() { return name; }
    public String getId() { return id; }
    public String getDescription() { return description; }
    public IProcess.TypeCode getType() { return new IProcess.TypeCode(type); }
    public IProcessStepView getProcessStepView() { return view; }
    public HashSet<ProcessStepBusinessData> getProcessStepBusinessData() { return businessData; }
  }
}
