package com.obvitor.csim;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
  *
  * Event: an event resource.  A process can queue or wait, with or without
  * a timeout, for the event to occur.
  *
  */
public class Event extends AbstractResource
{
/**
  *
  * Used to create a event resource
  *
  */
  public Event (String name)
  {
    // Binds the event to the current model.
    this (name, Model.currentModel());
  }


/**
  *
  * Used to create a event resource given a model handle
  *
  */
  public Event (String name, Model model)
  {
    super ("event", name, model);
    // The queues must exist before reset(), which resets them and reads the model clock.
    m_qQueue = new ProcessQueue(model);
    m_wQueue = new ProcessQueue(model);
		reset();
		if (model.traceEnabled())
      model.traceEvent("create event " + name());
	}
    
	  
  public void monitor()
  {
    m_reportEnabled = true;
  }

  public void collect() { };

  public boolean reportEnabled()  {
		return m_reportEnabled;
  }

    
/**
  *
  *  Public functions
  *
  */
  public void reset() { 
		m_setCount = 0;
		m_qVisits = 0;
		m_wVisits = 0;
		// The occurrence flag is left as it is; only the counts and statistics restart.
		m_startTime = model().clock();
		m_qQueue.reset();
		m_wQueue.reset();
    }

/**
  *
  * Clears the occurrence of an event.  Any process currently waiting
  * on an occurrence of the event will still be triggered when the 
  * event occurs.
  *
	*/
  public void clear() {
		doClear(); 
    }

/**
  *
  * Sets  the occurrence of an event.  This permits any processes currently
  * waiting on the event to begin execution.  If no process is waiting,
  * the event remains set.
  *
  */
  public void set()  {
		if (model().traceEnabled()) 
			model().traceEvent("set event " + name());
		m_setCount++;
		// doSet resumes the head of the queue queue and every waiter. If any process resumed, the
		// occurrence is consumed at once; otherwise the event stays set.
		doSet();
    }

/**
  *
  * This form is provided for symmetry with 'queue'
  *
  */
  public void untimed_queue() {
		queue();
     }

/**
  *
  * This is an untimed wait for an event.  If the event is currently set,
  * queue clears it and immediately returns.  If the event is not currently set,
  * the process is placed at the tail of this event's 'queue' queue.  Only the
  * process at the front of the queue queue is resumed by the next set.
  *
  */
  public void queue()  {
		model().checkThread();
		Process p = model().getActiveProcess();
		if (model().traceEnabled()) 
			model().traceEvent("queue on event " + name());
		// Counted as a visit even when the event is already set and the call does not block, which
		// lowers queue_time.
		m_qVisits++;
		if (!m_occurred) {
			m_qQueue.add(p);
			p.suspendAndFire();
		}
		else {
			// An event that is already set is consumed by this caller without blocking.
			doClear();
		}
		sanityCheck();
    }

/**
  *
  * This is an untimed wait for an event.  If the event is currently set,
  * wait clears it and immediately returns.  If the event is not currently set,
  * the process is placed at the tail of this event's 'wait' queue.  All
  * processes in the wait queue are resumed when the event occurs.
  *
  */
  public void untimed_wait()  {
		model().checkThread();
		Process p = model().getActiveProcess();
		if (model().traceEnabled()) 
			model().traceEvent("wait event " + name());
		// Counted as a visit even when no wait follows, as in queue().
		m_wVisits++;
		if (!m_occurred) {
			m_wQueue.add(p);
			p.suspendAndFire();
		}
		else
			doClear();
		sanityCheck();
    }

/**
  *
  * This is a timed queue for an event.  The process will be resumed when one of two
  * things occurs; 1) The event is set by another process or 2) the maximum allowable
  * timeout elapses.  This method returns true if the process was signalled by another 
  * process setting the event, false if the timeout occurs.
  * A "timeout trigger" is scheduled for timeout time units in the future.
  *
  */
  public boolean timed_queue(double timeout)  {
		boolean isSet = true;
		Process p = model().getActiveProcess();
		model().checkThread();
		if (model().traceEnabled()) {
			String str = Model.s_timeFormat.format(timeout); 
			model().traceEvent("timed queue: " + name() + " " + str);
		}
		// The timeout is scheduled before blocking, and whichever of set or timeout comes first
		// resumes the process.
		model().schedule(timeout);
		queue();
		// doSet takes a process off this queue before rescheduling it, so still being queued means
		// the timeout woke it. It is removed here so a later set cannot resume it.
		if (p.queue() != null) {
			assert(!model().hasEvent(p));
			if (model().traceEnabled()) 
				model().traceEvent("timed out at " + name());
			m_qQueue.remove(p);
			isSet = false;
		}
		else {
			if (model().traceEnabled()) 
				model().traceEvent("timed_q recog evt " + name());
			// Woken by set, or returned at once because the event was already set. The pending
			// timeout is cancelled so it cannot resume the process later.
			if (model().hasEvent(p))
				model().cancel(p);
			isSet = true;
		}
		sanityCheck();
		return isSet;
    }

/**
  *
  * This is a timed wait for an event.  The process will be resumed when one of two
  * things occurs; 1) The event is set by another process or 2) the maximum allowable
  * timeout elapses.  This method returns true if the process was signalled by another 
  * process setting the event, false if the timeout occurs.
  * A "timeout trigger" is scheduled for timeout time units in the future.
  *
  */
  public boolean timed_wait(double timeout)  {
		boolean isSet = true;
		Process p = model().getActiveProcess();
		model().checkThread();
		if (model().traceEnabled()) {
			String str = Model.s_timeFormat.format(timeout); 
			model().traceEvent("timed wait: " + name() + " " + str);
		}
		model().schedule(timeout);
		untimed_wait();
		// Same rule as timed_queue, applied to the wait queue.
		if (p.queue() != null) {
			assert(!model().hasEvent(p));
			if (model().traceEnabled()) 
				model().traceEvent("timed out at " + name());
			m_wQueue.remove(p);
			isSet = false;
		}
		else {
			if (model().traceEnabled()) 
				model().traceEvent("timed_w recog evt " + name());
			if (model().hasEvent(p))
				model().cancel(p);
			isSet = true;
		}
		sanityCheck();
		return isSet;
    }

