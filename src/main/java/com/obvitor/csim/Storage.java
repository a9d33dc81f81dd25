package com.obvitor.csim;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
   The Storage class models storage groups, pools that Processes can
   allocate and deallocate units from.  To allocate from this
   store, Processes call allocate; to release to this store,
   Processes call deallocate.  Waiting processes go
   into a queue.
   **/




public class Storage extends AbstractResource{

    /**
     * Kept within 0..m_capacity: allocating more than the capacity throws, and so does a
     * deallocation that would push this past it.
     */
    private int             m_capacity;
    private int             m_available;
    private final ProcessQueue        m_waitQueue;
    private double          m_lastChangeTime;
    /**
     * Sum of units in use multiplied by the time they were held. For example, 3 units held for 2.0
     * time units adds 6.0.
     */
    private double          m_busySum;
    private int             m_sumAllocs;
    private int             m_allocCount;
    private int             m_sumDeallocs;
    private int             m_deallocCount;
    private double          m_startTime;

    /**
       Class constructor.  Uses the current model.
     **/
    public Storage(String name, int capacity){
	this(name, capacity, Model.currentModel());
    }

    /**
       Group class constructor.
       Parameters (input):
       <i>name</i>: name of group.
       <i>capacity</i>: initial capacity of group.
       <i>model</i>: model attached to group.
     **/
    public Storage(String name, int capacity, Model model){
	super("storage", name, model);
	m_capacity = capacity;
	m_waitQueue = new ProcessQueue(model);
	m_available = m_capacity;
	// The wait queue has to exist before this call, because reset() resets it.
	reset();
	if (model().traceEnabled()) {
	    Process process = model().getActiveProcess();
	    String traceMessage = "init storage " + name() + " capacity " + String.valueOf(m_capacity);
	    model().traceEvent(process, traceMessage);
	}
    }

    public void collect(){}


    /**
       Allocates `amt' units to the current Process.
     **/
    public void allocate(int amt){
	model().checkThread();
	Process process = model().getActiveProcess();
	if (model().traceEnabled()){
	    model().traceEvent("allocate " + name() + " avail " + m_available + " amt " + amt);
	}
	xallocate(process, amt);
    }

    /**
       Deallocates `amt' units from the current Process.
       @see Storage#allocate
    **/
    public void deallocate(int amt){
	model().checkThread();
	Process process = model().getActiveProcess();
	if (model().traceEnabled()){
	    model().traceEvent("deallocate " + name() + " avail " + m_available + " amt " + amt);
	}
	xdeallocate(process, amt);
    }

    /**
       Tries to allocate `amt' units, giving up after `timeout'.
       Returns `true' if the storage was allocated before timing out,
       `false' if a timeout occurs.
     **/
    public boolean timed_allocate(int amt, double timeout){
	boolean result;
        Process process = model().getActiveProcess();
	model().checkThread();
	if (model().traceEnabled()){
	    String timeText = Model.s_timeFormat.format(timeout);
	    model().traceEvent("timed allocate: " + name() + " " + String.valueOf(amt) + " " + timeText);
	}
	// The wake-up is scheduled before the allocation attempt. If the process suspends, it resumes
	// either because units were granted or because this timeout fired.
	model().schedule(timeout);
	xallocate(process, amt);
	// A process that is still in a queue after resuming was woken by the timeout, not by a grant.
	if(process.queue() != null){
	    assert !model().hasEvent(process);
	    /* timed out */
	    if (model().traceEnabled())
		model().traceEvent("timed out at " + name());
            // Leaving the process queued would let a later deallocate grant units to a process
            // that has already given up.
            m_waitQueue.remove(process);
	    // A request behind it may fit the free units.
	    grantWaiting();
	    result = false;
	} else {
	    if (model().traceEnabled())
		model().traceEvent("timed_alloc got " + name());
	    // The timeout event is still pending when units were available at once. Cancelling it
	    // stops a stray wake-up later.
	    if (model().hasEvent(process))
		model().cancel(process);
	    result = true;
	}
	return result;
    }


