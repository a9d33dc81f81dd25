package com.obvitor.csim;

/**
 * The INFFacility class models an infinite-server facility 
 * (a queue of unlimited server processes).
 */
public
class INFFacility extends Facility
{
  public INFFacility()
    { this("def"); reset(); }

  public INFFacility(String name)
    { super(name,"inf_srv",0); reset(); }

/**
 * Return total busy time.
 */
public double busyTotal() 
  { return m_busyTotal;
  	}

/**
 * Return the total number of processes that have been
 * released.
 */
public int releaseCount() 
  { return m_releaseCount;
  	}

/**
 * Return the number of busy servers, that is, the number of
 * processes currently holding.
 */
public int num_busy() 
  { return m_current;
  	}

/**
 * Return the number of processes which are currently
 * using the infinite-server.
 */
public int qlength() 
  { return m_current;
  	}

/**
 * Return the numbers of completions, that is, total number
 * of completed holds.
 */
public int completions() 
  { return m_releaseCount;
  	}

/**
 * Return the total mean queue length, that is, the mean number of
 * processes holding.
 */
public double qlen() 
  { double etime;
    // This is measured from the last reset, as tput() and util() are. The result is the mean
    // number holding and can exceed 1; for example, busy total 30 over 10 time units gives 3.
    etime = model().clock() - m_startTime;
    return  ((etime > 0.0) ? busyTotal() / etime : 0);
  	}

/**
 * Return the mean response time, that is, mean time holding per
 * completed hold.
 */
public double resp() 
  { return (completions() > 0 ? busyTotal() / completions() : 0);
  	}

/**
 * Return the mean service time, that is, mean time holding per
 * completed hold.
 */
public double serv() 
  { return (completions() > 0 ? busyTotal() / completions() : 0);
  	}

/**
 * Return the mean facility throughput, in completions per unit time.
 */
public double tput() 
  { double etime;
    etime = model().clock() - m_startTime;
    return  ((etime > 0.0) ? completions() / etime : 0);
  	}

/**
 * Return the mean facility utilization, that is, mean fraction
 * of busy servers.
 */
public double util() 
  { double etime;
    etime = model().clock() - m_startTime;
    return  ((etime > 0.0) ? busyTotal() / etime : 0);
  	}

/**
 * Reset the statistics, which then count from the current clock.
 */
public void reset() 
  { super.reset();
    m_busyTotal = 0.0;
    m_releaseCount = 0;
    m_startTime = model().clock();
  	}

/**
 * Delay the current process for <i>interval</i> units.
 */
public void useFunc(double interval) 
  {
      Process p = model().getActiveProcess();
      // The count rises before the hold, so num_busy() includes processes still inside their hold.
      m_current++;
      p.hold(interval);
      // Busy time and completions are recorded only when a hold ends. Holds still in progress are
      // not in busyTotal() or completions().
      m_stats.removeInfBusy(interval);            // record the busy server times sum_x and sum_x2
      m_current--;
      m_busyTotal += interval;
      m_releaseCount++;
      Facility.Stats s       = null;
      if(m_classStats != null)
      {
          // The class is read after the hold, so the time counts toward the class held at release.
          // Per-class stats are created on first completion.
          ProcessClass    oldClass =  p.getProcessClass();
          s  = (Facility.Stats) m_classStats.get(oldClass);
          if(s == null)                                     // first use by this class
          {
        	  s = new Facility.Stats(oldClass);
              m_classStats.put(oldClass, s);
          }
          s.removeInfBusy(interval);
      }
    }

/**
 * Number in service.
 */
private int m_current;
/**
 * Simulation time last customer arrived.
 */
private double m_queueTime = 0.0;
/**
 * Busy time total.
 */
private double m_busyTotal;
/**
 * Release count.
 */
private int    m_releaseCount;
/**
 * Simulation time last clock changed.
 */
private double m_timeLastChange;
/**
 * Simulation time at start of simulation or last reset.
 */
private double m_startTime;

}
