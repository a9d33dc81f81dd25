package com.obvitor.csim.registry;

import com.obvitor.csim.classStats.FacilityClassStats;
import com.obvitor.csim.reports.FacilityReporter;
import com.obvitor.csim.status.FacilityStatus;

/**
  A group for facilities. Used to define policies to deal with reporting, status, and all that.
  */
public class FacilityGroup extends ResourceGroup
{
	/**
	 * Registry.collectClassStats asks only the group registered as "facility" to run class stats.
	 */
	public FacilityGroup( Counter counter ) {
		super( new FacilityReporter(),
		       new FacilityStatus(),
		       new FacilityClassStats(),
		       counter );
	}
}