    /**
       Returns the amount of time since reset was last called.
     **/
    public double elapsedTime(){return model().clock() - m_startTime;}

    /**
       Returns a storage's capacity.
     **/
    public int capacity(){return m_capacity;}

    /**
       Returns a storage's current queue length.
     **/
    public int qlength(){return m_waitQueue.size();}

    /**
       Returns a storage's available capacity.
     **/
    public int available(){return m_available;}

    /**
       Returns a storage's cumulative busy time.
     **/
    public double busySum(){return m_busySum;}

    /**
       Returns a storage's cumulative waiting time.
     **/
    public double waitingTime(){
	return m_waitQueue.waitTime();
    }

    /**
       returns a storage's cumulative allocated storage.
     **/
    public int sumAllocs(){return m_sumAllocs;}

    /**
       Returns a storage's cumulative released amount.
     **/
    public int sumDeallocs(){return m_sumDeallocs;}

    /**
       Returns a storage's cumulative allocate count.
     **/
    public int allocCount(){return m_allocCount;}

    /**
       Returns a storage's cumulative deallocation count.
     **/
    public int deallocCount(){return m_deallocCount;}

    /**
       Returns a storage's utilization.
     **/
    public double utilization(){
	// Returns 0 when no time has passed or the capacity is 0. For example, busySum 30 over 10 time
	// units with capacity 4 gives 0.75.
	if (elapsedTime() * capacity() > 0.0){
	    return busySum() / (elapsedTime() * capacity());
	} else {
	    return 0.0;
	}
    }

    /**
       Returns a storage's average queue length since the last reset.
     **/
    public double queueLength(){
	if (elapsedTime() > 0.0) {
	    // For example, 20 of accumulated waiting over 10 time units gives an average queue length
	    // of 2.0.
	    return waitingTime() / elapsedTime();
	} else {
	    return 0.0;
	}
    }

    /**
       Returns a storage's average response time since the last reset.
     **/
    public double responseTime(){
	if (allocCount() > 0){
	    // Average waiting time per allocation. Returns 0 before any allocation.
	    return waitingTime() / allocCount();
	} else {
	    return 0.0;
	}
    }

    /**
       Resets all statistics.
     **/
    public void reset(){
	m_busySum = 0.0;
	m_sumAllocs = 0;
	m_allocCount = 0;
	m_sumDeallocs = 0;
	m_deallocCount = 0;
	// elapsedTime() and the averages are measured from this clock value. Capacity and available
	// units are left unchanged.
	m_startTime = model().clock();
	m_lastChangeTime = m_startTime;
	m_waitQueue.reset();
    }

    /**
       Returns the queue of processes waiting at a storage queue.
     **/
    public ProcessQueue getQueue(){return m_waitQueue;}

    /**
       Returns the process at the front of the queue.
     **/
    public Process first_process(){
	if(!m_waitQueue.isEmpty()){
	    return m_waitQueue.peek();
	} else {
	    return null;
	}
    }

    /**
       Returns the process at the end of the queue.
     **/
    public Process last_process(){
	if(!m_waitQueue.isEmpty()){
	    return m_waitQueue.lastProcess();
	} else {
	    return null;
	}
    }

    /**
       Removes the specified process `pr' from the queue.
     **/
    public Process remove_process(Process pr){
	// Returns pr whenever the queue is non-empty, whether or not pr was in it.
	if(!m_waitQueue.isEmpty()){
	    m_waitQueue.remove(pr);
	    if (model().traceEnabled())
		model().traceEvent("remove " + pr.name() + "." + pr.identity());
	    return pr;
	} else {
	    return null;
	}
    }

    /**
       Puts process `pr' on the wait queue.
     **/
    public void insert_process(Process pr){
	if (model().traceEnabled()){
	    model().traceEvent("insert " + pr.name() + "." + pr.identity());
	}
	// Enqueues without checking available units or priority.
	m_waitQueue.add(pr);
    }

