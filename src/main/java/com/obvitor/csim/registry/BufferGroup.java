/*
 * Resource group for buffers that wires in buffer-specific reporting, status and class statistics,
 * and takes its ids from the caller's counter.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.classStats.BufferClassStats;
import com.obvitor.csim.reports.BufferReporter;
import com.obvitor.csim.status.BufferStatus;

public class BufferGroup extends ResourceGroup
{
	public BufferGroup( Counter counter ) {
		super( new BufferReporter(),
		       new BufferStatus(),
		       new BufferClassStats(),
		       counter );

	}
}
