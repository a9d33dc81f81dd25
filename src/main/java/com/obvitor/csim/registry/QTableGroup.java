package com.obvitor.csim.registry;

import com.obvitor.csim.QTable;
import com.obvitor.csim.reports.QTableReporter;

import java.util.Iterator;

public class QTableGroup extends StatKeeperGroup
{
	/**
	 * Queue tables are reported only; the inherited status and class-stats calls do nothing.
	 */
	public QTableGroup() {
		super( new QTableReporter() );
	}

	/**
	 * Keeps permanent queue tables across a restart and drops the rest, as TableGroup does.
	 */
	public void start()
	{
		Iterator it = m_objects.iterator();

		while( it.hasNext() ) {
			QTable t = (QTable) it.next();

			if( !t.isPermanent() )
				it.remove();
		}
	}
}
