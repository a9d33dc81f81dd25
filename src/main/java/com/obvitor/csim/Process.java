package com.obvitor.csim;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A process provides a run() method that runs concurrent with the event execution routine of the
 * model. Processes can hold() for periods of time, which schedules the process for later wakeup
 * and allows other processes to run in the meantime. This provides a simple way to represent
 * transactions or customers passing through a system that cannot be modeled as an event driven
 * simulation: in CSIM you can write such systems as processes (elapsed time between code lines is
 * controlled by hold() statements.)
 * 
 * <P>
 * Processes run in parallel with the implicit event processing routine of the simulator and other
 * processes. Only one process runs at a time; a process gives up control by suspending itself
 * until the model resumes it.
 */
public abstract class Process
{
  /**
   * Constructs an unnamed process with priority 1. The name of the process defaults to the class
   * name of the this object.
   */
  public Process()
  {
    // The default name is the simple class name, so a nested subclass Outer$Customer is named
    // "Customer".
    m_name = getClassName(getClass());
  }

  /**
   * Constructs a process with the specified name and priority 1.
   */
  public Process(String name)
  {
    m_name = name;
  }

  /**
   * Returns the priority of the process. Higher values indicate higher priority. (Higher priority
   * processes are serviced first.)
   */
  public final int priority()
  {
    return m_priority;
  }

  /**
   * Sets the priority of the process. Higher values indicate higher priority. (Higher priority
   * processes are serviced first.)
   */
  public final void setPriority(int n)
  {
    m_priority = n;
    if (model.traceEnabled())
      model.traceEvent("set priority " + String.valueOf(m_priority));
  }

  /**
   * Returns the unique identifier of the process.
   */
  public final int identity()
  {
    return m_id;
  }

  /**
   * Returns the name of the process.
   */
  public final String name()
  {
    return m_name;
  }

  /**
   * Sets the name of the process.
   */
  public final void setName(String name)
  {
    m_name = name;
  }

  /**
   * Sets a user defined data structure attrib with this Process | (can be retrieved with
   * getProcessStructure below. Not used by this package but can be freely inspected by users of the
   * package.
   */
  public void setProcessStructure(Object ps) {
    processStructure = ps;
  }

  /**
   * Gets a previously set user defined data structure attrib with this Process | (set with
   * setProcessStructure above. Not used by this package but can be freely inspected by users
   * of the package.
   */
  public Object getProcessStructure() {
    return processStructure;
  }

  /**
   * Returns the Model object associated with the process.
   */
  public final Model model()
  {
    return model;
  }

  /**
   * Returns the process class associated with this process.
   */
  public final ProcessClass getProcessClass()
  {
    return m_class;
  }

  /**
   * Associates this process with a process class, or dissociates a process from an existing class,
   * if argument is null.
   */
  public final void setProcessClass(ProcessClass c)
  {
    // Only the process's own thread may change its class membership.
    checkThread();

    // The old class is left first so its lifetime sum stops counting this process before the new
    // class starts counting it.
    if (m_class != null)
      m_class.remove(this);

    m_class = c;
    if (m_class != null)
    {
      m_class.add(this);
      if (model.traceEnabled())
        model.traceEvent("join class " + c.name());
    }
  }

  /**
   * Saves current process priority temporarily.
   */
  public void savePriority()
  {
    m_savedPriority = m_priority;
  }

  /**
   * Restores the priority saved by savePriority().
   */
  public void restorePriority()
  {
    m_priority = m_savedPriority;
  }

  /**
   * Restarts the process at the current clock time.
   */
  public void restart()
  {
    // A zero delay puts the process back on the event list at the current clock time.
    model.schedule(0.0, this); // Insert into event list.
  }

  /**
   * Begins a new process. A user defined process extends a Process with a run() method that
   * contains the simulation model run code for the process.
   */
  public abstract void run();

