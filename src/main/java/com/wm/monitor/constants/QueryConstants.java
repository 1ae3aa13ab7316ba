/*
 * Holds the SQL text that a process-monitoring layer runs against the process definition, step
 * definition, image and recent-instance tables. The aggregate queries count instances per model or
 * per model version in status buckets: status 1 as running, 4 as failed, 2 or 1024 as completed,
 * and anything else as other. Most definition joins keep only the highest DEPLOYMENTVERSION for
 * each key and model version. Callers bind the ? parameters in order, replace the
 * STATUS_QUERY_PLC_HOLDER token before preparing, and build the pinned task-id queries by joining
 * a numbered part, a key list, a row range and a closing part.
 */
package com.wm.monitor.constants;

/**
 * Fields declared in an interface are implicitly public, static and final, so each query is a
 * compile-time constant that can be used as QueryConstants.NAME. Two aggregate queries use UNION
 * to add zero-count rows for models that have no recent instances, so those models still appear in
 * the result. The paged queries number rows with ROW_NUMBER or DENSE_RANK inside a subquery, then
 * filter with BETWEEN ? AND ?, which includes both ends. For example, binding 1 and 20 returns the
 * first twenty ranks and binding 21 and 40 returns the next twenty.
 */
public interface QueryConstants {

    /**
     * Get all process Models and status individually from Process table
     */
    String GET_ALL_PROCESS_MODELS_AGGREGATE = "(SELECT t2.PROCESSKEY,(SELECT DISTINCT t5.PROCESSLABEL "+
                                             "FROM WMPROCESSDEFINITION t5 WHERE t5.PROCESSKEY = t2.PROCESSKEY) PROCESSLABEL, "+ 
"(SELECT MAX(t3.ENABLED) FROM WMPROCESSDEFINITION t3 WHERE t3.PROCESSKEY = "+
"t2.PROCESSKEY) ENABLED,"+            
"(SELECT MAX(t3.TRACKINGENABLED) FROM WMPROCESSDEFINITION t3 WHERE "+
"t3.PROCESSKEY = t2.PROCESSKEY) TRACKINGENABLED, "+          
"COUNT(t2.PROCESSKEY) TOTALINSTANCES,SUM(CASE WHEN t2.STATUS IN (1) THEN "+
"1 ELSE 0 END) RUNNINGINSTANCES, "+
"SUM(CASE WHEN t2.STATUS = 4 THEN 1 ELSE 0 "+
"END) FAILEDINSTANCES, "+               
"SUM(CASE WHEN t2.STATUS IN (2, 1024) THEN "+
"1 ELSE 0 END) COMPLETEDINSTANCES, " +
"SUM(CASE WHEN t2.STATUS NOT IN(1, 2, 4, 1024) THEN "+
"1 ELSE 0 END) OTHERINSTANCES "+
"FROM PRA_PROCESS_RECENT t2 "+
"GROUP BY t2.PROCESSKEY)" +
" UNION (SELECT DISTINCT t1.PROCESSKEY, t1.PROCESSLABEL, ( SELECT MAX(t5.ENABLED) FROM  WMPROCESSDEFINITION t5 WHERE "+
"t5.PROCESSKEY = t1.PROCESSKEY) ENABLED,(select MAX(t5.TRACKINGENABLED) FROM  WMPROCESSDEFINITION t5 WHERE "+
"t5.PROCESSKEY = t1.PROCESSKEY) TRACKINGENABLED,0 TOTALINSTANCES, 0 RUNNINGINSTANCES"+
",0 FAILEDINSTANCES,0 COMPLETEDINSTANCES, 0 OTHERINSTANCES FROM WMPROCESSDEFINITION t1 "+
"WHERE t1.PROCESSKEY NOT IN (SELECT DISTINCT t2.PROCESSKEY FROM PRA_PROCESS_RECENT t2))";

