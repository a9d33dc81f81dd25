package com.obvitor.csim;

/**
 * Facility with priority preemptive-resume service.
 */
public class PRERESFacility extends Facility {

	public PRERESFacility() {
		this(1);
	}

	public PRERESFacility(int numServers) {
		this("def", numServers);
	}

	public PRERESFacility(String name) {
		this(name, 1);
	}

	public PRERESFacility(String name, int numServers) {
		super(name, "preRes", numServers);
	}

	/**
	 * Obtain a server by preemptive resume at the priority of the active
	 * process, suspending the process if no server was obtained at once.
	 * Then hold for the service interval and release the facility.
	 */
	protected void useFunc(double interval) {

		// Static, so it counts callers currently inside useFunc across all PRERESFacility
		// instances.
		s_current++;
		Process p = model().getActiveProcess();
		boolean result = preemptResume(p, p.priority(), interval);

		// On false, the process suspends until fired and then holds for the full interval.
		if (!result) {
			// no server obtained yet
			p.suspendAndFire();
		}
		p.hold(interval);
		xrelease();
		s_current--;
	}

	private static int s_current = 0;
}
