/*
 * Prints each meter in a list as a heading with its identity and name, a line with its count and
 * rate, and then the body of its ip_table through TableReporter.reportBody.
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.Meter;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class MeterReporter implements Reporter {
  public boolean  report(PrintStream s, List args) {
    if (args.isEmpty())
      return false;
    Iterator i = args.iterator();
    while (i.hasNext()) {
      Meter m = (Meter)i.next();
      report(s, m);
    }
    return true;
  }

  public boolean  dump_status(PrintStream s, List args) {
    return true;
  }

  public void     report(PrintStream s, Meter m) {
    s.println("METER " + m.identity() + ": " + m.name());
    // The pattern ends in a newline and println adds another, so a blank line separates the count
    // line from the table body. The count prints with no decimals.
    String fmt = "     count    %14.0f               rate               %14.6f\n";
    Object[] args = {new Double(m.count()), new Double(m.rate())};
    s.println(Format.format(fmt, args));
    TableReporter.reportBody(s, m.ip_table());
  }
}