  /**
   * Holds the process for an interval (measured in clock time units) and continues when the interval
   * ends.
   */
  public void hold(double interval)
  {
    debugTrace("Begin hold");
    checkThread();

    // The class counts this process as holding from here until it is resumed below.
    if (m_class != null)
      m_class.startHold(this);

    if (model.traceEnabled())
      model.traceEvent("hold for " + Model.s_timeFormat.format(interval));

    // The wakeup must be on the event list before control is handed on, or nothing would ever
    // resume this thread.
    model.schedule(interval, this); // Insert into event list.
    suspendAndFire();

    if (m_class != null)
      m_class.endHold(this);

    debugTrace("End hold");
  }

  /**
   * Terminates the process (as though on a return from the run() method.) Called implicitly by the
   * base class.
   */
  public void terminate()
  {
    debugTrace("Terminate");
    checkThread();

    if (model.traceEnabled())
      model.traceEvent(this, "terminate process");

    if (m_class != null)
    {
      m_class.remove(this);
      m_class = null;
    }
    // Process 1 is the main process; its end halts the model, while any other process hands
    // control to the next event.
    if (m_id == 1)
      model.halt();
    else
      model.nextEvent();

    // kill() never returns; it ends this thread by throwing ThreadDeath.
    kill();
  }

  /**
   * Run() method implements logic so that the process manages its own execution.
   */
  private final class ProcessRunner implements Runnable
  {

    ProcessRunner()
    {
    }

    public void run()
    {
      // The thread blocks until the zero-delay event scheduled in addToModel() fires, so user code
      // never starts before the model resumes it.
      suspend();
      try
      {
        Process.this.run();
      }
      catch (ThreadDeath d)
      {
        throw d;
      }
      catch (Throwable e)
      {
        // Halts the model, whose start then throws with this exception's message.
        model.haltOnException(e);
      }
      // Reached only when run() returns normally; terminate() itself ends by throwing ThreadDeath.
      terminate();
    }
  } // end of class


  /**
   * Adds the process to the various execution schedules. Called only by the model.
   */
  final void addToModel(Model m, int id)
  {
    // A process can be added to a model only once.
    assert model == null;
    assert m_id == 0;
    assert m_thread == null;

    model = m;
    m_id = id;

    // Every other process inherits the priority of the process that created it, so one must be
    // active at that time.
    if (m_id != 1) // Leave main process at priority 1.
    {
      m_priority = model.getActiveProcess().priority();
    }

    // The thread may be reused, and kill() renames it "(unused)", so it is renamed here.
    m_thread = model.getThread(new ProcessRunner()); // Get or create thread.
    m_thread.setName(name());

    // A generator set before the process joins the model is kept.
    if (rand == null)
      rand = model.random();

    // Cleared so the runner's first suspend() blocks until the zero-delay event below resumes it.
    m_canWake = false;
    model.schedule(0.0, this); // Insert into event list.
    if (model.traceEnabled())
    {
      Process p = model.getActiveProcess();
      if (p == null)
        p = this; // First process created.
      String str = "create " + name() + " " + identity();
      model.traceEvent(p, str);
    }
  }

  /**
   * Waits for the process to terminate (to get past run() call.)
   */
  final void join()
  {
    // Waits until kill() sets m_done; interrupts are ignored and the wait goes on.
    synchronized (m_joinSync)
    {
      while (!m_done)
      {
        try
        {
          m_joinSync.wait();
        }
        catch (InterruptedException e)
        {
        }
      }
    }
  }

  /**
   * Removes the process from its process class and from the model, wakes any threads waiting in
   * join(), and then throws ThreadDeath to end the thread running the process. It never returns
   * normally.
   */
  final void kill()
  {
    checkThread();
    m_thread.setName("(unused)");

    if (m_class != null)
      m_class.remove(this);

    model.remove(this);

    // m_done is set under the same lock join() waits on, so no waiter misses the notify.
    synchronized (m_joinSync)
    {
      m_done = true;
      m_joinSync.notifyAll();
    }

    throw new ThreadDeath();
  }