    /**
     * Get model versions information for a model
     */
    String GET_PROCESS_MODEL_VERSIONS_AGGREGATE = "(SELECT DISTINCT t5.PROCESSKEY , t5.MODELVERSION, "+
                                                  "t5.ENABLED, "+
	                                              "t5.TRACKINGENABLED, "+
                                        "(SELECT COUNT(t3.PROCESSKEY) "+
                                            "FROM PRA_PROCESS_RECENT t3  "+
                                            "WHERE t3.PROCESSKEY = t5.PROCESSKEY AND "+
                                            "t3.MODELVERSION = t5.MODELVERSION) TOTALINSTANCES,"+
                                        "(SELECT COUNT(t3.PROCESSKEY) "+
                                            "FROM PRA_PROCESS_RECENT t3 "+
                                            "WHERE t3.PROCESSKEY = t5.PROCESSKEY AND "+
                                            "t3.MODELVERSION = t5.MODELVERSION AND "+
                                            "t3.STATUS IN (1)) RUNNINGINSTANCES,"+
                                        "(SELECT COUNT(t3.PROCESSKEY) "+
                                            "FROM PRA_PROCESS_RECENT t3 "+
                                            "WHERE t3.PROCESSKEY = t5.PROCESSKEY AND "+
                                                     " t3.MODELVERSION = t5.MODELVERSION AND "+
                                                     "t3.STATUS = 4) FAILEDINSTANCES,"+
                                        "(SELECT COUNT(t3.PROCESSKEY) "+
                                            "FROM PRA_PROCESS_RECENT t3 "+
                                            "WHERE t3.PROCESSKEY = t5.PROCESSKEY AND "+
                                                     " t3.MODELVERSION = t5.MODELVERSION AND "+
                                                     "t3.STATUS IN (2, 1024)) COMPLETEDINSTANCES,"+
                                        "(SELECT COUNT(t3.PROCESSKEY) "+
                                            "FROM PRA_PROCESS_RECENT t3 "+
                                            "WHERE t3.PROCESSKEY = t5.PROCESSKEY AND "+
                                                     " t3.MODELVERSION = t5.MODELVERSION AND "+
                                                     "t3.STATUS NOT IN(1, 2, 4, 1024)) OTHERINSTANCES "+
                                            "FROM PRA_PROCESS_RECENT t2, "+
                                            "WMPROCESSDEFINITION t5 "+
    "where t2.PROCESSKEY=t5.PROCESSKEY AND t5.PROCESSKEY = ?)"+
" UNION"+
"(SELECT DISTINCT t5.PROCESSKEY , t5.MODELVERSION, t5.ENABLED, t5.TRACKINGENABLED, 0 TOTALINSTANCES, 0 RUNNINGINSTANCES,0 FAILEDINSTANCES"+
", 0 COMPLETEDINSTANCES, 0 OTHERINSTANCES FROM WMPROCESSDEFINITION t5 "+
"WHERE t5.PROCESSKEY = ? and t5.PROCESSKEY NOT IN (SELECT DISTINCT t2.PROCESSKEY FROM PRA_PROCESS_RECENT t2))";

    /**
     * Get image Stream by Model and Version
     */
    String GET_IMAGE_STREAM_BY_MODEL_VERSION= "SELECT t22.PROCESSIMAGE, "+
                                            "t22.WIDTH, "+
                                            "t22.HEIGHT "+
                                            "FROM WMPROCESSIMAGE t22 WHERE "+
                                            "t22.DEPLOYMENTVERSION = (SELECT MAX(t29.DEPLOYMENTVERSION) FROM "+
    "WMPROCESSIMAGE t29 WHERE t29.PROCESSKEY = t22.PROCESSKEY AND "+
    "t29.MODELVERSION = t22.MODELVERSION ) "+
    "AND t22.PROCESSKEY = ? AND t22.MODELVERSION=? AND t22.STEPID IS NULL AND t22.TYPE = ?";
    
