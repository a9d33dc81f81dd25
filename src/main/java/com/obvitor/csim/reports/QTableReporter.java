/*
 * Prints queue-table statistics. For each table it writes an optional heading, four summary lines
 * (minimum, maximum, mean, variance, entry and exit counts and related figures), and, when
 * present, a text histogram and a confidence interval. reportBody is static so BoxReporter can
 * print a table body without a heading. reportHistogram draws one line per bucket, with a star bar
 * scaled to the fullest bucket.
 */
package com.obvitor.csim.reports;

import com.obvitor.csim.BasicQTable;
import com.obvitor.csim.QTable;
import com.obvitor.text.Format;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public class QTableReporter implements Reporter {
  /**
   * Number of stars in the bar of the fullest bucket; bars for the other buckets scale in
   * proportion.
   */
  private static final int  s_maxBar = 20;

  public boolean  report(PrintStream s, List tables) {
    if (tables.isEmpty())
      return false;
    Iterator i = tables.iterator();
    while (i.hasNext()) {
      QTable qt = (QTable)i.next();
      report(s, qt);
    }
    return true;
  }

  public void     report(PrintStream s, QTable qt) {
    // When IsBasicQTable() is true, the heading is skipped and only the body prints.
    if (!qt.IsBasicQTable())
      reportHeader(s, qt);
    reportBody(s, qt);
  }

  private void    reportHeader(PrintStream s, QTable qt) {
    s.println("QTABLE " + qt.identity() + ":  " + qt.name());
    s.println();
  }

  public static void reportBody(PrintStream s, BasicQTable qt) {
    // If no time has elapsed, only a note prints. The statistics, histogram and confidence
    // interval are all skipped.
    if (qt.elapsedTime() == 0.0) {
      s.println("      > no time has passed since creation or reset");
      s.println();
      return;
    } else {
      // The initial column always shows 0 rather than a value read from the table.
      String fmt0 = "      initial%8.0f      minimum%8.0f      mean              %14.6f\n";
      Object[] args0 = {new Double(0.0), new Double(qt.min()),
          new Double(qt.mean())};
      Format.printf(s, fmt0, args0);
      String fmt1 = "      final  %8.0f      maximum%8.0f      variance          %14.6f\n";
      Object[] args1 = {new Double(qt.current()), new Double(qt.max()),
          new Double(qt.var())};
      Format.printf(s, fmt1, args1);
      String fmt2 = "      entries%8.0f      range  %8.0f      standard deviation%14.6f\n";
      Object[] args2 = {new Double(qt.entries()), new Double(qt.range()),
          new Double(qt.stddev())};
      Format.printf(s, fmt2, args2);
      String fmt3 = "      exits  %8.0f                           coeff of variation%14.6f\n";
      Object[] args3 = {new Double(qt.exits()), new Double(qt.cv())};
      Format.printf(s, fmt3, args3);
      if (qt.histogram() != null)
        reportHistogram(s, qt);
      if (qt.getConfidenceInterval() != null)
        qt.getConfidenceInterval().report(s);
      return;
    }
  }

  private static void reportHistogram(PrintStream s, BasicQTable qt) {
    double maxProportion;
    // Scans buckets 0 through hist_num()+1. Bucket 0 is labelled as below hist_low and the last
    // bucket as at or above hist_high. If the total is zero, maxProportion stays 0 and every bar
    // is empty.
    if (qt.hist_total() > 0.0) {
      double fullest = 0.0D;
      long i = 0L;
      while (
          i <= qt.hist_num() + 1L) {
        double val = qt.hist_bucket((int) i);
        if (val > fullest)
          fullest = val;
        i++;
      }
      maxProportion = fullest / qt.hist_total();
    } else
      {
      maxProportion = 0.0;
    }
    // Leading and trailing empty buckets are trimmed. If every bucket is empty, startBucket ends
    // one past stopBucket and no rows print.
    int startBucket = 0;
    int stopBucket = (int) qt.hist_num() + 1 ;
    for (; startBucket <= stopBucket && qt.hist_bucket(startBucket) == 0.0D;
        startBucket++)
      ;
    while (stopBucket >= startBucket && qt.hist_bucket(stopBucket) == 0.0D)
      stopBucket--;
    // A single occupied bucket also shows the next bucket up, so only bucket 3 occupied prints
    // rows 3 and 4. This is skipped when that bucket is already the last one, hist_num()+1.
    if (startBucket == stopBucket && stopBucket <= qt.hist_num())
      stopBucket++;
    s.println("                                                  cumulative");
    s.println("           lower limit     frequency   proportion proportion");
    double cumulative = 0.0D;
    for (int i = startBucket; i <= stopBucket; i++) {
      double proportion;
      if (qt.hist_total() > 0.0)
        proportion = qt.hist_bucket(i) / qt.hist_total();
      else
        {
        proportion = 0.0;
      }
      double frequency = qt.hist_bucket(i);
      cumulative += proportion;
      double key;
      String prefix;
      // Each row's lower limit works as follows. Bucket 0 prints "<" with hist_low, the last
      // bucket prints ">=" with hist_high, and a regular bucket i starts at hist_low +
      // (i-1)*width. For example, low 0, width 5 and i = 3 give 10.
      if (i == 0) {
        prefix = "<";
        key = qt.hist_low();
      } else if (i == qt.hist_num() + 1L) {
        prefix = ">=";
        key = qt.hist_high();
      } else {
        prefix = "";
        key = qt.hist_low() + (i - 1) * qt.hist_width();
      }
      Format.printf(s, "%5s      %11.5f      %8.1f     %8.6f  %8.6f ", new Object[] {
                    prefix,
                    new Double(key),
                    new Double(frequency),
                    new Double(proportion),
                    new Double(cumulative)});
      int barLength;
      // Adding 0.499999 before floor rounds to the nearest star, with an exact half rounding down.
      // For example, proportion 0.3 against a maximum of 0.4 gives 0.75*20 = 15 stars. A nonzero
      // bucket too small for one star prints a dot instead.
      if (maxProportion > 0.0)
        barLength = (int) Math.floor(proportion / maxProportion * s_maxBar + 0.499999D);
      else
        {
        barLength = 0;
      }
      if (barLength == 0 && proportion > 0.0)
        s.print(".");
      else
        for (int j = 0; j < barLength; j++)
          s.print("*");

      s.println();
    }

    s.println();
  }

  public boolean  dump_status(PrintStream s, List list) {
    return true;
  }
}
