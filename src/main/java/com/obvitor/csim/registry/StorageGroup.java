/*
 * Resource group for storages that wires in storage-specific reporting, status and class
 * statistics, and takes ids from the caller's counter.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.classStats.StorageClassStats;
import com.obvitor.csim.reports.StorageReporter;
import com.obvitor.csim.status.StorageStatus;

public class StorageGroup extends ResourceGroup
{
	public StorageGroup( Counter counter ) {
		super( new StorageReporter(),
		       new StorageStatus(),
		       new StorageClassStats(),
		       counter );
	}
}
