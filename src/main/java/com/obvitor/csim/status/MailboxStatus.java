/*
 * Prints a status section for global mailboxes. Each row shows name.id, the number of messages,
 * and the number of waiting processes, followed by those processes' names. An empty list prints
 * nothing and returns false.
 */
package com.obvitor.csim.status;

import com.obvitor.csim.Mailbox;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class MailboxStatus implements Status
{
    public boolean status( PrintStream s, List objects )
    {
        if( objects.isEmpty() )
            return false;
        s.println( "STATUS OF GLOBAL MAILBOXES" );
        s.println( );
        s.println( "                message    process" );
        s.println( "name.id          count      count      processes" );
        s.println( "--------------------------------------------------------------------------------" );
        Iterator it = objects.iterator();
        while( it.hasNext() )
        {
            Mailbox mb = (Mailbox) it.next();
            status( s, mb );
        }
        s.println();
        return true;
    }

    public void status( PrintStream s, Mailbox mb )
    {
        // The process count is the queue's own size, so it always matches the number of names
        // listed after it.
        Format.printf( s, "%-13.13s    %4d       %4d      ", new Object[]{
            mb.name() + "." + mb.identity(),
            new Integer( mb.num_messages() ), new Integer( mb.getQueue().size() )
        } );
        // With no waiting processes a bare newline ends the row. Otherwise QueueStatus lists them
        // and ends the line itself.
        if( !mb.getQueue().isEmpty() )
            QueueStatus.status( s, mb.getQueue() );
        else
            s.println();
    }
    
    public void collectClassStats( PrintStream s, List objects )
    {
    }
}

/* end class MailboxStatus */
