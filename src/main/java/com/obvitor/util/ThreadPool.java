package com.obvitor.util;

import java.util.Stack;

/**
 * A pool of (reusable) threads that run Runnables.
 *
 * An unbounded pool is handy when a task needs to perform small number of
 * given units of work.  The first time the work is needed, there is no
 * previous thread, so a new one is created.  After the work is completed, the
 * thread isn't destroyed but is instead placed in a pool.  The next time the
 * work is to be performed, it can reuse an existing thread.
 *
 * It encapsulates many difficult details, such as thread cleanup, and
 * protects users from doing a lot of thread housekeeping manually.  This also
 * allows the user to focus on the creation of the task to run, which is the
 * main focus.
 *
 */
public final class ThreadPool
	{
	/**
	 * Create a pool.
	 *
	 * <b>IMPORTANT:</b> The ThreadGroup given here must be known to be
	 * thread-safe!  It is fundamentally unsafe to use the default thread
	 * group, since that can be used by many threads within the system.
	 * @param g The ThreadGroup in which to allocate the new threads.
	 */
	public ThreadPool(final ThreadGroup g)
		{
		m_threadGroup = g;
		}

	/**
	 * Clear what is in the pool.
	 */
	public synchronized void clear()
		{
		while (!m_pool.empty())
			{
			Runner r = (Runner)m_pool.pop();
			r.stop();
			}
		}

	/**
	 * Disable the pool.  This allows one to be sure to drop any threads when
	 * the client is sure that no more tasks will be needed.
	 */
	public synchronized void disable()
		{
		clear();
		m_enabled = false;
		}

	/**
	 * Empty?
	 * @return True iff the pool is empty.
	 */
	public boolean empty()
		{
		return m_pool.empty();
		}

	/**
	 * Enable the pool, if it has been disabled.  When the pool is disabled, all
	 * the threads are thrown out.  Once it is allowed to be used again, the
	 * threads will have to be recreated rather than being reused.  This will
	 * only occur if the user had previously used the pool and then disabled
	 * it.
	 */
	public synchronized void enable()
		{
		m_enabled = true;
		}

	/**
	 * Put a task on a thread in the pool and get back the thread that it is
	 * using.
	 *
	 * This function may block for a short time while it gains package-private
	 * access to a thread (it synchronizes on the pool) and then connects a
	 * runnable to it.  Once executing, the runnable takes the place of the
	 * runnable that was previously running and the "pool engine" will be
	 * responsible for putting the executing thread back in the pool when the
	 * runnable has finished.  Finally, this function returns a reference to
	 * the thread that is the home to the given runnable to the requestor.
	 * The thread outlives the runnable and waits for the next one, so joining
	 * it does not wait for the runnable to finish, and an interrupt may reach
	 * a later runnable.
	 *
	 * @param task Task to execute.
	 */
	public synchronized Thread get(final Runnable task)
		{
		// Get a designated runner, either from the pool or if the pool is
		// empty, allocate a new one.
		Runner r;
		if (m_pool.empty())
			{
			// A new runner starts its thread at once. The thread blocks in waitForTarget until
			// execute below hands it the task.
			r = new Runner(m_nextId);
			m_nextId++;
			}
		else
			r = (Runner)m_pool.pop();
		// Have the runner execute the runnable and return the running thread.
		r.execute(task);
		// The thread outlives the task and runs later tasks once its runner is back in the pool.
		return r.thread();
		}

	/**
	 * Size.
	 * @return Size of the current pool.
	 */
	public int size()
		{
		return m_pool.size();
		}

	/**
	 * Release a runner to the pool.
	 * @param r Runner to release. 
	 */
	private synchronized void release(final Runner r)
		{
		// While disabled, finishing runners are stopped instead of pooled. This is how disable
		// reaches runners that were still busy when clear ran.
		if (m_enabled)
			m_pool.push(r);
		else
			r.stop();
		}

	/**
	 * Local Runnable to get inside Threads managed by this class.
	 */
	private final class Runner implements Runnable
		{
		/**
		 * Constructor.
		 * @param id Id to give this runner.
		 */
		public Runner(final int id)
			{
			m_id = id;
			m_thread = new Thread(m_threadGroup, this);
			m_timeToDie = false;
			// Daemon threads let the JVM exit while idle runners are still waiting.
			m_thread.setDaemon(true);
			// The thread is started last, after the fields it reads have been set.
			m_thread.start();
			}

		/**
		 * Execute the given runnable.
		 * @param target Runnable to run. 
		 */
		public synchronized void execute(final Runnable target)
			{
			// A runner reaches execute only when new or popped from the pool, and run nulls the
			// target before releasing it.
			assert m_target == null;
			assert target != null;
			m_target = target;
			// If the runner is currently blocked at the waitForTarget() call
			// in the ``run'' method, this will wake the runner so he can work.
			notifyAll();
			}

		/**
		 * Inform the thread that it is time to die, eventually.
		 */
		public synchronized void stop()
			{
			// Clearing the target makes waitForTarget see the death flag rather than run a pending
			// task.
			m_target = null;
			m_timeToDie = true;
			// If the runner is currently blocked at the waitForTarget() call
			// in the ``run'' method, this will wake the runner so he can
			// (eventually) die.
			notifyAll();
			}

		/**
		 * Runnable.
		 */
		public void run()
			{
			debugTrace("Start");
			for (;;)
				{
				// Wait for a runnable to execute.
				debugTrace("Waiting");
				// A ThreadDeath thrown here is outside the try below, so it ends the loop and the
				// thread.
				waitForTarget();

				// Run runnable.
				debugTrace("Running");
				try
					{
					// A ThreadDeath from the task is caught so the runner still returns to the
					// pool. Any other exception ends this thread, and the runner is never
					// released.
					m_target.run();
					}
				catch(ThreadDeath t)
					{
					// ThreadDeath was caught, so do nothing and just finish
					// this round before dying.
					}

				// Null this before releasing so the runner can be handed a
				// new target.
				debugTrace("Finished");
				// This must happen before release. Once the runner is pushed, another get may call
				// execute, which asserts a null target.
				m_target = null;
				release(this);
				}
			}

		/**
		 * Get the thread.
		 * @return Thread this class is running in.
		 */
		public Thread thread()
			{
			return m_thread;
			}

		/**
		 * Debug trace.
		 * @param msg Message to add to trace.
		 */
		private void debugTrace(final String msg)
			{
			if (s_trace)
				System.err.println("Runner " + m_id + ":  " + msg + ".");
			}

		/**
		 * Wait for a runnable to execute.
		 */
		private synchronized void waitForTarget()
			{
			// The loop rechecks after every wake, so spurious wakeups and swallowed interrupts
			// just go back to waiting.
			while (m_target == null)
				{
				if (m_timeToDie)
					{
					debugTrace("End");
					throw new ThreadDeath();
					}

				try
					{
					// Wait for an event to wake me up.  Presumably this is
					// one of two events.  Either a new runnable has been set
					// for me to run, in which case the caller of `execute`
					// will wake me, or the caller wants me to die, in which
					// case the thread calling `stop` will wake me.
					wait();
					}
				catch(InterruptedException e)
					{
					}
				}
			}

		/** ID of the runner. */
		private final int m_id;

		/** Actual thread in which to run. */
		private final Thread m_thread;

		/** Task to do. */
		private Runnable m_target;

		/** True if this runner should die. */
		private boolean m_timeToDie;
		}

	/**
	 * Enabled?
	 */
	private boolean m_enabled = true;

	/**
	 * Next id to assign to a runner.
	 */
	private int m_nextId = 1;

	/**
	 * Pool.
	 */
	private final Stack m_pool = new Stack();

	/**
	 * Thread group.
	 */
	private final ThreadGroup m_threadGroup;

	/**
	 * Turn on tracing.
	 */
	private static final boolean s_trace = false;
	}