    /**
     * Get Process Instance details for a model id and status
     */
    String GET_PROCESS_INSTANCES_FOR_MODEL_ID= "SELECT DISTINCT "+
                                            "t4.INSTANCEID , "+
                                            "t4.EXTERNALID , "+
                                            "t4.PROCESSKEY , "+
                                            "t21.TYPE , "+
                                            "t21.PROCESSLABEL , "+
                                            "t4.MODELVERSION , "+
                                            "t4.FIRSTSTATUS , "+
                                            "t4.FIRSTTIME , "+
    "t4.STATUS LASTSTATUS, "+
		"t4.AUDITTIMESTAMP LASTTIME, "+
        "t21.DEPLOYMENTVERSION, "+
        "t4.INSTANCEITERATION"+
        "  FROM PRA_PROCESS_RECENT t4, WMPROCESSDEFINITION t21 " +
            "WHERE t4.PROCESSKEY = t21.PROCESSKEY AND "+
            "t21.DEPLOYMENTVERSION = (SELECT MAX(t1.DEPLOYMENTVERSION) "+
                "FROM WMPROCESSDEFINITION t1 "+
            "WHERE t4.PROCESSKEY = t1.PROCESSKEY AND "+
            "t4.MODELVERSION = t1.MODELVERSION) AND "+
            "t4.PROCESSKEY = ? AND t4.STATUS = ? "+
            "ORDER BY t4.AUDITTIMESTAMP DESC";
    /**
     * Get process instances of a model with their child counts, paged by row number.
     * STATUS_QUERY_PLC_HOLDER is replaced with a status condition before use.
     */
    String GET_PROCESS_INSTANCES_WITH_CHILD_FOR_MODEL_ID = "SELECT * FROM "+
                                            "(SELECT DISTINCT t7.INSTANCEID , "+
                                                            " t7.CUSTOMID , "+
                                                            "t7.PROCESSKEY , "+
                                                            "t7.PROCESSKEY PROCESSKEYDECODE, "+
                                                            "t25.TYPE , "+
                                                            "t25.PROCESSLABEL , "+
                                                            "t7.MODELVERSION , "+
                                                            "t7.INSTANCEITERATION , "+
                                                            "t7.FIRSTSTATUS , "+
                                                            "t7.FIRSTTIME , "+
                                                            "t7.STATUS ,"+
                                                            "t7.AUDITTIMESTAMP , "+
                                                            "t25.TRACKINGENABLED , "+
                                                            "t25.DEPLOYMENTVERSION, "+
                                                            "COUNT(t55.PARENTINSTANCEID) CHILD_COUNT,"+
                                                            "t7.PARENTINSTANCEID "+
                                                            ",ROW_NUMBER() OVER (ORDER BY t7.AUDITTIMESTAMP DESC) AS "+
                                                            "RowNumber FROM "+
                                                            "PRA_PROCESS_RECENT t7 , " +
                                                            "PRA_PROCESS_RECENT t55," +
                                                            "WMPROCESSDEFINITION t25  "+
                                            "WHERE (t55.PARENTINSTANCEID IS NULL OR t7.INSTANCEID=t55.PARENTINSTANCEID)"+
                                            " STATUS_QUERY_PLC_HOLDER"+
                                            " AND t7.PROCESSKEY = t25.PROCESSKEY "+
                                            "AND t25.DEPLOYMENTVERSION = (SELECT MAX(t70.DEPLOYMENTVERSION) "+
                                            "FROM WMPROCESSDEFINITION t70 WHERE t7.PROCESSKEY = t70.PROCESSKEY "+
                                            "AND t7.MODELVERSION = t70.MODELVERSION  ) "+
                                            "AND t25.PROCESSKEY = ? "+
                                            " GROUP BY t7.INSTANCEID,t7.PARENTINSTANCEID,t7.CUSTOMID,t7.PROCESSKEY,"+
                                                       "t25.TYPE,t25.PROCESSLABEL,t7.MODELVERSION , "+
                                                       "t7.INSTANCEITERATION , t7.FIRSTSTATUS , t7.FIRSTTIME , t7.STATUS , "+
                                                       "t7.AUDITTIMESTAMP , t25.TRACKINGENABLED , t25.DEPLOYMENTVERSION"+
                                            ") MAIN "+
                                            "WHERE RowNumber BETWEEN ? AND ? ORDER BY RowNumber";
    
