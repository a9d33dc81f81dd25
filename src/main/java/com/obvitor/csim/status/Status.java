package com.obvitor.csim.status;

import java.io.PrintStream;
import java.util.List;

public abstract interface Status
{
    /**
     * Prints one report section; returns false without printing when objects is empty.
     */
    public abstract boolean status( PrintStream s, List objects );
}
