package com.obvitor.csim;

import com.obvitor.queue.HeapPriorityQueue;
import com.obvitor.queue.PriorityQueue;
import com.obvitor.text.Align;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A facility is a resource with one or more servers and a queue discipline.
 * Higher-priority processes may preempt lower-priority ones.
 */
public abstract class Facility extends AbstractResource {

	/**
	 * Server i sits at index i, so numServers() bounds every valid index.
	 */
	protected final Server[] servers;
	protected final ProcessQueue waitQueue;

	/**
	 * Create a new facility with specified queue discipline.
	 * 
	 * @param type
	 *        name of the queue discipline, e.g. 'fcfs'
	 * @param numServers
	 *        number of servers
	 */
	protected Facility (String type, int numServers) {
		this ("def", type, numServers);
	}

	/**
	 * Create a new facility with specified name and queue discipline.
	 * 
	 * @param name
	 *        Identifies the facility for the user.
	 * @param type
	 *        name of the queue discipline, e.g. 'fcfs'
	 * @param numServers
	 *        number of servers
	 */
	protected Facility (String name, String type, int numServers) {
		this (name, type, numServers, Model.currentModel ());
	}

	protected Facility (String name, String type, int numServers, Model model) {
		super ("facility", name, model);
		m_type = type;
		m_numServers = numServers;
		m_stats = new Stats (null);
		m_startTime = model.clock ();
		waitQueue = new ProcessQueue ();
		servers = new Server[numServers];
		for (int i = 0; i < m_numServers; ++i) {
			Server s = new Server (this, i);
			servers[i] = s;
			// Every server starts free.
			m_freeServers.add (s);
		}
		// Also restarts all statistics at the current clock.
		reset ();

		if (model.traceEnabled ()) {
			Process p = model.getActiveProcess ();
			String s = "init facility " + name () + " with " + numServers + " server(s)";
			model.traceEvent (p, s);
		}
	}

	/**
	 * Enable collection of per-class statistics
	 */
	public void collect () {
		// Only the first call allocates; later calls keep the collected statistics. Per-class
		// statistics exist only for processes that enter after this call.
		if (m_classStats == null) {
			m_classStats = new HashMap ();
			for(int i=0;i<m_numServers;++i) {
				servers[i].collect ();
			}
		}
	}

	/**
	 * Get the number of servers
	 */
	public final int numServers () {
		return m_numServers;
	}

	/**
	 * Get a specified server object.
	 */
	public Server server (int n) {
		// n >= numServers gives null; a negative n throws ArrayIndexOutOfBoundsException.
		if (n < m_numServers) {
			return servers[n];
		}
		else {
			return null;
		}
	}

	/**
	 * Return set of ProcessClass objects
	 */
	public Set processClasses () {
		// Read-only view; empty until collect() is called.
		if (m_classStats != null) {
			return Collections.unmodifiableSet (m_classStats.keySet ());
		}
		else {
			return Collections.unmodifiableSet (new HashSet ());
		}
	}

	public final ServerStats serverStats (int index) {
		Server s = servers[index];
		return s.stats();
	}

	public final FacilityStats stats (ProcessClass cl) {
		// Needs collect() first. Returns null for a class that never entered.
		return ((FacilityStats)m_classStats.get (cl));
	}

	/**
	 * Get the facility's discipline
	 */
	public final String type () {
		return m_type;
	}

	/**
	 * Return the number of servers currently reserved by some process.
	 */
	public int num_busy () {
		int result = 0;
		for (int i = 0; i < m_numServers; ++i) {
			result += servers[i].isBusy () ? 1 : 0;
		}
		return result;
	}

	/**
	 * Number of processes currently waiting for the facility resources.
	 */
	public int qlength () {
		return waitQueue.size ();
	}

	/**
	 * Same as numServers
	 */
	public int num_servers () {
		return m_numServers;
	}

	/**
	 * Same as type
	 */
	public String service_disp () {
		return m_type;
	}

	/**
	 * Abstract method which need to be supplied by implementing classes.
	 * 
	 * @param interval
	 */
	protected abstract void useFunc (double interval);

	/**
	 * Mark the facility used by the calling process as busy for interval. If
	 * the facility is currently held by another process, the calling process
	 * is put into a queue and is later reactivated.
	 */
	public void use (double interval) {
		String str = Model.s_timeFormat.format (interval);
		if (model ().traceEnabled ()) {
			model ().traceEvent ("use facility " + name () + " for " + str);
		}
		useFunc (interval);
	}