    /**
     * Get child process instances information for a parent
     */
    String GET_CHILD_PROCESS_INSTANCES_FOR_PARENT = "SELECT DISTINCT t7.INSTANCEID , "+
                                            " t7.CUSTOMID , "+
                                            "t7.PROCESSKEY , "+
                                            "t7.PROCESSKEY PROCESSKEYDECODE, "+
                                            "t25.TYPE , "+
                                            "t25.PROCESSLABEL , "+
                                            "t7.MODELVERSION , "+
                                            "t7.INSTANCEITERATION , "+
                                            "t7.FIRSTSTATUS , "+
                                            "t7.FIRSTTIME , "+
                                            "t7.STATUS , "+
                                            "t7.AUDITTIMESTAMP , "+
                                            "t25.TRACKINGENABLED , "+
                                            "t25.DEPLOYMENTVERSION, "+
                                            "COUNT(t55.PARENTINSTANCEID) as child_count,"+
                                            "t7.PARENTINSTANCEID"+
                                            ",ROW_NUMBER() OVER (ORDER BY t7.AUDITTIMESTAMP DESC) AS "+
                                            "RowNumber FROM "+
                                            "PRA_PROCESS_RECENT t7 LEFT JOIN PRA_PROCESS_RECENT t55 ON t7.INSTANCEID=t55.PARENTINSTANCEID " +
                                            ", WMPROCESSDEFINITION t25 WHERE " +
                                            " t7.PARENTINSTANCEID = ?"+
                                            " AND t7.PROCESSKEY = t25.PROCESSKEY "+
                                            "AND t25.DEPLOYMENTVERSION = (SELECT MAX(t70.DEPLOYMENTVERSION) "+
                                            "FROM WMPROCESSDEFINITION t70 WHERE t7.PROCESSKEY = t70.PROCESSKEY "+
                                            "AND t7.MODELVERSION = t70.MODELVERSION  )"+ 
                                            " GROUP BY t7.INSTANCEID,t7.CUSTOMID,t7.PROCESSKEY,"+
                                            "t25.TYPE,t25.PROCESSLABEL,t7.MODELVERSION , "+
                                            "t7.INSTANCEITERATION , t7.FIRSTSTATUS , t7.FIRSTTIME , t7.STATUS , "+
                                            "t7.AUDITTIMESTAMP ,t7.PARENTINSTANCEID, t25.TRACKINGENABLED , t25.DEPLOYMENTVERSION";

    /**
     * Get Process Instances in the given statuses since a timestamp, for notification
     */
    String GET_PROCESS_MODEL_INSTANCES_FOR_NOTIFICATION= "SELECT DISTINCT "+
	                                        "t4.INSTANCEID," +
	                                        "t4.PROCESSKEY," +
	                                        "t4.AUDITTIMESTAMP," +
	                                        "t4.STATUS "+
                                        "FROM PRA_PROCESS_RECENT t4 " +
                                        "WHERE t4.STATUS IN (?,?,?,?,?,?) "+
                                        "AND t4.AUDITTIMESTAMP >= ?";
    
