/*
 * Process-class group that, unlike its parent, also rewinds its id counter to zero when a run
 * starts.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.reports.ProcessClassReporter;

public class ProcessClassGroup extends StatKeeperGroup
{
	public ProcessClassGroup() {
		super( new ProcessClassReporter() );
	}

	public void start() {
		m_objects.clear();
		m_counter.reset();
	}
}