	/**
	 * Clears the wait queue and the servers, zeroes all statistics, and restarts elapsed time at
	 * the current clock.
	 */
	public void reset () {
		waitQueue.reset ();
		for (int i = 0; i < m_numServers; ++i) {
			servers[i].reset ();
		}
		m_stats.reset ();
		if (m_classStats != null && !m_classStats.isEmpty ()) {
			for (Iterator it = m_classStats.keySet ().iterator (); it.hasNext ();) {
				ProcessClass cl = (ProcessClass) it.next ();
				Stats stats = (Stats)m_classStats.get (cl);
				stats.reset ();
			}
		}
		m_startTime = model ().clock ();
	}

	public FacilityStats stats () {
		return m_stats;
	}

	//
	// Internals
	//

	/**
	 * p, taken off the wait queue, leaves without a completion, in the facility's and its class's
	 * statistics.
	 */
	protected void abortWaiting (Process p) {
		m_stats.removeWaiting ();
		m_stats.abort ();
		if (m_classStats != null) {
			Stats classStats = (Stats) m_classStats.get (p.getProcessClass ());
			assert (classStats != null);
			classStats.removeWaiting ();
			classStats.abort ();
		}
	}

	protected Server findServer (Process p) {
		// Null when p holds no server.
		return (Server)m_proc2server.get (p);
	}

	protected Server xreserve (Process p) {
		// p is counted as entered first, so the busy and waiting asserts (count below active)
		// hold. With no free server p waits with rtime 0; xrelease uses that as its resume delay,
		// so p resumes at once when handed a server.
		m_stats.enter ();
		Stats classStats = null;
		if (m_classStats != null) {
			ProcessClass cl = p.getProcessClass ();
			classStats = (Stats) m_classStats.get (cl);
			if (classStats == null) {
				classStats = new Stats (cl);
				m_classStats.put (cl, classStats);
			}
			classStats.enter ();
		}
		if (m_freeServers.isEmpty ()) {
			p.rtime = 0.0;
			waitQueue.add (p);
			m_stats.addWaiting ();
			if (classStats != null) classStats.addWaiting ();
			return null;
		}
		else {
			// Which free server is taken is set by s_freeComparator, which compares server
			// indices.
			Server s = (Server) m_freeServers.remove ();
			assignServer (s, p);
			m_stats.addBusy ();
			if (classStats != null) classStats.addBusy ();
			return s;
		}
	}

	/**
	 * Releases the server of the facility which reserved by the current process.
	 * One of the processes waiting for the facility is then activated.
	 */
	protected void xrelease () {
		Process p = model ().getActiveProcess ();
		xrelease (p);
	}

	/**
	 * Releases one of the servers which is reserved by the current process. One
	 * of the processes waiting for the facility is then activated.
	 * 
	 * @param idx
	 *        the index of the server to be released
	 */
	protected void xrelease (int idx) {
		Process p = model ().getActiveProcess ();
		Server s = servers[idx];
		xrelease (p, s);
	}

	protected void xrelease (Process p) {
		Server s = (Server) m_proc2server.get (p);
		xrelease (p, s);
	}

	protected void xrelease (Process p, Server s) {
		// Precondition: s is held by p. A null s (p holds no server) throws from freeServer. With
		// per-class statistics on, p's class must already have entered, as the assert requires.
		Stats classStats = null;
		freeServer (s);
		m_stats.removeBusy ();
		m_stats.exit ();
		if (m_classStats != null) {
			classStats = (Stats) m_classStats.get (p.getProcessClass ());
			assert (classStats != null);
			classStats.removeBusy ();
			classStats.exit ();
		}
		// A waiting process takes the server directly; the server returns to the free set only
		// when nobody waits.
		if (!waitQueue.isEmpty ()) {
			Process next = waitQueue.remove ();
			m_stats.removeWaiting ();
			m_stats.addBusy ();
			if (m_classStats != null) {
				Stats nextClassStats = (Stats) m_classStats.get (next.getProcessClass ());
				assert (nextClassStats != null);
				nextClassStats.removeWaiting ();
				nextClassStats.addBusy ();
			}
			if (model ().traceEnabled ()) {
				model ().traceEvent ("dequeue facility " + next.name ());
			}
			// Cancel any pending event of next, such as a timed_reserve timeout, before
			// rescheduling it after rtime. rtime is 0 for a plain waiter and the remaining service
			// time for a preempted one.
			if (model ().hasEvent (next)) {
				model ().cancel (next);
			}
			assignServer (s, next);
			model ().schedule (next.rtime, next);
		}
		else {
			m_freeServers.add (s);
		}
	}

