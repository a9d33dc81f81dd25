/*
 * Prints observation-table statistics. For each table it writes a heading when IsBasicTable() is
 * false, four lines pairing minimum, maximum, range and count with mean, variance, standard
 * deviation and coefficient of variation, and then the table's own histogram and confidence
 * interval reports. reportBody is static so BoxReporter and MeterReporter can reuse it without a
 * heading.
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.BasicTable;
import com.obvitor.csim.Table;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class TableReporter implements Reporter {
  public boolean  report(PrintStream s, List tables) {
    if (tables.isEmpty())
      return false;
    Iterator i = tables.iterator();
    while (i.hasNext()) {
      Table t = (Table)i.next();
      report(s, t);
    }
    return true;
  }

  public void     report(PrintStream s, Table t) {
    if (!t.IsBasicTable())
      reportHeader(s, t);
    reportBody(s, t);
  }

  private void    reportHeader(PrintStream s, Table t) {
    s.println("Table " + t.identity() + ": " + t.name());
    s.println();
  }

  public static void reportBody(PrintStream s, BasicTable t) {
    // Each pattern ends in a newline, so every printf writes a complete line. The println after
    // the four lines separates the summary from the histogram.
    String fmt0 = "      minimum   %14.6f           mean               %14.6f\n";
    Object[] args0 = {new Double(t.min()), new Double(t.mean())};
    Format.printf(s, fmt0, args0);

    String fmt1 = "      maximum   %14.6f           variance           %14.6f\n";
    Object[] args1 = {new Double(t.max()), new Double(t.var())};
    Format.printf(s, fmt1, args1);

    String fmt2 = "      range     %14.6f           standard deviation %14.6f\n";
    Object[] args2 = {new Double(t.range()), new Double(t.stddev())};
    Format.printf(s, fmt2, args2);

    String fmt3 = "      observations %11.0f           coefficient of var %14.6f\n";
    // The count is wrapped in a Double so the %11.0f pattern prints it without decimals.
    Object[] args3 = {new Double(t.count()), new Double(t.cv())};
    Format.printf(s, fmt3, args3);

    s.println();

    // The histogram and the confidence interval print themselves, unlike QTableReporter, which
    // draws its own histogram. Each is followed by a blank line only when it is present.
    if (t.histogram() != null) {
      t.histogram().report(s);
      s.println();
    }

    if (t.getConfidenceInterval() != null) {
      t.getConfidenceInterval().report(s);
      s.println();
    }
  }

  public boolean  dump_status(PrintStream s, List list) {
    return true;
  }
}
