/*
 * Prints a mailbox summary table with one row per mailbox whose reporting is enabled. Each row
 * pairs the process side (visit count, queue length, response time) with the message side (count,
 * queue length, response time).
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.Mailbox;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class MailboxReporter implements Reporter {
  public boolean  report(PrintStream s, List args) {
    // The enabled mailboxes are counted first, so the heading never appears without rows. An empty
    // list returns false and any nonempty list returns true. No blank line follows the rows.
    if (args.isEmpty())
      return false;
    int numReports = 0;
    Iterator i = args.iterator();
    while (i.hasNext()) {
      Mailbox m = (Mailbox)i.next();
      if (m.reportEnabled())
        numReports++;
    }
    if (numReports > 0) {
      s.println("MAILBOX SUMMARY");
      s.println();
      s.println(
          "mailbox    number of     process    process  number of     message    message");
      s.println(
          "name      proc visits    qlength    rspTime  messages      qlength    rspTime");
      s.println(
          "-----------------------------------------------------------------------------");
      Iterator i1 = args.iterator();
      while (i1.hasNext()) {
        Mailbox m = (Mailbox)i1.next();
        if (m.reportEnabled())
          report(s, m);
      }
      return true;
    } else {
      return true;
    }
  }

  private void    report(PrintStream s, Mailbox m) {
    // The two counts print as integers and the four averages with five decimals. Names longer than
    // ten characters are not cut and shift the columns.
    String fmt = "%-10s %10d %10.5f %10.5f   %8d  %10.5f %10.5f";
    Object[] args = {m.name(), new Integer(m.proc_count()),
        new Double(m.proc_length()), new Double(m.proc_time()),
        new Integer(m.msg_count()), new Double(m.msg_length()),
        new Double(m.msg_time())};
    s.println(Format.format(fmt, args));
  }

  public boolean  dump_status(PrintStream s, List list) {
    return true;
  }
}