    /**
      *
      * Information gathering and reporting functions
      *
      */
  public boolean occurred()  { return m_occurred; }

/**
  *
  * Returns elapsed time since last 'reset'
  *
  */
  public double elapsedTime()  {
		return model().clock() - m_startTime;
    }

/**
  *
  * Returns how many processes are in either the queue or wait queues
  *
  */
  public int qlength()  { 
		return m_wQueue.size() + m_qQueue.size();
     }

/**
  *
  * Returns number of times the event has been set
  *
  */
  public int num_sets()  { return m_setCount; }

/**
  *
  * These return number waiting, number of visits, total wait time
  * for 'untimed_wait' waiters.
  *
  */
  public int wait_cnt()  { return m_wQueue.size(); }

  public int queue_cnt()  { return m_qQueue.size(); }
  public int wait_visits()  { return m_wVisits; }
/**
  *
  * These return number waiting, number of visits, total wait time
  * for 'queue' waiters.
  *
  */
  public int queue_visits()  { return m_qVisits; }

  public double wait_sum()  { return m_wQueue.waitTime(); }

  public double queue_sum()  { return m_qQueue.waitTime(); }

  /**
   * Time-average number of queue waiters; 30 units of total wait over 10 elapsed gives 3.0. Zero
   * elapsed time gives 0.
   */
  public double queue_len()  {
		if ( elapsedTime() > 0.0D) 
			return queue_sum() / elapsedTime();
		return 0.0D;
     }

  public double wait_len()  {
		if ( elapsedTime() > 0.0D) 
			return wait_sum() / elapsedTime();
		return 0.0D;
    }

  /**
   * Mean wait per visit, where visits include calls that found the event set and did not wait.
   */
  public double wait_time()  {
		if ( wait_visits() > 0) {
			return wait_sum() / wait_visits();
		}
		return 0.0D;
    }

  public double queue_time()  {
		if ( queue_visits() > 0) {
			return queue_sum() / queue_visits();
		}
		return 0.0D;
    }

/**
  *
  * These allow access to the statistics collection objects for event waits/
  *
  */
  public ProcessQueue getWaitQueue()  {
		return m_wQueue;
    }

  public ProcessQueue getQueueQueue()  {
		return m_qQueue;
    }

  /**
    *
    * Direct access to the processes in the queue and wait queues
    *
    */
  public Process first_queue_process()  {
    return m_qQueue.peek();
  }

  public Process last_queue_process()  {
		if (!m_qQueue.isEmpty()) {
			return m_qQueue.lastProcess();
		}
		return null;
    }

  public Process remove_queue_process(Process pr)  {
		// Returns null only when the queue is empty; otherwise it returns pr as given.
		if (!m_qQueue.isEmpty()) {
			m_qQueue.remove(pr); 
			if (model().traceEnabled()) 
				model().traceEvent("event.queue " + name() + " remove " + pr.name() + "." + pr.identity());
			return pr;
		}
		return null;
    }

