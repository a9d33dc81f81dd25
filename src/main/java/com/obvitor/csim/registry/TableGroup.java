/*
 * Table group that, at start, keeps permanent tables and removes the rest through the iterator, so
 * the list can shrink safely during the walk.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.Table;
import com.obvitor.csim.reports.TableReporter;

import java.util.Iterator;

public class TableGroup extends StatKeeperGroup
{

	public TableGroup() {
		super( new TableReporter() );
	}

	public void start()
	{
		Iterator it = m_objects.iterator();

		while( it.hasNext() ) {
			Table t = (Table) it.next();

			if( !t.isPermanent() )
				it.remove();
		}
	}
}
