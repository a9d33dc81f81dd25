package com.obvitor.csim;

/**
 * A collection of events.
 */
public class EventSet {

	/**
	 * Returned by the timed_ variants when the timeout fires before any event in the set is
	 * recognized.
	 */
	public static final int TIMED_OUT = -1;

	private String m_name;
	private final Model m_model;
	private final Event[] m_events;
	private final Event m_setEvent;

	/**
	 * Create an event set consisting of an array newly-created events.
	 */
	public EventSet (String name, int numEvents) {
		m_name = name;
		m_model = Model.currentModel ();
		if (m_model.traceEnabled ()) {
			m_model.traceEvent ("create event set " + name);
		}
		// The set event stands for "some member has occurred"; processes waiting on the whole set
		// wait or queue on it. Each member is named "<name>[i]" and is told its set and its index
		// i, which is the index the wait and queue methods return.
		m_setEvent = new Event (m_name + ".set");
		m_events = new Event[numEvents];
		for (int i = 0; i < numEvents; ++i) {
			Event e = new Event (m_name + "[" + i + "]");
			m_events[i] = e;
			e.assignSet (this, i);
		}
	}

	/**
	 * Uses the given array itself, not a copy, and binds each element to this set with its array
	 * position as its index. A null element throws NullPointerException.
	 */
	public EventSet (String name, Event[] events) {
		m_name = name;
		m_model = Model.currentModel ();
		if (m_model.traceEnabled ()) {
			m_model.traceEvent ("create event set " + name);
		}
		m_setEvent = new Event (m_name + ".set");
		m_events = events;
		for (int i = 0; i < m_events.length; ++i) {
			m_events[i].assignSet (this, i);
		}
	}

	/**
	 * Return the specified event.
	 */
	public Event get (int index) {
		return m_events[index];
	}

	/**
	 * Return the model
	 */
	public Model model () {
		return m_model;
	}

	/**
	 * Return the name
	 */
	public String name () {
		return m_name;
	}

	/**
	 * Reset all events in this set
	 */
	public void reset () {
		m_setEvent.reset ();
		for (int i = 0; i < m_events.length; ++i) {
			m_events[i].reset ();
		}
	}

	/**
	 * Monitor all events in this set for purpose of tracing
	 */
	public void monitor () {
		m_setEvent.monitor ();
		for (int i = 0; i < m_events.length; ++i) {
			m_events[i].monitor ();
		}
	}

	/**
	 * Queue to any of the events in the set.
	 * 
	 * @return the index of the event that is recognized
	 */
	public int queue_any () {
		int index = -1;
		sanityCheck ();
		if (m_model.traceEnabled ()) {
			m_model.traceEvent ("queue any event " + name ());
		}
		// Suspend on the set event only when no member is set. On wakeup the recognized index is
		// read from the process's eventIndex rather than found by scanning.
		if (!m_setEvent.occurred ()) {
			Process p = m_model.getActiveProcess ();
			m_setEvent.queue ();
			index = p.eventIndex;
		}
		else {
			index = findAndClearEvent ();
		}
		sanityCheck ();
		if (m_model.traceEnabled ()) {
			m_model.traceEvent ("set " + name () + ", event " + index + " recognized");
		}
		return index;
	}

