/*
 * Mutable holder for one process model's key, version, name and description, plus two string
 * lists: task type IDs and referenced process keys. Both lists start as empty ArrayLists so the
 * add methods work on a fresh instance. The getters return the live lists, and the setters swap
 * the list reference.
 */
package com.wm.monitor.dao;

import java.util.ArrayList;
import java.util.List;

public class ProcessTaskModel {

	private String processKey;
	private String modelVersion;
	private String processName;
	private String description;
	private List<String> taskTypeID=new ArrayList<>();
	private List<String> referenceProcessKey=new ArrayList<>();
	

	public String getProcessKey() {
		return processKey;
	}

	public ProcessTaskModel(){
		
	}
	
	/**
	 * Stores the caller's list itself, not a copy, so later addTaskTypeID calls also change that
	 * list; referenceProcessKey keeps its empty default.
	 */
	public ProcessTaskModel(String processKey,String processName,String description,String modelVersion,List<String> taskTypeID){
		this();
		this.processKey=processKey;
		this.modelVersion=modelVersion;
		this.processName=processName;
		this.description=description;
		this.taskTypeID=taskTypeID;
	}
	
	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}

	public String getModelVersion() {
		return modelVersion;
	}

	public void setModelVersion(String modelVersion) {
		this.modelVersion = modelVersion;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getTaskTypeID() {
		return taskTypeID;
	}

	public void setTaskTypeID(List<String> taskTypeID) {
		this.taskTypeID = taskTypeID;
	}

	/**
	 * Appends to whichever list is held at the time, so a null list set earlier makes this throw
	 * NullPointerException.
	 */
	public void addTaskTypeID(String taskTypeID) {
		this.taskTypeID.add(taskTypeID);
	}

	public List<String> getReferenceProcessKey() {
		return referenceProcessKey;
	}

	public void setReferenceProcessKey(List<String> referenceProcessKey) {
		this.referenceProcessKey = referenceProcessKey;
	}
	
	public void addReferenceProcessKey(String referenceProcessKey) {
		this.referenceProcessKey.add(referenceProcessKey);
	}

}
