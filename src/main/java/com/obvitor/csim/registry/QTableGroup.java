package com.obvitor.csim.registry;

import com.obvitor.csim.reports.QTableReporter;

public class QTableGroup extends StatKeeperGroup
{
	/**
	 * Queue tables are reported only; the inherited status and class-stats calls do nothing.
	 */
	public QTableGroup() {
		super( new QTableReporter() );
	}
}
