package com.obvitor.csim;

/** 
 * Round Robin Time Sliced Facility class provides priority based sliced 
 * use of multi-server entities
 * 
 */
public class RNDPRIFacility extends Facility
{
  /**
   * Constructs a priority time slice facility with one server.
   */
  public RNDPRIFacility()
  {
    this(1);
  }

  /**
   * Constructs a priority time slice facility with specified number of servers.
   */
  public RNDPRIFacility(int numServers)
  {
    this("def", numServers); 
  }

  /**
   * Constructs a priority time sliced facility with one server.
   */
  public RNDPRIFacility(String name)
  {
    this(name, 1);
  }

  /**
   * Constructs a priority time sliced facility with specified number of servers.
   * Each server timeslices its own processes
   */
  public RNDPRIFacility(String name, int numServers)
  {
    super(name, "rnd_rob", numServers);
  }

  /**
   * Allocates the facility to the process for specified time period. If facility is not available
   * process is queued. After each slice the server is given up only to a waiting process of at
   * least the same priority.
   */
  protected void useFunc(double t)
  {
    //if we are currently tracing, spit out a message
    if (model().traceEnabled())
      model().traceEvent("reserve facility " + name());

    // s_current is static, so it counts across every RNDPRIFacility, not per facility.
    ++s_current;
    Process p = model().getActiveProcess();

    //initialize slice remaining to total process time remaining
    double timeRemaining = t;

    //initialize this time slice interval
    double thisSlice = m_timeSlice;

    // Slices run only after this; it may wait here until a server is free.
    reserve();
	
    //while time slice remaining is greater than epsilon,	loop
    while (timeRemaining > EPS)
    {
      //if time remaining is less than time slice, set slice to time remaining
      thisSlice = timeRemaining > (m_timeSlice) ? m_timeSlice : timeRemaining;

      //decrement time remaining by slice
      timeRemaining -= thisSlice;

      //hold for time slice
      p.hold(thisSlice);

      // Slicing example: t = 2.5 with slice 1.0 holds 1.0, 1.0, then 0.5, checking for waiters
      // only after the first two.
      if (
	  (qlength() > 0)                           // True if other processes are waiting
	  && (first_process().priority() >= p.priority()) // True if the first waiting process has at least your priority
	  && (timeRemaining > EPS)                  // True if time remains to be served
	  )
      {
	// Giving up and reserving again puts this process behind an equal or higher priority waiter.
	release();
	reserve();
      }
    }

    //if we have completed time slice
    //release the process
    release();
		
    --s_current;

    // > trace the release
    if (model().traceEnabled())
      model().traceEvent("release facility " + name());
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

    //if no server is available
    if (s == null)
    {
      // No server available, get into queue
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


} // end of RNDPRIFacility class
