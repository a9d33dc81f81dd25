/*
 * Prints one summary table for a list of buffers, with one row per buffer under a shared heading.
 * Each row shows the buffer's size, then the get-side and put-side amount, queue length, response
 * time and count.
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.Buffer;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class BufferReporter implements Reporter {
  public boolean  report(PrintStream s, List args) {
    // An empty list prints no heading and returns false. Otherwise the heading prints once before
    // any row, and a blank line closes the table.
    if (args.isEmpty())
      return false;
    s.println("BUFFER SUMMARY");
    s.println();
    s.println("buffer                 get      get      get   get   put      put      put   put");
    s.println(
        "name            size   amt     qlen     resp count   amt     qlen     resp count");
    s.println(
        "--------------------------------------------------------------------------------");
    Iterator i = args.iterator();
    while (i.hasNext()) {
      Buffer b = (Buffer)i.next();
      report(s, b);
    }
    s.println();
    return true;
  }

  private void    report(PrintStream s, Buffer b) {
    // The %-12.12s field cuts names longer than 12 characters so the columns stay aligned. Amounts
    // show one decimal, and queue lengths and response times show five.
    String fmt = "%-12.12s%8d %5.1f %8.5f %8.5f %5d %5.1f %8.5f %8.5f %5d";
    Object[] args = {b.name(), new Integer(b.size()), new Double(b.get_amount()),
        new Double(b.get_queueLength()), new Double(b.get_responseTime()),
        new Integer(b.get_count()), new Double(b.put_amount()), new Double(b
        .put_queueLength()), new Double(b.put_responseTime()), new Integer(b
        .put_count())};
    s.println(Format.format(fmt, args));
  }

  public boolean  dump_status(PrintStream out, List args) {
    return true;
  }
}
