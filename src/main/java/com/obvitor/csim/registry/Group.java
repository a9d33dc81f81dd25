package com.obvitor.csim.registry;

import java.io.PrintStream;

public interface Group
{
	/**
	 * Stores the object and returns the id the group assigns to it.
	 */
	public abstract int add( Object o );

	public abstract void classStats();

	public abstract void report( PrintStream printstream );

	public abstract void reset();

	public abstract void start();

	public abstract void status( PrintStream printstream );

	public abstract void stop();
}
