/*
 * Prints an event summary table with one row per event whose reporting is enabled. Each row gives
 * queue visits, wait visits and set operations, with the average lengths and times for queueing
 * and waiting.
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.Event;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class EventReporter implements Reporter {
  /**
   * The list is read twice. The first pass counts the enabled events so that the heading appears
   * only when at least one row follows, and the second pass prints those rows. An empty list
   * returns false, but any nonempty list returns true, even when nothing was printed.
   */
  public boolean  report(PrintStream s, List args) {
    if (args.isEmpty())
      return false;
    int numReports = 0;
    Iterator i = args.iterator();
    while (i.hasNext()) {
      Event ev = (Event)i.next();
      if (ev.reportEnabled())
        numReports++;
    }
    if (numReports > 0) {
      s.println("EVENT SUMMARY");
      s.println();
      s.println(
          "event      number of   avg que  avg time number of  avg wait  avg time number of");
      s.println(
          "name       queue vst   length    queued  wait vsts   length   waiting   set ops ");
      s.println(
          "--------------------------------------------------------------------------------");
      Iterator i1 = args.iterator();
      while (i1.hasNext()) {
        Event ev = (Event)i1.next();
        if (ev.reportEnabled())
          report(s, ev);
      }
      s.println();
      return true;
    } else {
      return true;
    }
  }

  private void    report(PrintStream s, Event ev) {
    // The name field %-10s has no precision, so a name longer than ten characters pushes the later
    // columns to the right.
    String fmt = "%-10s %9d%10.5f%10.5f %9d%10.5f%10.5f %9d";
    Object[] args = {ev.name(), new Integer(ev.queue_visits()),
        new Double(ev.queue_len()), new Double(ev.queue_time()),
        new Integer(ev.wait_visits()), new Double(ev.wait_len()),
        new Double(ev.wait_time()), new Integer(ev.num_sets())};
    s.println(Format.format(fmt, args));
  }

  public boolean  dump_status(PrintStream s, List args) {
    return true;
  }
}
