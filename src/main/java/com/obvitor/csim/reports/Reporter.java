/*
 * Defines report, which writes a list of simulation objects to a stream and returns a boolean; the
 * implementations here return false for an empty list.
 */
package com.obvitor.csim.reports;

import java.io.PrintStream;
import java.util.List;

public interface Reporter {
  public boolean  report(PrintStream ps, List list);
}
