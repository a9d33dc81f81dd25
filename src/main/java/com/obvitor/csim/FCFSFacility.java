package com.obvitor.csim;

/**
 * The facility implementation corresponding to 'fcfs' service discipline.
 */
public class FCFSFacility extends Facility {


	/**
	 * Create a new facility.
	 */
	public FCFSFacility () {
		// Default name "def", one server.
		this ("def");
	}

	/**
	 * Create a new facility with specified name.
	 */
	public FCFSFacility (String name) {
		this(name, 1);
	}

	/**
	 * Create a new facility with specified name and number of servers.
	 * 
	 * @param name
	 *        Identifies the facility for the user.
	 * @param numServers
	 *        number of servers
	 */
	public FCFSFacility (String name, int numServers) {
		super (name, "fcfs", numServers);
	}

	/**
	 * Releases the only server of the facility which is reserved by the current
	 * process. One of the processes waiting for the facility is then activated.
	 */
	public void release () {
		// Frees whichever server the active process holds; freeServer throws if it holds none.
		model ().checkThread ();
		if (model().traceEnabled ()) {
			model().traceEvent ("release facility " + name ());
		}
		xrelease ();
	}

	/**
	 * Releases one of the servers which is reserved by the current process. One
	 * of the processes waiting for the facility is then activated.
	 * 
	 * @param idx
	 *        the index of the server to be released
	 */
	public void release (int idx) {
		// No check that the active process holds server idx; an out-of-range idx throws
		// ArrayIndexOutOfBoundsException.
		model ().checkThread ();
		if (model ().traceEnabled ()) {
			model ().traceEvent ("release facility " + name () + " server " + idx);
		}
		xrelease (idx);
	}

	/**
	 * Reserve a server of the facility for the current process. If no server
	 * is available, reserve() suspends current process.
	 * 
	 * @return the index of the server reserved
	 */
	public int reserve () {
		model ().checkThread ();
		Process p = model ().getActiveProcess ();
		if (model ().traceEnabled ()) {
			model ().traceEvent ("reserve facility " + name ());
		}
		Server s = xreserve (p);
		// Null means every server was busy and the process went on the wait queue. On wakeup
		// xrelease has already assigned a server, so it is looked up by process.
		if (s == null) {
			p.suspendAndFire ();
			s = findServer (p);
		}
		// Still null when woken without a server, as happens when timed_reserve's timeout fires.
		if (s == null) {
			return -1;
		}
		return s.index ();
	}

	/**
	 * Reserve a server of the facility, and return TIMED_OUT if no server
	 * becomes free within timeout.
	 * 
	 * @param timeout
	 *        maximum time to wait
	 * 
	 * @return the index of the server or TIMED_OUT 
	 */
	public int timed_reserve (double timeout) {
		Process p = model ().getActiveProcess ();
		model ().checkThread ();
		if (model ().traceEnabled ()) {
			String str = Model.s_timeFormat.format (timeout);
			model ().traceEvent ("timed reserve: " + name () + " " + str);
		}
		// Scheduled before reserve, which may suspend. If the process is still on a queue
		// afterwards, the timeout woke it: take it off the wait queue and report TIMED_OUT.
		model ().schedule (timeout);
		int result = reserve ();
		if (p.queue () != null) {
			assert (!model ().hasEvent (p));
			if (model ().traceEnabled ()) {
				model ().traceEvent ("timed out at " + name ());
			}
			waitQueue.remove (p);
			abortWaiting (p);
			result = EventSet.TIMED_OUT;
		}
		else {
			if (model ().traceEnabled ()) {
				model ().traceEvent ("timed_reserve " + name ());
			}
			// A server was obtained; cancel the timeout that is still pending.
			if (model ().hasEvent (p)) {
				model ().cancel (p);
			}
		}
		return result;
	}

	/**
	 * Mark the facility used by the calling process as busy for interval. If
	 * the facility is currently held by another process, the calling process
	 * is put into a queue and is later reactivated.
	 */
	public void useFunc (double interval) {
		// Reserve, hold for interval, release; the server stays assigned for the whole hold.
		Process p = model ().getActiveProcess ();
		reserve ();
		p.hold (interval);
		release ();
	}

}
