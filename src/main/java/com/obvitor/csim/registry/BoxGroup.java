/*
 * Statistics-keeper group whose report output goes through a box reporter.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.reports.BoxReporter;

public class BoxGroup extends StatKeeperGroup
{
	public BoxGroup() {
		super( new BoxReporter() );
	}
}