	/**
	 * Returns true when p holds a server afterwards. With a free server this is a plain
	 * reservation. Otherwise p competes with the holder at the head of the busy heap and preempts
	 * it only at strictly higher priority; at equal priority p waits with rtime 0, as in xreserve.
	 */
	protected boolean preemptResume (Process p, double priority, double interval) {
		if (!m_freeServers.isEmpty ()) {
			xreserve (p);
			return true;
		}
		assert (!m_busyServers.isEmpty ());
		Server s = (Server) m_busyServers.element ();
		// p is counted as entered before it waits or takes the server, as in xreserve.
		m_stats.enter ();
		Stats classStats_p = null;
		if (m_classStats != null) {
			ProcessClass clp = p.getProcessClass ();
			classStats_p = (Stats) m_classStats.get (clp);
			if (classStats_p == null) {
				classStats_p = new Stats (clp);
				m_classStats.put (clp, classStats_p);
			}
			classStats_p.enter ();
		}
		if (priority <= s.process ().priority ()) {
			if (model ().traceEnabled ()) {
				model ().traceEvent ("facility " + name () + ", " + p.name () + p.identity () + " enqueued");
			}
			m_stats.addWaiting ();
			if (classStats_p != null) classStats_p.addWaiting ();
			p.rtime = 0.0;
			waitQueue.add (p);
			return false;
		}
		else {
			Process user = s.process ();
			freeServer (s);
			m_stats.removeBusy ();
			Stats classStats_user = null;
			if (m_classStats != null) {
				ProcessClass clu = user.getProcessClass ();
				classStats_user = (Stats) m_classStats.get (clu);
				if (classStats_user == null) {
					classStats_user = new Stats (clu);
					m_classStats.put (clu, classStats_user);
				}
				classStats_user.removeBusy ();
			}
			// The holder must have a scheduled event, the end of its hold. Its remaining time
			// becomes rtime: an event at 12.5 with the clock at 10 gives 2.5, run when it regains
			// a server.
			Model.EventItem ev = model ().cancel (user);
			double rtime = ev.time - model ().clock ();
			// keep a nonzero remaining time for the preempted process
			if (rtime == 0.0) rtime = 1.0E-30;
			user.rtime = rtime;
			if (model ().traceEnabled ()) {
				model ().traceEvent ("facility " + name () + ", " + user.name () + user.identity () + " preempted");
			}
			// The preempted holder goes back on the wait queue and counts as waiting.
			waitQueue.add (user);
			m_stats.addWaiting ();
			if (classStats_user != null) classStats_user.addWaiting ();
			++m_preemptCount;
			if (model ().traceEnabled ()) {
				model ().traceEvent ("facility " + name () + ", " + p.name () + p.identity () + " assigned server");
			}
			assignServer (s, p);
			m_stats.addBusy ();
			if (classStats_p != null) classStats_p.addBusy ();
			return true;
		}
	}

	public void dumpStatus (PrintStream out) {
		out.print (Align.left (name (), 14));
		out.print (Align.right (String.valueOf (num_busy ()), 2) + " of " + Align.right (String.valueOf (numServers ()), 2));
		out.print (Align.right (String.valueOf (qlength ()), 4));
		out.print ("    serv: ");
		for (int i = 0; i < numServers (); ++i) {
			if (servers[i].isBusy ()) {
				Process p = servers[i].process ();
				out.print (p.name () + "." + p.identity () + "  ");
			}
		}
		out.println ();
		out.print ("                             queue: ");
		
		// Prints at most 6 processes per line. The queue is drained to read it in order and is
		// then refilled from the list.
		int n = 0;
		List look = new LinkedList();
		
		while (!waitQueue.isEmpty ()) {
			if (n >= 6) {
				out.println ();
				out.println ("                                    ");
				n = 0;
			}
			Process p = waitQueue.remove ();
			look.add (p);
			out.print (p.name () + "." + p.identity () + "  ");
			n++;
		}
		if (look.isEmpty () || n > 0) {
			out.println ();
		}
		for(Iterator it = look.iterator(); it.hasNext();) {
			waitQueue.add ((Process)it.next ());
		}
	}

