/*
 * Prints a status section for storages. Each row shows name.id, the available units out of
 * capacity, and the queue length, followed by the waiting processes. An empty list prints nothing
 * and returns false.
 */
package com.obvitor.csim.status;

import com.obvitor.csim.Storage;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

/* begin class StorageStatus */
public class StorageStatus implements Status
{
    public boolean status( PrintStream s, List objects )
    {
        if( objects.isEmpty() )
            return false;
        s.println( "STATUS OF STORAGES" );
        s.println();
        s.println( "                            queue" );
        s.println( "name.id        available    length     processes" );
        s.println( "--------------------------------------------------------------------------------" );
        Iterator it = objects.iterator();
        while( it.hasNext() )
        {
            Storage st = (Storage) it.next();
            status( s, st );
        }
        s.println();
        return true;
    }

    public void status( PrintStream s, Storage st )
    {
        Format.printf( s, "%-13.13s %3d of %3d     %4d     ", new Object[]{
            st.name() + "." + st.identity(),
            new Integer( st.available() ), new Integer( st.capacity() ),
            new Integer( st.getQueue().size() )
        } );
        // This is called even for an empty queue. QueueStatus then prints only the newline that
        // ends the row.
        QueueStatus.status( s, st.getQueue() );
    }
    
    public void collectClassStats( PrintStream s, List objects )
    {
    }
}

/* end class StorageStatus */
