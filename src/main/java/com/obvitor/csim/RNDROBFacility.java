package com.obvitor.csim;

/** 
 * Round Robin Time Sliced Facility class provides sliced use of multi-server entities
 * 
 */
public class RNDROBFacility extends Facility
{
  /**
   * Constructs a RND ROB time sliced facility with one server.(and default queue)
   */
  public RNDROBFacility()
  {
    this(1);
  }

  /**
   * Constructs a RND ROB time sliced facility with specified number of servers. (and default queue)
   */
  public RNDROBFacility(int numServers)
  {
    this("def", numServers);
  }

  /**
   * Constructs a RND ROB time sliced facility with one server.
   */
  public RNDROBFacility(String name)
  {
    this(name, 1);
  }

  /**
   * Constructs a RND ROB time sliced facility with specified number of servers.
   * Each server will slice its own processes.
   */
  public RNDROBFacility(String name, int numServers)
  {
    super(name, "rnd_rob", numServers);
  }

  /**
   * Allocates the facility to the process for the specified time period, in time slices. If
   * facility is not available process is queued.
   */
  protected void useFunc(double t)
  {
    //if we are currently tracing, spit out a message
    if (model().traceEnabled())
      model().traceEvent("reserve facility " + name());

    // s_current is static, so it counts across every RNDROBFacility, not per facility.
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

      //if others wait and time remaining is greater than epsilon, then release and reserve again
      if ((qlength() > 0) && (timeRemaining > EPS))
      {
	// Unlike the priority facilities, any waiter, whatever its priority, makes this process give
	// up the server between slices.
	release();
	reserve();
      }
    }

    //if we are here, we have completed time allotment
    //release the process.
    release();
    --s_current;

    // > trace release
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
    xrelease();
  }

  private int reserve()
  {
    model().checkThread();
    Process p = model().getActiveProcess();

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

} // end of RNDROBFacility class