    /**
     * Get instance counts per model and version for all models, including models without instances
     */
    String GET_ALL_PROCESS_MODELS_AGGREGATE_TREE = "WITH PROCESS_MODELS AS (SELECT DISTINCT T21.PROCESSLABEL , "+ 
                                        "T21.PROCESSKEY , "+
                                        "T21.MODELVERSION , "+
                                        "T21.TYPE , "+
                                        "T21.DESCRIPTION , "+
                                        " T21.CREATEDBY , "+
                                        "T21.PROCESSPATH , "+
                                        "T21.DEPLOYMENTVERSION , "+
                                        "T21.ENABLED , "+
                                        "T21.TRACKINGENABLED , "+
                                        "T21.DEPLOYMENTTIME , "+
                                        "T21.DEPLOYMENTTIME DEPLOYMENTTIMESTAMP  "+ 
                                        ", T21.THRESHOLD_NUMBER,T21.THRESHOLD_SIZE_MB  FROM WMPROCESSDEFINITION T21 WHERE T21.TYPE <> 5 AND "+
                                        "T21.DEPLOYMENTVERSION = (SELECT MAX(T42.DEPLOYMENTVERSION) FROM WMPROCESSDEFINITION T42 WHERE "+
                                        " T21.PROCESSKEY = T42.PROCESSKEY AND T21.MODELVERSION = T42.MODELVERSION ))"+
                                        "((SELECT  distinct AA.PROCESSKEY MODELID,AA.PROCESSLABEL ,BB.MODELVERSION MODELVERSION, AA.DEPLOYMENTVERSION, "+
                                        " AA.ENABLED EXECUTION_ENABLED,  AA.TRACKINGENABLED TRACKINGENABLED,  COUNT(BB.PROCESSKEY) TOTALINSTANCES, "+ 
                                        " SUM(CASE WHEN (BB.STATUS IN (1)) THEN 1 ELSE 0 END) RUNNINGINSTANCES, "+ 
                                        " SUM(CASE WHEN BB.STATUS = 4 THEN 1 ELSE 0 END) FAILEDINSTANCES  "+
                                        ",SUM(CASE WHEN BB.STATUS IN (2, 1024) THEN 1 ELSE 0 END) COMPLETEDINSTANCES,"+ 
                                        " SUM(CASE WHEN BB.STATUS NOT IN(1, 2, 4, 1024) THEN 1 ELSE 0 END) OTHERINSTANCES, AA.THRESHOLD_NUMBER,AA.THRESHOLD_SIZE_MB "+
                                        " FROM PROCESS_MODELS AA, PRA_PROCESS_RECENT BB WHERE AA.PROCESSKEY = BB.PROCESSKEY "+
                                        "AND AA.MODELVERSION = BB.MODELVERSION AND (BB.HASPARENT <> 'Y' OR BB.PARENTSTEPTYPE <> 3) "+
                                        " GROUP BY AA.PROCESSKEY,AA.PROCESSLABEL ,BB.MODELVERSION,AA.DEPLOYMENTVERSION,AA.ENABLED,AA.TRACKINGENABLED,AA.THRESHOLD_NUMBER,AA.THRESHOLD_SIZE_MB) UNION "+
                                        " (SELECT  distinct AA.PROCESSKEY MODELID,AA.PROCESSLABEL ,AA.MODELVERSION MODELVERSION, AA.DEPLOYMENTVERSION, "+
                                        " AA.ENABLED EXECUTION_ENABLED,  AA.TRACKINGENABLED TRACKINGENABLED, 0 TOTALINSTANCES, 0 RUNNINGINSTANCES, "+
                                        "0 FAILEDINSTANCES,0 COMPLETEDINSTANCES, 0 OTHERINSTANCES  ,AA.THRESHOLD_NUMBER,AA.THRESHOLD_SIZE_MB "+
                                          " FROM PROCESS_MODELS AA WHERE AA.PROCESSKEY NOT IN (SELECT DISTINCT t2.PROCESSKEY FROM "+
                                        "PRA_PROCESS_RECENT t2 where AA.MODELVERSION = t2.MODELVERSION) "+
                                        " GROUP BY  AA.PROCESSKEY,AA.PROCESSLABEL ,AA.MODELVERSION," +
                                        "AA.DEPLOYMENTVERSION,AA.ENABLED,AA.TRACKINGENABLED,AA.THRESHOLD_NUMBER,AA.THRESHOLD_SIZE_MB)) "+
                                        "ORDER BY PROCESSLABEL ASC";
    
