package com.obvitor.csim;

/**
 * Interface defining requirements for objects which can provide basic facility
 * statistics reporting.
 */
public interface FacilityStats
{
/**
 * Provide the mean number of server processes busy.
 */
	public double utilization();

/**
 *  Provide the mean number of processes in the facility queue(s).
 */
	public double queueLength();

/**
 *  Provide the mean time spent queued for a facility.
 */
	public double waitingTime();

/**
 *  Provide the mean time spent in the server for a facility.
 */
	public double serviceTime();

/**
 *  Provide the mean time spent for a facility.
 */
	public double responseTime();

/**
 *  Provide the average rate, in completions per unit time, of jobs exiting
 *  a facility.
 */
	public double throughput();

/**
 *  Provide the time elapsed since statistics were last reset for the facility.
 */
	public double elapsedTime();

/**
 *  Provide the total completed requests.
 */
	public int    completions();

/**
 * Provide the ProcessClass associated with these statistics. If no
 * ProcessClass is associated with the facility statistics, return <code>null</code>.
 */
	public ProcessClass processClass();
}
