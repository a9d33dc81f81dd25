/*
 * Walks a list of mailboxes and has each collect its own statistics. An empty list does nothing,
 * and any element that is not a Mailbox fails the cast.
 */
package com.obvitor.csim.classStats;

import com.obvitor.csim.Mailbox;

import java.util.Iterator;
import java.util.List;

public class MailboxClassStats implements ClassStats
{
	public void classStats( List objects )
	{
		if( !objects.isEmpty() ) {
			Iterator it = objects.iterator();
			while( it.hasNext() ) {
				Mailbox m = (Mailbox) it.next();
				collectClassStats( m );
			}
		}
	}

	public void collectClassStats( Mailbox m ) {
		m.collect();
	}
}
