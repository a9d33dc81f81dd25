package com.obvitor.csim;

/** 
 * Round Robin Time Slice Facility class provides priority based sliced use of multi-server entities
 * 
 */
public class RNDPREFacility extends Facility
{
  /**
   * Constructs a RND PRE time slice facility with one server.
   */
  public RNDPREFacility()
  {
    this(1);
  }

  /**
   * Constructs a RND PRE facility with specified number of servers.
   */
  public RNDPREFacility(int numServers)
  {
    this("def", numServers);
  }

  /**
   * Constructs a RND PRE time sliced facility with one server.
   */
  public RNDPREFacility(String name)
  {
    this(name, 1);
  }

  /**
   * Constructs a RND PRE time sliced facility with specified number of servers. 
   * Each server timeslices its own processes
   */
  public RNDPREFacility(String name, int numServers)
  {
    super(name, "rndPre", numServers);
  }

  /**
   * Allocates the facility to the process for the specified time period, preempting by priority.
   * If facility is not available process is queued.
   */
  protected void useFunc(double t)
  {
    // s_current is static, so it counts across every RNDPREFacility, not per facility.
    ++s_current;

    Process p = model().getActiveProcess();

    //if we are currently tracing, spit out a message
    if (model().traceEnabled())
      model().traceEvent("reserve facility " + name() + " process " + p.name());

    // A false result means the process did not get a server now and must wait until resumed.
    boolean result = preemptResume(p, p.priority(), t); // Lie in wait

    if (!result)
      p.suspendAndFire();

    //initialize slice remaining to total process time remaining
    double timeRemaining = t;

    //initialize this time slice interval
    double thisSlice = m_timeSlice;

    //while time slice remaining is greater than epsilon,	loop
    while (timeRemaining > EPS)
    {
      //if time remaining is less than time slice, set slice to time remaining
      thisSlice = timeRemaining > (m_timeSlice) ? m_timeSlice : timeRemaining;

      //decrement time remaining by slice
      timeRemaining -= thisSlice;

      //hold for time slice
      p.hold(thisSlice);

      //if others of at least this priority wait and time remains, release and reschedule the process
      if ((qlength() > 0) && (first_process().priority() >= p.priority()) && (timeRemaining > EPS))
      {
	// The server is given up only when the head waiter has at least this priority and time
	// remains; reserve() then waits behind it.
	release();
	reserve();
      }
    }

    //if we have completed time slice
    //release the process
    release();
    // Each call raises s_current once and lowers it once.
    --s_current;

    // > trace the release
    if (model().traceEnabled())
      model().traceEvent("release facility " + name() + " process " + p.name());
  }

  /**
   * Sets the time slice for the timeslice facility
   */
  public void set_timeslice(double t)
  {
    m_timeSlice = t;
  }

  /**
   * Returns the time slice of the facility
   */
  public double timeslice()
  {
    return m_timeSlice;
  }

  // Releases a server from the current process.
  private void release()
  {
    model().checkThread();

    //release the time slice process
    xrelease();
  }

  // If a available server is found, processes performas xreserve step
  // If none available, and none at same level, put into queue and suspendAndFire
  private int reserve()
  {
    model().checkThread();
    Process p = model().getActiveProcess();

    //reserve the time slice process
    Server s = xreserve(p);

    // With no free server the process waits, then looks up the server it was given once resumed.
    if (s == null)
    {
      // No server available, wait in the queue
      p.suspendAndFire();
			
      //attempt to reserve the time slice process
      s = findServer(p);
    }

    // -1 means no server was found after resuming; useFunc() ignores the result.
    if (s == null)
      return -1;

    return s.index();
  }

  private static int s_current = 0;
  private double m_timeSlice = 1.0;
  /**
   * Remainders below EPS end the loop, so rounding left by repeated subtraction does not cause an
   * extra tiny slice.
   */
  private static final double EPS = 1.0e-06;

} // end of RNDPREFacility class
