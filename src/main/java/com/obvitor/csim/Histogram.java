package com.obvitor.csim;

import com.obvitor.text.Align;

import java.io.PrintStream;
import java.text.DecimalFormat;

/**
 * Holds histogram based on bucketed input frequencies.
 * Provide functionality to add data to the histogram,
 * clear the data, determine the bucket with the highest frequency,
 * and print the histogram.
 */
public class Histogram
{
/**
 * Construct histogram with buckets ranging from <i>minimum</i>,
 * in increments of <i>increment</i> up to <i>maximum</i>
 */
  public Histogram(double minimum, double maximum,double increment)
    {
	  initialize(minimum,maximum,increment);
  	}

/**
 * Construct histogram with buckets ranging from <i>minimum</i>,
 * in increments of <i>increment</i> up to <i>maximum</i>.
 */
  public Histogram(int minimum, int maximum,double increment)
    {
	  initialize(minimum,maximum,increment);
  	}

  /**
   * Bucket count is floor((maximum-minimum)/increment), so a partial last bucket is dropped; a
   * small tolerance keeps a quotient that rounding left just below a whole number. For
   * example, 0 to 10 by 2.5 gives 4 buckets, but 0 to 10 by 3 gives 3, and values from 9 up land
   * in overflow. A non-positive increment leaves only the underflow and overflow slots.
   */
  private void initialize(double minimum, double maximum,double increment) {
    h_minimum=minimum;
    h_increment=increment;
    if (h_increment>0)
    	h_numBuckets=(int) Math.floor((maximum-h_minimum)/increment+1.0e-9);
    else
    	h_numBuckets=0;
    // Slot 0 holds values below the minimum and slot numBuckets+1 holds values at or above high().
    // Regular buckets use 1..numBuckets.
    h_frequency=new double[h_numBuckets+2];
    reset();
  	}

/**
 * Reset histogram data.
 */
public void reset() 
  { for (int i=0;i<=h_numBuckets+1;i++) h_frequency[i]=0;
    h_total= 0.0;
  	}

/**
 * The lowest bucket.
 */
public double low()
  { return h_minimum;
  	}

/**
 * The highest bucket.
 */
  public double high()
    {
    	// This is the upper edge of the last regular bucket, which can be below the maximum passed
    	// to the constructor.
    	return h_minimum+h_numBuckets*h_increment;
  	}

/**
 * The number of buckets.
 */
  public int num()
    {
    	return h_numBuckets;
  	}

/**
 * Sum of the data added to the histogram.
 */
  public double total()
    { return h_total;
  	}

/**
 * The increment between buckets.
 */
  public double width()
    { return h_increment;
  	}

/**
 * The frequency for the specified bucket.
 */
  public int bucket(int i)
    {
    	// Valid indexes run from 0 to num()+1. The weighted frequency is truncated toward zero.
    	return (int) h_frequency[i];
  	}

/**
 * The (unrounded) frequency for the specified bucket.
 */
  public double xbucket(int i)
    {
    	return h_frequency[i];
  	}

/**
 * Update the histogram by adding <i>value</i> to the
 * corresponding bucket.
 */
public void update(double value,double weight) 
  { int i;
    // Regular bucket i covers [minimum+(i-1)*increment, minimum+i*increment), hence the +1. With
    // minimum 0 and increment 2.5, value 3 goes to bucket 2. With zero buckets every value is
    // under- or overflow, so the division is never reached.
    if (value < h_minimum)
    	i=0;
    else if (value>=h_minimum+h_numBuckets*h_increment)
    	i=h_numBuckets+1;
    else
    	i=(int) Math.floor((value-h_minimum)/h_increment+1);
    // The total sums weights, not calls, so proportions are weight shares.
    h_frequency[i]+=weight;
    h_total+= weight;
  	}

/**
 * Determine the bucket with the highest frequency.
 */
  public int fullest()
    { double h=0.0;
      int    j=0;
      // An empty histogram reports slot 0. Because the comparison is strict, ties go to the lowest
      // index.
      if (h_total==0.0)
        j=0;
      else
        for (int i=0;i<=h_numBuckets+1;i++)
          { if (h_frequency[i] > h)
              {h = h_frequency[i];j = i;}
          	}
        return j;
  	}

/**
 * Print the histogram!
 */
  public void report(PrintStream s) 
    { double h = 0.0;
      double c = 0.0;
      // h is the largest proportion; it scales every bar so the fullest bin gets m_maxBar stars.
      for (int i=0;i<=h_numBuckets+1;i++)
        { double v;
          if (h_total>0.0)
            v=h_frequency[i]/h_total;
          else
            v=0.0;
          if (v>h) h=v;
        	}
      // find actual hi/lo values to minimize output
      int lo=0;
      int hi=h_numBuckets+1;
      // When every slot is empty, lo passes hi and only the header is printed.
      for (;lo<=hi && h_frequency[lo]==0.0;lo++);
      for (;hi>=lo && h_frequency[hi]==0.0;hi--);      
      // A lone non-empty bin is printed with the following empty bin. The overflow slot has no
      // following bin.
      if (lo==hi && hi<=h_numBuckets) {hi++;} // print bin with zero
      s.println("                                                 cumulative");
      s.println("     lower limit       frequency    proportion   proportion"); 
      m_decimalFormat8     = new DecimalFormat("0.000000");
      m_decimalFormat11    = new DecimalFormat("####0.00000");
      c = 0.0;
      for (int i=lo;i<=hi;i++)
        { double v;
          if (h_total>0.0)
            v=h_frequency[i]/h_total;
          else
            v=0.0;
          c+=v;
          //format lower bound into lowerText
          String lowerText;
          if (i==0) {
        	  s.print("    <");
        	  lowerText=m_decimalFormat11.format(h_minimum);
          } else if (i==h_numBuckets+1) {
        	  s.print("   >=");
        	  lowerText=m_decimalFormat11.format(h_minimum+(h_numBuckets)*h_increment);
          } else {
        	  s.print("     ");
        	  // The printed lower limit of regular bin i is minimum+(i-1)*increment.
        	  lowerText=m_decimalFormat11.format(h_minimum+(i-1)*h_increment);
          }
          s.print(Align.right(lowerText,11)); s.print("     ");         
          String frequencyText=String.valueOf((long)(h_frequency[i]));
          s.print(Align.right(frequencyText,11));
          s.print("     ");
          String proportionText=m_decimalFormat8.format(v);
          s.print(Align.right(proportionText,8));
          s.print("     ");
          String cumulativeText=m_decimalFormat8.format(c);
          s.print(Align.right(cumulativeText,8));
          s.print("  ");
          int bar_sym;
          // Bars are rounded to the nearest star against the fullest bin. For example, v/h of 0.5
          // gives 10 stars. A non-zero bin that rounds to no stars prints "." so it differs from
          // an empty bin.
          if (h>0.0)
              bar_sym=(int) Math.floor(v/h*m_maxBar+0.499999);
          else
              bar_sym=0;  	
          if (bar_sym==0 && v>0.0)
        	  s.print(".");
          else
          {
        	  for (int j=1;j<=bar_sym;j++) s.print("*");
        	  for (int j=bar_sym+1;j<m_maxBar;j++) s.print(" ");
          	}
          s.println("");
        	}
      s.println("");
    }

