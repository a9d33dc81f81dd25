/*
 * Contract for a section printer: status writes the given objects to the stream and returns
 * whether it printed anything.
 */
package com.obvitor.csim.status;

import java.io.PrintStream;
import java.util.List;

public interface Status
{
    public boolean status( PrintStream s, List objects );
}