    /**
     * Get instance counts per model version for a model
     */
    String GET_ALL_PROCESS_MODEL_VERSIONS_AGGREGATE_TREE = "WITH PROCESS_MODELS AS (SELECT DISTINCT T21.PROCESSLABEL , "+ 
            "T21.PROCESSKEY , "+
            "T21.MODELVERSION , "+
            "T21.TYPE , "+
            "T21.DESCRIPTION , "+
            " T21.CREATEDBY , "+
            "T21.PROCESSPATH , "+
            "T21.DEPLOYMENTVERSION , "+
            "T21.ENABLED , "+
            "T21.TRACKINGENABLED , "+
            "T21.DEPLOYMENTTIME , "+
            "T21.DEPLOYMENTTIME DEPLOYMENTTIMESTAMP  "+ 
            "FROM WMPROCESSDEFINITION T21 WHERE T21.TYPE <> 5 AND "+
            "T21.DEPLOYMENTVERSION = (SELECT MAX(T42.DEPLOYMENTVERSION) FROM WMPROCESSDEFINITION T42 WHERE "+
            " T21.PROCESSKEY = T42.PROCESSKEY AND T21.MODELVERSION = T42.MODELVERSION ))"+
            "  SELECT  distinct AA.PROCESSKEY MODELID,BB.MODELVERSION MODELVERSION, "+
            " AA.ENABLED EXECUTION_ENABLED,  AA.TRACKINGENABLED TRACKINGENABLED,  COUNT(BB.PROCESSKEY) TOTALINSTANCES, "+ 
            " SUM(CASE WHEN BB.STATUS IN (1) THEN 1 ELSE 0 END) RUNNINGINSTANCES, "+ 
            " SUM(CASE WHEN BB.STATUS = 4 THEN 1 ELSE 0 END) FAILEDINSTANCES  "+
            "FROM PROCESS_MODELS AA, PRA_PROCESS_RECENT BB WHERE AA.PROCESSKEY = ? "+
            "AND AA.PROCESSKEY = BB.PROCESSKEY AND AA.MODELVERSION = BB.MODELVERSION "+
            " GROUP BY AA.PROCESSKEY,BB.MODELVERSION,AA.ENABLED,AA.TRACKINGENABLED ORDER BY AA.PROCESSKEY ASC";
   
    /**
     * Takes three parameters in this order: the new threshold value, the process key and the
     * deployment version. Only rows with that exact deployment version change, and other
     * deployment versions of the same key keep their old THRESHOLD_NUMBER. The aggregate tree
     * query reads THRESHOLD_NUMBER only from the highest deployment version of each key and model
     * version. For example, if a key has deployment versions 1 and 2, updating version 1 leaves
     * the tree showing version 2's value, so callers normally pass the latest deployment version.
     */
    String UPDATE_THRESHOLD_NUMBER = "UPDATE WMPROCESSDEFINITION SET THRESHOLD_NUMBER = ? WHERE PROCESSKEY=? AND DEPLOYMENTVERSION=?";
     /**
         * Get Task Ids that are used by processes
         */
    String GET_TASKIDS_BY_PROCESS=
            "SELECT PROCESSKEY,COMPONENT FROM WMSTEPDEFINITION WHERE COMPONENT IS NOT NULL AND COMPONENT LIKE 'TASKID%' GROUP BY PROCESSKEY,COMPONENT";

    /**
     * Get Task Ids and referenced sub processes used by processes
     */
    String GET_TASKS_AND_REFPROC_BY_PROCESS= "SELECT PROCESSKEY,COMPONENT,SUBPROCESSKEY FROM WMSTEPDEFINITION "+ 
    "WHERE (COMPONENT IS NOT NULL AND COMPONENT LIKE 'TASKID%') OR (COMPONENT IS NULL AND SUBPROCESSKEY IS NOT NULL) "+
    "OR (PROCESSKEY  in (SELECT SUBPROCESSKEY FROM WMSTEPDEFINITION )) GROUP BY PROCESSKEY,COMPONENT,SUBPROCESSKEY";