  /**
   * Called by ProcessQueue.add().
   */
  final void onQueueAdd(ProcessQueue queue)
  {
    // A process can be in at most one ProcessQueue at a time.
    assert m_queue == null;
    m_queue = queue;
  }

  /**
   * Called by ProcessQueue.remove().
   */
  final void onQueueRemove()
  {
    assert m_queue != null;
    m_queue = null;
  }

  /**
   * If non-null, the ProcessQueue that currently contains this process.
   */
  final ProcessQueue queue()
  {
    return m_queue;
  }

  final boolean getRemoved()
  {
    return m_removed;
  }

  /**
   * Set if the process is on a process queue, and has then been removed.
   */
  void setRemoved(boolean v)
  {
    m_removed = v;
  }

  /**
   * Called by Model to wake up the process so that it can execute in its runnable.run() method.
   */
  final synchronized void resume()
  {
    debugTrace("Notify for resume");
    // The flag is set before notifying, so a resume that arrives before suspend() starts waiting
    // is not lost.
    m_canWake = true;
    notifyAll();
  }

  /**
   * Blocks the process thread until the process is resumed. An interrupt kills the process.
   */
  private synchronized void suspend()
  {
    debugTrace("Preparing to suspend");
    // The loop also absorbs wakeups that come without resume().
    while (!m_canWake)
    {
      debugTrace("Suspend");
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
        kill();
      }
      debugTrace("Resume");
    }
    // The flag is consumed so the next suspend() blocks again.
    m_canWake = false;
  }

  /**
   * Yields control back to the event list
   */
  final void suspendAndFire()
  {
    checkThread();
    // The event list is handed on before blocking; a resume that arrives in between is kept by
    // m_canWake.
    model.nextEvent();
    suspend();
  }

  final Thread thread()
  {
    return m_thread;
  }

  private void checkThread()
  {
    // Scheduling operations may run only on this process's own thread.
    if (Thread.currentThread() != m_thread)
      throw new RuntimeException("checkThread: thread error");
  }

  private void debugTrace(String message)
  {
  }

  /**
   * Maps a process subclass to its simple name (without package and enclosing class), caching the
   * result.
   */
  private static String getClassName(Class c)
  {
    // The cache is shared by all threads through a synchronized map; two threads may both compute
    // a name and store the same value.
    String name = (String) s_class2name.get(c); // Check the cache
    if (name == null) // Otherwise, create the name
    {
      name = c.getName(); // Get "canonical" name.
      // '$' is checked before '.', so "a.b.Outer$Inner" gives "Inner" and "a.b.Plain" gives
      // "Plain"; a name with neither is used as it is.
      int index = name.lastIndexOf('$'); // Look for "simple" name.
      if (index == -1)
        index = name.lastIndexOf('.');
      if (index != -1)
      {
        ++index;
        name = name.substring(index); // Suppress package and enclosing class
      }
      s_class2name.put(c, name);
    }
    return name;
  }

  /**
   * The Random object of the model, set when the process is added to the model if not already set.
   */
  protected Random rand = null;

  /**
   * Initialized to the model that created the process.
   */
  protected Model model = null;

  int eventIndex = 0;

  double rtime = -1.0;

  int storageRequest = -1;
	
  /**
   * A user defined data structure attrib with this Process | (can be retrieved with
   * getProcessStructure) Not used by this package but can be freely inspected by users of the
   * pacakge.
   */
  Object processStructure = null;

  private boolean m_canWake = false;
  private int m_id = 0;
  private String m_name;
  private int m_priority = 1;
  private int m_savedPriority = 0;

  private Thread m_thread = null;
  private ProcessClass m_class = null;
  private ProcessQueue m_queue = null;
  private boolean m_scheduled = false;
  private boolean m_removed = false;

  private boolean m_done = false; // Done running process code?
  private final Object m_joinSync = new Object();

  private Object m_queueToken = null;

  private static final Map s_class2name = Collections.synchronizedMap(new HashMap());

  // Trace management.
  private static final boolean s_debugTrace = false;

} // end of Process class
