/*
 * Resource group for events that wires in event-specific reporting, status and class statistics,
 * and takes ids from the caller's counter.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.classStats.EventClassStats;
import com.obvitor.csim.reports.EventReporter;
import com.obvitor.csim.status.EventStatus;

public class EventGroup extends ResourceGroup
{
	public EventGroup( Counter counter ) {
		super( new EventReporter(),
		       new EventStatus(),
		       new EventClassStats(),
		       counter );
	}
}
