package com.obvitor.csim;

import java.util.HashMap;
import java.util.Map;

/**
 * A facility consists of one or more servers. A server is the resource for which a process
 * competes for exclusive access. A facility allows processes to be queued until a server is
 * available for exclusive use. Only one process can hold a server at a time. If a process tries to
 * reserve a facility, satisfying the preconditions on the operation for the facility (being
 * nonbusy), the process is allocated the server and continues immediately, with no intervening time
 * elapsing. If a process tries to reserve a locked facility, the process waits in a queue.
 * 
 */
public class Server
{
  public Server(Facility f, int n)
  {
    m_fac = f;
    m_index = n;
    // m_stats already exists because field initializers run before the constructor body.
    reset();
  }

  /**
   * The assign function is used by the facility object to assign a new process to this server.
   * Facility calls only. Updates utilization.
   */
  public void assign(Process p)
  {
    assert m_process == null; // Server not busy?
    m_process = p;
    m_busyStart = m_fac.model().clock();
  }

  public void collect()
  {
    // Per-class stats start only after collect(); releases before then count only in the totals.
    if (m_classStats == null)
      m_classStats = new HashMap();
  }

  public int index()
  {
    return m_index;
  }

  public boolean isBusy()
  {
    if (m_process != null)
      return true;
    return false;
  }

  public Process process()
  {
    return m_process;
  }

  /**
   * The release function is used by the facility object to unassign a process from this server.
   * Facility calls only.
   */
  public void release()
  {
    assert m_process != null; // Server was busy?
    double clock = m_fac.model().clock();
    // The busy interval runs from assign() to now and is credited to the totals and to the
    // process's class.
    double busyInterval = clock - m_busyStart;

    Stats totals = m_stats;
    totals.m_busyTotal += busyInterval;
    ++totals.m_completions;

    if (m_classStats != null)
    {
      // A process without a class is kept under a null key, which HashMap allows.
      ProcessClass cl = m_process.getProcessClass();
      Stats classStats = (Stats) m_classStats.get(cl);
      if (classStats == null)
      {
	classStats = new Stats(cl);
	m_classStats.put(m_process.getProcessClass(), classStats);
      }
      classStats.m_busyTotal += busyInterval;
      ++classStats.m_completions;
    }

    m_process = null;
  }

  public void reset()
  {
    m_resetTime = m_fac.model().clock();
    // A process holding the server across the reset is counted as busy from the reset on.
    m_busyStart = m_resetTime;
    // The totals and the per-class entries are cleared; elapsedTime() for all of them runs from
    // this reset.
    m_stats.m_busyTotal = 0.0;
    m_stats.m_completions = 0;
    if (m_classStats != null)
      m_classStats.clear();
  }

  public ServerStats stats()
  {
    return m_stats;
  }

  public ServerStats stats(ProcessClass cl)
  {
    ServerStats stats = m_classStats != null ? (ServerStats) m_classStats.get(cl) : null;
    if (stats != null)
      return stats;

    // An unknown class gets a fresh zero entry that is not stored.
    return new Stats(cl);
  }

  private final class Stats implements ServerStats
  {
    Stats(ProcessClass cl)
    {
      m_processClass = cl;
    }

    public int completions()
    {
      return m_completions;
    }

    public double elapsedTime()
    {
      return m_fac.model().clock() - m_resetTime;
    }

    public ProcessClass processClass()
    {
      return m_processClass;
    }

    public double serviceTime()
    {
      // Example: 12 busy units over 4 completions give a service time of 3.
      return completions() > 0 ? busyTime() / completions() : 0.0;
    }

    public double throughput()
    {
      return elapsedTime() > 0.0 ? completions() / elapsedTime() : 0.0;
    }

    public double utilization()
    {
      // Example: 6 busy units in 10 elapsed give 0.6.
      return elapsedTime() > 0.0 ? busyTime() / elapsedTime() : 0.0;
    }

    private double busyTime()
    {
      if (m_process == null)
	return m_busyTotal;

      // The unfinished interval counts for the totals (null class) or for the current process's
      // own class only.
      if (m_processClass == null || m_process.getProcessClass() == m_processClass)
	return m_busyTotal + (m_fac.model().clock() - m_busyStart);

      return m_busyTotal;
    }


    private int m_completions;
    private double m_busyTotal;
    private final ProcessClass m_processClass;

  } // end of Stats class

  private final Facility m_fac; // Owning facility.
  private final int m_index;
  private Process m_process = null; // Server is reserved to a process?
  private double m_busyStart; // Clock time the current process was assigned.
  private double m_resetTime;
  private final Stats m_stats = new Stats(null);
  private Map m_classStats = null;

} // end of Server class
