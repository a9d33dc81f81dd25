package com.obvitor.csim;

/** <p>
 * The Meter class facilitates counting of events,
 * enabling to detect the rate of occurrence.<p>
 */
public
class Meter extends AbstractStatKeeper
{
/**
 * Construct a meter with specified name and initialize statistics.
 * @param s the name of the meter.
 */
public Meter(String s) 
  {
	this(s, Model.currentModel());
  	}

/**
 * Construct a meter with specified name and model and initialize statistics.
 * @param s the name of the meter.
 * @param m the model to be used with this meter.
 */
public Meter(String s, Model m) 
  {
	super("meter", s, m);
    // The start time is set only here. reset() moves only m_resetTime.
    m_startTime  =  m.clock();
    m_last_passage = m_startTime;
    reset();
	}

/**
 * Reset meter statistics.
 */
public void reset() 
  {
    m_count                =  0;
    m_resetTime            =  model().clock();
    m_inter_pass_time.reset();
	}

public void note_passage()
  {
    m_count++;
    // m_last_passage starts at the meter's start and is not touched by reset(). The first interval
    // spans from the start, and the first interval after a reset reaches back to the previous
    // passage.
    m_inter_pass_time.record(model().clock() - m_last_passage);
    m_last_passage = model().clock();
  	}

public int  count() 
  {
	return (int)m_count;
  	}

/**
 * Return the rate of occurrence.
 * @return -  the rate of occurrence.
 */
public double  rate() 
  {
    double ftime;
    // The rate is counted from the last reset, not from construction. Zero elapsed time gives 0.
    ftime =  model().clock() -  m_resetTime;
    return ftime > 0.0 ? (count() / ftime) : 0.0;
  	}

public BasicTable ip_table() 
  {
	return  m_inter_pass_time;
  	}

/**
 * Add a histogram to the meter.
 */
public void add_histogram(int n, double lo, double hi)
  {
    m_inter_pass_time.add_histogram(n,lo, hi);
  	}

/**
 * Calculate the confidence interval.
 */
public void confidence() 
  {
    m_inter_pass_time.confidence();
  	}

private BasicTable m_inter_pass_time= new BasicTable(model());
private double    m_last_passage;
private double    m_count;
private double    m_startTime;
private double    m_resetTime;
}