  public void insert_queue_process(Process pr)  {
		if (model().traceEnabled()) 
			model().traceEvent("event.queue " + name() + " insert " + pr.name() + "." + pr.identity());
		m_qQueue.add(pr);
    }

  public List queue_process_list()  {
		List pList = new LinkedList();
		// Drains the queue and re-adds each process in the same order, leaving the queue as it was
		// and returning a separate list.
		while( !m_qQueue.isEmpty() ) {
			pList.add(m_qQueue.remove());
		}
	
		for(Iterator it = pList.iterator(); it.hasNext(); ) {
			m_qQueue.add((Process)it.next());
		}
		return pList;
    }

  public Process first_wait_process()  {
    	return m_wQueue.peek();
    }

  public Process last_wait_process()  {
		if (!m_wQueue.isEmpty()) {
			return m_wQueue.lastProcess();
		}
		return null;
    }

  public Process remove_wait_process(Process pr)  {
		if (!m_wQueue.isEmpty()) {
			m_wQueue.remove(pr); 
			if (model().traceEnabled()) 
				model().traceEvent("event.waitq " + name() + " remove " + pr.name() + "." + pr.identity());
			return pr;
		}
		return null;
    }

  public void insert_wait_process(Process pr)  {
		if (model().traceEnabled()) 
			model().traceEvent("event.waitq " + name() + " insert " + pr.name() + "." + pr.identity());
		m_wQueue.add(pr);
    }

  public List wait_process_list()  {
		List pList = new LinkedList();
		while( !m_wQueue.isEmpty() ) {
			pList.add(m_wQueue.remove());
		}
	
		for(Iterator it = pList.iterator(); it.hasNext(); ) {
			m_wQueue.add((Process)it.next());
		}
		return pList;
    }

	/**
	 * Links this event to an EventSet, and index() returns its position there.
	 */
	void assignSet(EventSet set, int index) {
		m_set = set;
		m_setIndex = index;
	}
	void removeQueue(Process p) { m_qQueue.remove(p); }
	void removeWait(Process p) { m_wQueue.remove(p); }

	void doClear() {
		if(m_occurred) {
			m_occurred = false;
			// The set is told of a clear only on a real change from set to clear.
			if(m_set != null)
				m_set.onEventClear(this);
		}
		sanityCheck();
	}

	int doSet() {
		return doSet(-1);
	}

	/**
	 * An index of 0 or more marks a set made through an EventSet and is stored in each resumed
	 * process; -1 is a direct set.
	 */
	int doSet(int index) {
		int numResumes = 0;
		// Only the head of the queue queue resumes, but every process in the wait queue does.
		if(!m_qQueue.isEmpty()) {
			Process p = m_qQueue.remove();
			if(index >= 0) {
				p.eventIndex = index;
				if (model().traceEnabled())
					model().traceEvent(p,"recog3 evt " + name());
			}
			else {
				if (model().traceEnabled())
					model().traceEvent(p,"recog1 evt " + name());
			}
			// A zero delay means resumption happens at the current simulation time.
			model().reschedule(0.0,p);
			assert(model().hasEvent(p));
			assert(p.queue()==null);
			numResumes++;
		}
		while(!m_wQueue.isEmpty()) {
			Process p = m_wQueue.remove();
			if(index >= 0) {
				p.eventIndex = index;
				if (model().traceEnabled()) 
					model().traceEvent(p,"recog4 evt " + name());
			}
			else {
				if (model().traceEnabled()) 
					model().traceEvent(p,"recog2 evt " + name());
			}
			model().reschedule(0.0,p);
			assert(model().hasEvent(p));
			assert(p.queue()==null);
			numResumes++;
		}
		// The EventSet hears of the set only when the event was not already set, and the processes
		// it resumes are added to the count.
		if(m_set != null && !m_occurred)
			numResumes += m_set.onEventSet(this);
		// Marked set, then cleared again if anyone resumed, so an occurrence persists only when
		// nobody took it.
		m_occurred = true;
		if(numResumes > 0)
			doClear();
		sanityCheck();
		return numResumes;
	}

	int index() { return m_setIndex; }

	private void sanityCheck() {
	}

//
// Fields
//

	private boolean    m_occurred = false;
  private int        m_setCount = 0;            // # times event has been set
  private final ProcessQueue m_qQueue;
  private int        m_qVisits  = 0;            // Business stats collection
	private final ProcessQueue m_wQueue;
  private int        m_wVisits  = 0;
  private double     m_startTime;               // Clock time at last reset

	private boolean m_reportEnabled = false; // Business stats collection
	private EventSet   m_set = null;
	private int        m_setIndex = 0;

	private static final boolean s_debug = false;
}
