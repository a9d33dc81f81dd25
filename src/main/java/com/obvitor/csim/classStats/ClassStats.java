/*
 * Contract for a pass that collects statistics over a list of simulation objects.
 */
package com.obvitor.csim.classStats;

import java.util.List;

public interface ClassStats
{
	public void classStats( List objects );
}
