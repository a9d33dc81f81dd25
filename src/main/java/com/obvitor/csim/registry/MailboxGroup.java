/*
 * Resource group for mailboxes that wires in mailbox-specific reporting, status and class
 * statistics, and takes ids from the caller's counter.
 */
package com.obvitor.csim.registry;

import com.obvitor.csim.classStats.MailboxClassStats;
import com.obvitor.csim.reports.MailboxReporter;
import com.obvitor.csim.status.MailboxStatus;

public class MailboxGroup extends ResourceGroup
{
	public MailboxGroup( Counter counter ) {
		super( new MailboxReporter(),
		       new MailboxStatus(),
		       new MailboxClassStats(),
		       counter );
	}
}
