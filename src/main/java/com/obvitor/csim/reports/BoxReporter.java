/*
 * Prints a statistics block for each Box in a list. Each block has a heading with the box's
 * identity and name, then the elapsed-time table body from TableReporter and the population
 * queue-table body from QTableReporter. Neither table gets its own heading.
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.Box;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class BoxReporter implements Reporter {
  /**
   * An empty list writes nothing and returns false. Every element must be a Box, or the cast
   * throws ClassCastException.
   */
  public boolean  report(PrintStream s, List args) {
    if (args.isEmpty())
      return false;
    Iterator i = args.iterator();
    while (i.hasNext()) {
      Box b = (Box)i.next();
      report(s, b);
    }
    return true;
  }

  public boolean  dump_status(PrintStream s, List args) {
    return true;
  }

  public void     report(PrintStream s, Box b) {
    s.println("BOX " + b.identity() + " " + b.name());
    s.println();

    s.println("statistics on elapsed time");
    s.println();
    TableReporter.reportBody(s, b.time_table());
    s.println();

    s.println("statistics on population");
    s.println();
    QTableReporter.reportBody(s, b.number_qtable());
    s.println();
  }
}