    /**
         * Get Task Ids that are used by processes range between low and high 
         */
    String GET_TASKIDS_BY_PROCESS_RANGE= "SELECT PROCESSKEY,MODELVERSION,COMPONENT,DESCRIPTION,SUBPROCESSKEY "
    		+" FROM (SELECT PROCESSKEY,MODELVERSION,COMPONENT,DESCRIPTION,"
    		+"SUBPROCESSKEY, DENSE_RANK() OVER (ORDER BY PROCESSKEY) ROWNUMBER FROM ("
    		+"SELECT DISTINCT T1.PROCESSKEY,T2.MODELVERSION,T1.DESCRIPTION,T2.COMPONENT, T2.SUBPROCESSKEY FROM WMPROCESSDEFINITION T1,"
    		+"WMSTEPDEFINITION T2 WHERE T1.ENABLED=1"
    		+" AND T1.MODELVERSION=T2.MODELVERSION "
    		+" AND T1.PROCESSKEY=T2.PROCESSKEY AND ((T2.COMPONENT IS NOT NULL  "
    		+"AND T2.COMPONENT LIKE 'TASKID%') OR(T2.COMPONENT IS NULL AND T2.SUBPROCESSKEY IS NOT NULL)"
    		+" OR(T2.PROCESSKEY  in (SELECT SUBPROCESSKEY FROM WMSTEPDEFINITION ))) "
    		+"AND T1.DEPLOYMENTVERSION=(SELECT MAX(T3.DEPLOYMENTVERSION) FROM WMPROCESSDEFINITION T3 "
    		+"WHERE T1.PROCESSKEY=T3.PROCESSKEY))TRUEDATA) MAIN WHERE ROWNUMBER BETWEEN ? AND ?"
    		+" ORDER BY ROWNUMBER";

    
    /**
     * Get Task Ids that are used by processes range between low and high and keyword 
     */
    String GET_TASKIDS_BY_PROCESS_RANGE_KEYWORD= "SELECT PROCESSKEY,MODELVERSION,COMPONENT,DESCRIPTION "
    		+" FROM (SELECT PROCESSKEY,MODELVERSION,COMPONENT,DESCRIPTION,DENSE_RANK() OVER (ORDER BY PROCESSKEY) "
    		+"ROWNUMBER FROM (SELECT DISTINCT T1.PROCESSKEY,T2.MODELVERSION,T1.DESCRIPTION,T2.COMPONENT FROM WMPROCESSDEFINITION T1,"
    		+"WMSTEPDEFINITION T2 WHERE T1.PROCESSKEY LIKE ? AND T1.ENABLED=1 AND T1.MODELVERSION=T2.MODELVERSION  "
    		+"AND T1.PROCESSKEY=T2.PROCESSKEY AND T2.COMPONENT IS NOT NULL AND T2.COMPONENT LIKE 'TASKID%' AND "
    		+"T1.DEPLOYMENTVERSION=(SELECT MAX(T3.DEPLOYMENTVERSION) FROM WMPROCESSDEFINITION T3 WHERE T1.PROCESSKEY=T3.PROCESSKEY))TRUEDATA) MAIN "
    		+"WHERE ROWNUMBER BETWEEN ? AND ? ORDER BY ROWNUMBER";
    
        /**
         * Get Task Ids that are used by pinned processes range between low and high (include)
         */
    String GET_TASKIDS_BY_PROCESS_PINNED_INCLUDE_1= " SELECT PROCESSKEY,MODELVERSION,COMPONENT,DESCRIPTION "+
    		" FROM (SELECT PROCESSKEY,MODELVERSION,COMPONENT,DESCRIPTION,DENSE_RANK() OVER (ORDER BY PROCESSKEY) "+
    		"ROWNUMBER FROM (SELECT DISTINCT T1.PROCESSKEY,T2.MODELVERSION,T1.DESCRIPTION,T2.COMPONENT FROM WMPROCESSDEFINITION T1,"+
    		"WMSTEPDEFINITION T2 WHERE T1.PROCESSKEY IN (" ;
    
