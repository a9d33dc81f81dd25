package com.obvitor.csim;

/**
 * StatKeeper is a simulation entity that keeps and reports on statistics about the activities that
 * happen in an overall simulation run.
 */
public interface StatKeeper extends Reportable
{
  /**
   * Returns the unique identifier assigned to the statkeeper. 
   */
  int identity();
  
}