	/**
	 * Return the facility's queue
	 */
	public ProcessQueue getQueue () {
		return waitQueue;
	}

	/**
	 * Return the first process waiting on facility queue
	 */
	public Process first_process () {
		return waitQueue.peek ();
	}

	/**
	 * Remove the first process waiting on facility queue
	 */
	public Process remove_first_process () {
		Process p;
		if (!waitQueue.isEmpty ()) {
			p = waitQueue.remove ();
			if (p != null) {
				abortWaiting (p);
				if (model ().traceEnabled ()) {
					model ().traceEvent ("remove " + p.name () + "." + p.identity ());
				}
			}			
		}
		else {
			p = null;
		}
		return p;
	}

	/**
	 * Return the last process waiting on facility queue
	 */
	public Process last_process () {
		if (!waitQueue.isEmpty ()) {
			return waitQueue.lastProcess ();
		}
		else {
			return null;
		}
	}

	/**
	 * Return the processes waiting in the facility's queue
	 */
	public List process_list () {
		List pList = new LinkedList();
		while (!waitQueue.isEmpty ()) {
			pList.add (waitQueue.remove ());
		}
		for(Iterator it = pList.iterator(); it.hasNext();) {
			waitQueue.add ((Process)it.next ());
		}
		return pList;
	}

	/**
	 * Remove a process from the queue. The process needs to be in the queue
	 */
	public Process remove_process (Process pr) {
		// Precondition: pr is in the queue, because the waiting counts are lowered regardless.
		waitQueue.remove (pr);
		abortWaiting (pr);
		if (model ().traceEnabled ()) {
			model ().traceEvent ("remove " + pr.name () + "." + pr.identity ());
		}
		return pr;
	}

	/**
	 * Insert a process into the facility's queue
	 * 
	 * @param p
	 *        the process to be inserted in the queue
	 */
	public void insert_process (Process p) {
		if (model ().traceEnabled ()) {
			model ().traceEvent ("insert " + p.name () + "." + p.identity ());
		}
		// Goes through xreserve, so with a free server p takes it and is scheduled after p.rtime
		// instead of waiting.
		Server s = xreserve(p);
		if (s != null) {
			model ().schedule (p.rtime, p);
		}
	}

	/**
	 * Return the facility's queue in a List
	 */
	public List processList () {
		// Returns a separate list; the queue is drained and refilled to read it in order.
		List pList = new LinkedList();
		while (!waitQueue.isEmpty ()) {
			pList.add (waitQueue.remove ());
		}
		for(Iterator it = pList.iterator(); it.hasNext();) {
			waitQueue.add ((Process)it.next ());
		}
		return pList;
	}


	/**
	 * Time-weighted counters. At each change a sum grows by the count times the time elapsed, e.g.
	 * 2 busy servers from clock 10 to 15 add 10 to the busy sum.
	 */
	protected final class Stats implements FacilityStats {
		
		private double m_resetTime;
		private ProcessClass m_processClass;
		
		protected Stats (ProcessClass cl) {
			m_processClass = cl;
			double clock = model ().clock ();
			// Elapsed time starts at the facility's start or last reset; reset() moves it to the
			// current clock.
			m_resetTime = m_startTime;
			m_busyLastChange = clock;
			m_waitLastChange = clock;
		}
		
		/**
		 * Sum brought up to the current clock, as waitingTime is.
		 */
		public double busyTime () {
			updateBusy ();
			return m_busySum;
		}
		
		public int completions () {
			return m_completions;
		}
		
		public double elapsedTime () {
			return model ().clock () - m_resetTime;
		}
		
		public ProcessClass processClass () {
			return m_processClass;
		}
		
		public double queueLength () {
			// Mean number of processes present: waiting 30 plus busy 50 over elapsed 100 gives
			// 0.8. All ratios return 0 instead of dividing by zero.
			return (elapsedTime() > 0.0) ? (waitingTime() + busyTime ()) / elapsedTime () : 0.0;
		}
		
		public double responseTime () {
			return (completions() > 0) ? (waitingTime() + busyTime()) / completions() : 0.0;
		}
		
		public double serviceTime () {
			return (completions() > 0) ? busyTime() / completions() : 0.0;
		}
		
		public double throughput () {
			return (elapsedTime() > 0.0) ? completions() / elapsedTime() : 0.0;
		}
		
