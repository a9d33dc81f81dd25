package com.obvitor.csim;

/**
 * ServerStats is a summary of statistics kept for a server of a facility. A Server represents a
 * specific resource in a facility that can be used by a process for some elapsed time. The server
 * can keep separate statistics for each process class, which allows reporting on how much
 * resources are used by each type of process.
 * 
 */
public interface ServerStats
{
  /**
   * Returns the total completions associated with the included process class.
   */
  int completions();

  /**
   * Returns the time elapsed since the statistics were reset.
   */
  double elapsedTime();

  /**
   * Returns the service time per completion for the facility or the associated process class.
   */
  double serviceTime();

  /**
   * Returns the throughput for the facility or the associated process class.
   */
  double throughput();

  /**
   * Returns the utilization for the facility or the associated process class.
   */
  double utilization();

}