    /**
       Returns a list (of type java.util.List)  of waiting processes
       at the storage.
     **/
    public List process_list(){
	// Drains the queue to take a snapshot, then adds every process back. The queue afterwards
	// holds the same processes.
	List pList = new LinkedList();
	while (!m_waitQueue.isEmpty()){
	    pList.add(m_waitQueue.remove());
	}
	/* now, add the processes back to the Queue;
	   can't do it in the above loop, because that
	   would remove and re-add the same process forever.
	   */
	Iterator it = pList.iterator();
	while(it.hasNext()){
	    m_waitQueue.add((Process)it.next());
	}
	return pList;
    }


    protected void xallocate(int amt){
	Process process = model().getActiveProcess();
	xallocate(process,amt);
    }

    protected void xallocate(Process pr, int amt){

		// A request larger than the whole capacity could never be met, so it fails instead of
		// waiting forever.
		if (amt > m_capacity)
		    throw new RuntimeException("storage: allocate amt > capacity");
		// Recorded on the process so xdeallocate knows how many units to grant when it later
		// dequeues it.
		pr.storageRequest = amt;
		// wait behind queued processes of equal or higher priority
		if (!m_waitQueue.isEmpty() && (pr.priority() <= m_waitQueue.peek().priority())) {
		    m_waitQueue.add(pr);
		    // Suspends only when running on the process's own thread. Otherwise the process is
		    // just enqueued.
		    if (pr.thread() == Thread.currentThread())
			pr.suspendAndFire();
		    return;
		}
		int thisAmt = pr.storageRequest;
		if (m_available < thisAmt){
		    // Stats and units for a queued request are settled by xdeallocate when it grants them,
		    // not here.
		    m_waitQueue.add(pr);
		    if (pr.thread() == Thread.currentThread()) {
			pr.suspendAndFire();
		    }
		    return;
		}
		// Stats are updated before the level changes, so the busy-time piece uses the level held
		// since the last change.
		updateAllocStats(thisAmt);
		m_available -= thisAmt;
    }


    protected void updateAllocStats(int amt){
	m_sumAllocs += amt;
	m_allocCount += 1;
	// For example, capacity 10, available 6, last change at 2.0 and clock 5.0 adds 4 × 3 = 12.
	m_busySum += (m_capacity - m_available) * (model().clock() - m_lastChangeTime);
	m_lastChangeTime = model().clock();
    }

    protected void xdeallocate(int amt){
	Process process = model().getActiveProcess();
	xdeallocate(process,amt);
    }

    protected void xdeallocate(Process process, int amt){
	// For example, capacity 10 with 8 available makes a deallocation of 3 throw.
	if (amt + m_available > m_capacity)
	    throw new RuntimeException("storage: deallocate amt + available > capacity");
	updateDeallocStats(amt);
	m_available += amt;
	grantWaiting();
    }

    /**
       Hands free units to waiting processes in queue order while they fit.
     **/
    protected void grantWaiting(){
	while (!m_waitQueue.isEmpty() && m_available > 0
	       && m_waitQueue.peek().storageRequest <= m_available) {
		Process next = m_waitQueue.remove();
		int thisAmt = next.storageRequest;
		if (model().traceEnabled()){
		    model().traceEvent(next, "allocate1 " + next.name() + " avail " + m_available + " amt " + thisAmt);
		}
		updateAllocStats(thisAmt);
		m_available -= thisAmt;
		// Clears any other queue entry or pending event, such as a timed_allocate timeout, so the
		// process resumes only through the zero-delay schedule below.
		if (next.queue() != null) {
		    next.queue().remove(next);
		} else if (model().hasEvent(next)){
		    model().cancel(next);
		}
		model().schedule(0.0,next);
	}
    }

    protected void updateDeallocStats(int amt){
	m_busySum += (m_capacity - m_available) * (model().clock() - m_lastChangeTime);
	m_lastChangeTime = model().clock();
	m_sumDeallocs += amt;
	m_deallocCount += 1;
    }


}