		public double utilization () {
			return (elapsedTime() > 0.0) ? busyTime() / elapsedTime() : 0.0;
		}
		
		public double waitingTime () {
			updateWait ();
			return m_waitSum;
		}
		
		protected void reset () {
			double clock = model ().clock ();
			m_completions = 0;
			m_resetTime = clock;
			m_busySum = 0.0;
			m_busyLastChange = clock;
			m_waitSum = 0.0;
			m_waitLastChange = clock;
		}
		
		protected void enter () {
			++m_numActive;
		}
		
		protected void exit () {
			assert (m_numActive > 0);
			--m_numActive;
			++m_completions;
		}
		
		protected void exitWaiting () {
			assert (m_numActive > 0);
			updateWait ();
			--m_waitNum;
		}
		
		/**
		 * Leaves without counting a completion.
		 */
		protected void abort () {
			assert (m_numActive > 0);
			--m_numActive;
		}
		
		public int count() {
			return m_numActive;
		}
		
		protected void addBusy () {
			assert (m_busyNum < m_numActive);
			// Each sum is updated before its count changes, so the previous span is weighted by
			// the old count.
			updateBusy ();
			++m_busyNum;
		}
		
		protected void removeBusy () {
			assert (m_busyNum > 0);
			updateBusy ();
			--m_busyNum;
		}
		
		protected void addWaiting () {
			assert (m_waitNum < m_numActive);
			updateWait ();
			++m_waitNum;
		}
		
		protected void removeWaiting () {
			assert (m_waitNum > 0);
			updateWait ();
			--m_waitNum;
		}
		
		private void updateBusy () {
			double clock = model ().clock ();
			m_busySum += m_busyNum * (clock - m_busyLastChange);
			m_busyLastChange = clock;
		}
		
		private void updateWait () {
			double clock = model ().clock ();
			m_waitSum += m_waitNum * (clock - m_waitLastChange);
			m_waitLastChange = clock;
		}
		
		/**
		 * Adds a service time directly and counts a completion, without touching the busy count.
		 */
		protected void removeInfBusy (double t) {
			m_busySum += t;
			++m_completions;
		}
		
		private int m_completions = 0;
		
		private int m_numActive = 0;
		
		private int m_busyNum = 0;
		
		private double m_busySum = 0.0;
		
		private double m_busyLastChange;
		
		private int m_waitNum = 0;
		
		private double m_waitSum = 0.0;
		
		private double m_waitLastChange;
		
	}

	private void assignServer (Server s, Process p) {
		// s.assign must come before adding to the busy heap, whose comparator reads s.process().
		s.assign (p);
		m_proc2server.put (p, s);
		m_busyServers.add (s);
	}

	private void freeServer (Server s) {
		if (s == null) {
			throw new RuntimeException ("facility: tried to free unassigned server");
		}
		// Removed from the busy heap before s.release for the same reason. s is not returned to
		// the free set; the caller decides. values().remove drops the map entry whose value is s.
		m_busyServers.remove (s);
		m_proc2server.values ().remove (s);
		s.release ();
	}

	private final PriorityQueue m_freeServers = new HeapPriorityQueue (s_freeComparator);

	private final PriorityQueue m_busyServers = new HeapPriorityQueue (s_busyComparator);

	private final HashMap m_proc2server = new HashMap ();

	/**
	 * Counts preemptions made by preemptResume.
	 */
	private int m_preemptCount = 0;

	protected static final double EPS = 1.0E-6;

	private final String m_type;

	private double m_startTime;

	private int m_numServers;

	protected final Stats m_stats;

	protected Map m_classStats;

  /**
   * Orders busy servers by the holding process's priority; every server in that heap must have a
   * process.
   */
  private static final Comparator s_busyComparator;

 	private static final Comparator s_freeComparator;

 	static {
		s_busyComparator = new Comparator () {
			public int compare (Object o1, Object o2) {
				Server s1 = (Server) o1;
				Server s2 = (Server) o2;
				assert (s1 != null);
				assert (s2 != null);
				assert (s1.process () != null);
				assert (s2.process () != null);
				return s2.process ().priority () - s1.process ().priority ();
			}
		};
		s_freeComparator = new Comparator () {
			public int compare (Object o1, Object o2) {
				Server s1 = (Server) o1;
				Server s2 = (Server) o2;
				return s2.index () - s1.index ();
			}
		};
	}

}
