/*
 * Contract through which the registry drives each named group across a run's lifecycle and its
 * printed output.
 */
package com.obvitor.csim.registry;

import java.io.PrintStream;

public interface Group
{
	public int add( Object o );

	public void classStats();

	public void report( PrintStream printstream );

	public void reset();

	public void start();

	public void status( PrintStream printstream );

	public void stop();
}
