/*
 * Prints a storage summary table with one row per storage. Each row shows capacity, average
 * allocation and deallocation amounts with their counts, utilization, queue length and queue time.
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.Storage;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class StorageReporter implements Reporter {
  public boolean  report(PrintStream s, List tables) {
    // An empty list returns false. Otherwise the heading prints once, then the rows in list order,
    // then a blank line.
    if (tables.isEmpty())
      return false;
    s.println("STORAGE SUMMARY");
    s.println();
    s.println(
        "storage                 alloc alloc dealloc dealloc            in-que  in-queue");
    s.println(
        "name             size  amount count  amount   count    util    length      time");
    s.println(
        "-------------------------------------------------------------------------------");
    Iterator i = tables.iterator();
    while (i.hasNext()) {
      Storage st = (Storage)i.next();
      report(s, st);
    }
    s.println();
    return true;
  }

  private void    report(PrintStream s, Storage st) {
    String fmt = "%-12.12s %8d %7.1f %5d %7.1f %7d %7.3f %9.5f %10.5f";
    // Each average amount is a sum divided by its count, falling back to 0.0 when the count is
    // zero or negative. For example, 3 allocations totalling 12 show 4.0. The cast to double keeps
    // the division fractional, so 7 over 2 gives 3.5.
    Object[] args = {st.name(), new Integer(st.capacity()),
        new Double(st.allocCount() <= 0 ? 0.0 :
        (double)st.sumAllocs() / st.allocCount()),
        new Integer(st.allocCount()),
        new Double(st.deallocCount() <= 0 ? 0.0 :
        (double)st.sumDeallocs() / st.deallocCount()),
        new Integer(st.deallocCount()), new Double(st.utilization()),
        new Double(st.queueLength()), new Double(st.responseTime())};
    s.println(Format.format(fmt, args));
  }

  public boolean  dump_status(PrintStream s, List list) {
    return true;
  }
}