	/**
	 * Queue to any of the events in the set. If no event occurred in this set
	 * within timeout, the current process is awakened and TIMED_OUT is
	 * returned.
	 * 
	 * @param timeout
	 *        maximum time to wait
	 * 
	 * @return the index of the event that is recognized
	 */
	public int timed_queue_any (double timeout) {
		Process p = m_model.getActiveProcess ();
		sanityCheck ();
		if (m_model.traceEnabled ()) {
			String str = Model.s_timeFormat.format (timeout);
			m_model.traceEvent ("timed queue any: " + name () + " " + str);
		}
		// The timeout wakeup is scheduled before queue_any because queue_any suspends the process.
		// A process still on a queue afterwards was woken by the timeout, not by an event.
		m_model.schedule (timeout);
		int index = queue_any ();
		if (p.queue () != null) {
			assert (!m_model.hasEvent (p));
			if (m_model.traceEnabled ()) {
				m_model.traceEvent ("timed out at " + m_setEvent.name ());
			}
			m_setEvent.removeQueue (p);
			index = TIMED_OUT;
		}
		else {
			if (m_model.traceEnabled ()) {
				m_model.traceEvent ("timed_q recog evt " + m_setEvent.name ());
			}
			// An event was recognized, possibly without suspending. Drop the pending timeout so it
			// does not wake the process later.
			if (m_model.hasEvent (p)) {
				m_model.cancel (p);
			}
		}
		sanityCheck ();
		return index;
	}

	/**
	 * Wait for any of the events in the set. If no event occurred in this set
	 * within timeout, the current process is awakened and TIMED_OUT is
	 * returned.
	 * 
	 * @param timeout
	 *        maximum time to wait
	 * 
	 * @return the index of the event that is recognized
	 */
	public int timed_wait_any (double timeout) {
		Process p = m_model.getActiveProcess ();
		sanityCheck ();
		if (m_model.traceEnabled ()) {
			String str = Model.s_timeFormat.format (timeout);
			m_model.traceEvent ("timed wait any: " + name () + " " + str);
		}
		m_model.schedule (timeout);
		int index = wait_any ();
		if (p.queue () != null) {
			assert (!m_model.hasEvent (p));
			if (m_model.traceEnabled ()) {
				m_model.traceEvent ("timed out at " + m_setEvent.name ());
			}
			m_setEvent.removeWait (p);
			index = TIMED_OUT;
		}
		else {
			if (m_model.traceEnabled ()) {
				m_model.traceEvent ("timed_w recog evt " + m_setEvent.name ());
			}
			if (m_model.hasEvent (p)) {
				m_model.cancel (p);
			}
		}
		sanityCheck ();
		return index;
	}

	/**
	 * Mark the event set as used. If no event within this set has occurred,
	 * suspend current process until one of the events in the set occurs.
	 * 
	 * @return the index of the event that is recognized
	 */
	public int wait_any () {
		if (m_model.traceEnabled ()) {
			m_model.traceEvent ("wait any event " + name ());
		}
		sanityCheck ();
		int index;
		if (!m_setEvent.occurred ()) {
			Process p = m_model.getActiveProcess ();
			m_setEvent.untimed_wait ();
			index = p.eventIndex;
		}
		else {
			index = findAndClearEvent ();
		}
		sanityCheck ();
		if (m_model.traceEnabled ()) {
			m_model.traceEvent ("set " + name () + ", evnt " + index + " rec");
		}
		return index;
	}

	//
	// for internal use
	//

	void onEventClear (Event ev) {
		// m_numSets counts members currently set. The set event clears only when the last one
		// clears: with 2 set and one clearing, the set event stays occurred.
		assert (m_numSets > 0);
		--m_numSets;
		if (m_numSets == 0) {
			m_setEvent.doClear ();
		}
	}

	/**
	 * Records one more set member and passes its index to the set event. The result of doSet is
	 * returned to the member.
	 */
	int onEventSet (Event ev) {
		assert (m_numSets < m_events.length);
		++m_numSets;
		return m_setEvent.doSet (ev.index ());
	}

	/**
	 * The lowest index wins when several members are set. A member stays set while processes are
	 * still queued on it. Reaching the throw means the set event reported an occurrence that no
	 * member holds.
	 */
	private int findAndClearEvent () {
		for (int i = 0; i < m_events.length; ++i) {
			Event e = m_events[i];
			if (e.occurred ()) {
				if (e.qlength () == 0) {
					e.doClear ();
				}
				return i;
			}
		}
		throw new IllegalStateException ("eventSet: could not find event");
	}

	private int m_numSets = 0;

	private final void sanityCheck () {
	}

	private static final boolean s_debug = false;

}
