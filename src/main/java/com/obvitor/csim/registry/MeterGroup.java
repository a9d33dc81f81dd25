/*
 * Statistics-keeper group whose report output goes through a meter reporter.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.reports.MeterReporter;

public class MeterGroup extends StatKeeperGroup
{
	public MeterGroup() {
		super( new MeterReporter() );
	}
}