    private final int m_maxBar = 20;
    private DecimalFormat m_decimalFormat8;
    private DecimalFormat m_decimalFormat11;


/**
 * Print a QTABLE-style histogram of <b>integers</b>.
 */
  public void qtable_report(PrintStream s) 
    {
	  double h = 0.0;
      double c = 0.0;
      for (int i=0;i<=h_numBuckets+1;i++)
        { double v;
          if (h_total>0.0)
            v=h_frequency[i]/h_total;
          else
            v=0.0;
          if (v>h) h=v;
        	}
      // find actual hi/lo values to minimize output
      int lo=0;
      int hi=h_numBuckets+1;
      for (;lo<=hi && h_frequency[lo]==0.0;lo++);
      for (;hi>=lo && h_frequency[hi]==0.0;hi--);      
      if (lo==hi && hi<=h_numBuckets) {hi++;} // print bin with zero
      s.println("                                            cumulative");
      s.println("     number      total time    proportion   proportion");
      m_decimalFormat11 = new DecimalFormat("####0.00000");
      m_decimalFormat8  = new DecimalFormat("0.000000");
      m_intFormat       = new DecimalFormat("0");
      c = 0.0;
      for (int i=lo;i<=hi;i++)
        { double v;
          if (h_total>0.0)
            v=h_frequency[i]/h_total;
          else
            v=0.0;
          c+=v;
          //format lower bound into lowerText
          String lowerText;
          if (i==0) {
        	  s.print("    <");
        	  lowerText=m_intFormat.format(h_minimum);
          } else if (i==h_numBuckets+1) {
        	  s.print("   >=");
        	  lowerText=m_intFormat.format(h_minimum+(h_numBuckets)*h_increment);
          } else {
        	  s.print("     ");
        	  lowerText=m_intFormat.format(h_minimum+(i-1)*h_increment);
          }
          s.print(Align.right(lowerText,5)); s.print("      ");         
          // Here the frequency column is printed with decimals, since weights are accumulated time
          // rather than counts.
          String frequencyText=m_decimalFormat11.format(h_frequency[i]);
          s.print(Align.right(frequencyText,11));
          s.print("      ");          
          String proportionText=m_decimalFormat8.format(v);
          s.print(Align.right(proportionText,8));
          s.print("     ");
          String cumulativeText=m_decimalFormat8.format(c);
          s.print(Align.right(cumulativeText,8));
          s.print("  ");
          int bar_sym;
          if (h>0.0)
              bar_sym=(int) Math.floor(v/h*m_maxBar+0.499999);
          else
              bar_sym=0;  	
          if (bar_sym==0 && v>0.0)
        	  s.print(".");
          else
          {
        	  for (int j=1;j<=bar_sym;j++) s.print("*");
        	  for (int j=bar_sym+1;j<m_maxBar;j++) s.print(" ");
          	}
          s.println("");
        	}
        s.println("");
}
    private DecimalFormat m_intFormat;


  private double h_minimum;
  private double h_increment;
  private int h_numBuckets;
  private double h_total;
  private double h_frequency[];
}
