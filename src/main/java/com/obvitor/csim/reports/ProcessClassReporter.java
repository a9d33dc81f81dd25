/*
 * Prints a process class summary with one row per class. Each row gives average lifetime, hold
 * count and hold time per process, plus wait time taken as average lifetime minus average hold
 * time.
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.ProcessClass;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class ProcessClassReporter implements Reporter {
  public boolean  report(PrintStream s, List args) {
    // A list with fewer than two classes prints nothing and returns false, so a run with a single
    // class gets no summary.
    if (args.isEmpty() || args.size() < 2)
      return false;
    reportHeader(s);
    Iterator i = args.iterator();
    while (i.hasNext()) {
      ProcessClass pc = (ProcessClass)i.next();
      report(s, pc);
    }
    s.println();
    return true;
  }

  public boolean  dump_status(PrintStream s, List args) {
    return true;
  }

  public void     report(PrintStream s, ProcessClass pc) {
    // Each average divides by the class's process count and falls back to 0.0 when that count is
    // zero. For example, 10 processes with lifetime 50.0 and hold time 30.0 give averages of 5.0
    // and 3.0, so the wait time is 2.0. holdCount is cast to double, so 7 holds over 2 processes
    // gives 3.5.
    int number = pc.count();
    double avgLifeTime = number > 0 ? pc.lifetime() / number : 0.0;
    double avgHoldCount = number > 0 ? (double)pc.holdCount() / number : 0.0;
    double avgHoldTime = number > 0 ? pc.holdTime() / number : 0.0;
    double avgWaitTime = avgLifeTime - avgHoldTime;

    String fmt = "%3d  %-15s  %5d %12.5f %12.5f %12.5f %12.5f";
    Object[] args = {new Integer(pc.identity()), pc.name(), new Integer(
        number), new Double(avgLifeTime), new Double(avgHoldCount),
        new Double(avgHoldTime), new Double(avgWaitTime)};
    s.println(Format.format(fmt, args));
  }

  private static void reportHeader(PrintStream s) {
    s.println("PROCESS CLASS SUMMARY");
    s.println("");
    s.println(
        " id  name            number     lifetime   hold count    hold time    wait time ");
    s.println(
        "--------------------------------------------------------------------------------");
  }
}
