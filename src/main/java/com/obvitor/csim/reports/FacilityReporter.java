/*
 * Prints a facility summary with a main row per facility. It adds one row per server when a
 * facility has two or more servers, and one row per process class. Figures come from FacilityStats
 * and ServerStats snapshots that each facility returns, and class rows are sorted by class
 * identity through a TreeSet. A separate status dump leaves each facility's lines to the
 * facility's own dumpStatus.
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.Facility;
import com.obvitor.csim.FacilityStats;
import com.obvitor.csim.ProcessClass;
import com.obvitor.csim.ServerStats;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FacilityReporter implements Reporter {

  public boolean  report(PrintStream out, List args) {
    // An empty list returns false. Otherwise the heading prints once, then the rows for each
    // facility in list order, then a blank line.
    if (args.isEmpty())
      return false;
    out.println("FACILITY SUMMARY");
    out.println();
    out.println(
        "facility     service    service          through-    queue     response   compl");
    out.println(
        "name           disc      time    util.     put       length       time    count");
    out.println(
        "--------------------------------------------------------------------------------");
    Iterator i = args.iterator();
    while (i.hasNext()) {
      Facility fac = (Facility)i.next();
      report(out, fac);
    }
    out.println();
    return true;
  }

  private void    report(PrintStream out, Facility fac) {
    FacilityStats stats = fac.stats();
    // Name and discipline are clipped to 12 and 7 characters. Utilization shows three decimals and
    // the other measures show five.
    String fmt = "%-12.12s %-7.7s %10.5f %6.3f %10.5f %10.5f %10.5f %8d";
    Object[] args = {fac.name (), fac.type (),
        new Double(stats.serviceTime()), new Double(stats.utilization()),
        new Double(stats.throughput()), new Double(stats.queueLength()),
        new Double(stats.responseTime()), new Integer(stats.completions())};
    out.println(Format.format(fmt, args));
    // Server rows, numbered from 0, appear only when there are at least two servers. They leave
    // the queue length and response time columns blank.
    if (fac.numServers() > 1)
      for (int i = 0; i < fac.numServers(); i++) {
        ServerStats sStats = fac.serverStats(i);
        String sFmt = "   > server %2d       %10.5f %6.3f %10.5f                       %8d";
        Object[] sArgs = {new Integer(i), new Double(sStats.serviceTime()),
            new Double(sStats.utilization()),
            new Double(sStats.throughput()),
            new Integer(sStats.completions())};
        out.println(Format.format(sFmt, sArgs));
      }
    // Orders classes by ascending identity, using integer subtraction. Two classes with equal
    // identity compare as duplicates, so the TreeSet keeps only the first one added.
    Comparator c = new Comparator() {
      public int compare(Object o1, Object o2) {
        ProcessClass c1 = (ProcessClass)o1;
        ProcessClass c2 = (ProcessClass)o2;
        return c1.identity() - c2.identity();
      }
    };
    Set classes = new TreeSet(c);
    // Processes without a class are kept under a null key, which gets no row.
    Set keys = new HashSet(fac.processClasses());
    // Removing null before addAll keeps the comparator from being called with null, which would
    // throw NullPointerException. Because the removal works on a HashSet copy, the facility's own
    // collection is left unchanged.
    keys.remove(null);
    classes.addAll(keys);
    Iterator i1 = classes.iterator();
    while (i1.hasNext()) {
      ProcessClass cl = (ProcessClass)i1.next();
      // Per-class figures come from fac.stats(cl), and the row's name is read back through that
      // stats object's processClass().
      FacilityStats fStats = fac.stats(cl);
      String cFmt = "   > class %-10.10s%10.5f %6.3f %10.5f %10.5f %10.5f %8d";
      Object[] cArgs = {fStats.processClass().name(),
          new Double(fStats.serviceTime())
          , new Double(fStats.utilization()),
          new Double(fStats.throughput()),
          new Double(fStats.queueLength()),
          new Double(fStats.responseTime()),
          new Integer(fStats.completions())};
      out.println(Format.format(cFmt, cArgs));
    }
  }

  public boolean  dump_status(PrintStream out, List args) {
    // An empty list returns false. Otherwise the status heading prints once, then each facility
    // writes its own status lines through dumpStatus, in list order.
    if (args.isEmpty())
      return false;
    out.println("STATUS OF FACILITIES");
    out.println();
    out.println(
        "                busy     queue");
    out.println(
        "name.id        servers   length        processes");
    out.println(
        "--------------------------------------------------------------------------");
    Iterator it = args.iterator();
    while (it.hasNext()) {
      Facility fac = (Facility)it.next();
      fac.dumpStatus(out);
    }
    out.println();
    return true;
  }
}
