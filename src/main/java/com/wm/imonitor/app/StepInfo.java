/*
 * Value object identifying one execution of a step, by step name, step id and iteration, and by
 * instance id, instance iteration and start time. Equality covers those six fields, so the object
 * can act as a key in hash-based collections. The status field can change through its setter and
 * takes no part in equality or hashing.
 */
package com.wm.imonitor.app;

/**
 *
 *  This class represents individual step containment within all the iteration/instance/stepId/started information.  These objects
 *  are necessary for determining subprocess containment.
 *
 */
public class StepInfo
{
   private String stepName;

   private String stepId;

   private Integer stepIteration;

   private String instanceId;

   private Integer instanceIteration;

   private Long startTime;

   private Integer status;

   public Integer getStatus()
   {
     return status;
   }
   public void setStatus(Integer status)
   {
     this.status = status;
   }

   public StepInfo(String stepName, String stepId, Integer stepIteration, String instanceId, Integer instanceIteration, Long startTime)
   {
     super();
      this.stepName = stepName;
      this.stepId = stepId;
      this.stepIteration = stepIteration;
      this.instanceId = instanceId;
      this.instanceIteration = instanceIteration;
      this.startTime = startTime;
   }

   /**
    * Because result starts at 0, multiplying by this constant yields 0, so the hash comes out as
    * the plain sum of the five field hashes.
    */
   private static final int INITIAL_HASH = 1000003;
   @Override
   public boolean equals(Object o)
   {
      if (o == this)
         return true;
      if (o == null || o.getClass() != getClass())
         return false;

      // The compared object's fields are dereferenced directly, so they must all be non-null or a
      // NullPointerException is thrown.
      if (((StepInfo)o).stepName.equals(this.stepName) &&
          ((StepInfo)o).stepId.equals(this.stepId) &&
          ((StepInfo)o).stepIteration.equals(this.stepIteration) &&
          ((StepInfo)o).instanceId.equals(this.instanceId) &&
          ((StepInfo)o).instanceIteration.equals(this.instanceIteration) &&
          ((StepInfo)o).startTime.equals(this.startTime))
         return true;

      return false;
   }

   @Override
   public int hashCode()
   {
      int result = 0;

      // Leaving startTime out keeps hashCode consistent with equals, since objects that are equal
      // on all six fields also match on these five. Objects differing only in start time share a
      // bucket but stay unequal.
      result = INITIAL_HASH * result + stepName.hashCode() + stepId.hashCode() + stepIteration.hashCode() + instanceId.hashCode() + instanceIteration.hashCode(); // we don't hash on startTime as it is specialized and not necessary

      return result;
   }

}