    // Follows the pinned process key list; the row range is appended after it
    String GET_TASKIDS_BY_PROCESS_PINNED_INCLUDE_2= " ) AND T1.ENABLED=1 AND T1.MODELVERSION=T2.MODELVERSION "+ 
    		" AND T1.PROCESSKEY=T2.PROCESSKEY AND T2.COMPONENT IS NOT NULL AND T2.COMPONENT "+
    		"LIKE 'TASKID%' AND T1.DEPLOYMENTVERSION=(SELECT MAX(T3.DEPLOYMENTVERSION) FROM WMPROCESSDEFINITION T3 "+
    		"WHERE T1.PROCESSKEY=T3.PROCESSKEY))TRUEDATA) MAIN WHERE ROWNUMBER BETWEEN ";
    		
    /**
     * Closes the pinned-include query, which is built as INCLUDE_1 + key list + INCLUDE_2 + "low
     * AND high" + INCLUDE_3. INCLUDE_2 ends with BETWEEN and uses no ? placeholder, so the range
     * goes in as text and the key list must hold at least one item or IN () will not parse. The
     * range filters on DENSE_RANK over PROCESSKEY, so it counts distinct processes, not rows. For
     * example, a range of 1 AND 5 returns every task row of the first five keys in key order,
     * however many rows each key has.
     */
    String GET_TASKIDS_BY_PROCESS_PINNED_INCLUDE_3= " ORDER BY ROWNUMBER";
    
        /**
     * Get Task Ids that are used by Pinned(exclude) processes range between low and high 
     */
    String GET_TASKIDS_BY_PROCESS_PINNED_EXCLUDE_1=  "SELECT PROCESSKEY,MODELVERSION,COMPONENT,DESCRIPTION "+
    		" FROM (SELECT PROCESSKEY,MODELVERSION,COMPONENT,DESCRIPTION,DENSE_RANK() OVER (ORDER BY PROCESSKEY) "+
    		"ROWNUMBER FROM (SELECT DISTINCT T1.PROCESSKEY,T2.MODELVERSION,T1.DESCRIPTION,T2.COMPONENT FROM WMPROCESSDEFINITION T1,"+
    		"WMSTEPDEFINITION T2 WHERE T1.PROCESSKEY NOT IN (" ;
    		
    // Follows the excluded process key list; the row range is appended after it
    String GET_TASKIDS_BY_PROCESS_PINNED_EXCLUDE_2= ") AND T1.ENABLED=1 AND T1.MODELVERSION=T2.MODELVERSION "+ 
    		" AND T1.PROCESSKEY=T2.PROCESSKEY AND T2.COMPONENT IS NOT NULL AND T2.COMPONENT "+ 
    		"LIKE 'TASKID%' AND T1.DEPLOYMENTVERSION=(SELECT MAX(T3.DEPLOYMENTVERSION) FROM WMPROCESSDEFINITION T3 "+
    		"WHERE T1.PROCESSKEY=T3.PROCESSKEY))TRUEDATA) MAIN WHERE ROWNUMBER BETWEEN ";
    		
    /**
     * Closes the pinned-exclude query, which is assembled like the include form: EXCLUDE_1 + key
     * list + EXCLUDE_2 + "low AND high" + EXCLUDE_3. The only difference is NOT IN, so every
     * enabled process with TASKID components is ranked except the listed keys. Under standard SQL,
     * a NULL in the list makes NOT IN match no row, so the list should hold only real keys.
     * Because the rank is dense over PROCESSKEY, excluding keys moves later processes down to
     * lower rank numbers. For example, excluding the first key makes the second key rank 1.
     */
    String GET_TASKIDS_BY_PROCESS_PINNED_EXCLUDE_3= " ORDER BY ROWNUMBER";
    
}
