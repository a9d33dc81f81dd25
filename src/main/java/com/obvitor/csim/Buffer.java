package com.obvitor.csim;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
    Buffer is a resource that represents a storage facility
    of limited size. Processes get units from it and put units
    into it, waiting while the request cannot be satisfied.
*/
public class Buffer extends AbstractResource {
    /**
	@param name The name of the buffer must be set here.
	@param size The maximum capacity of the buffer.
    */
    public Buffer(String name, int size) {
	this(name, size, Model.currentModel());
    }

    /**
	@param name The name of the buffer must be set here.
	@param size The maximum capacity of the buffer.
	@param model The model in which this object will be created.
    */
    public Buffer(String name, int size, Model model) {
	super("buffer", name, model);
	m_size = size;
	m_current = 0;
	
	m_getQueue = new ProcessQueue(model);
	m_putQueue = new ProcessQueue(model);
	
	m_putCurrent = 0;
	m_getCurrent = 0;
	// reset() calls reset on both queues, so it must run after they are created.
	this.reset();
	if (model.traceEnabled()) {
	    Process p = model.getActiveProcess();
	    String str = "init buffer " + name() + " size " + String.valueOf(m_size);
	    model.traceEvent(p, str);
	}   
    }

    /**
	Does nothing in a buffer.
     */
    public void collect() {
        
    }
    
    /**
	Resets the statistics kept by the Buffer object.
    */
    public void reset() {
	// m_current, m_getCurrent and m_putCurrent are kept, because units and waiting requests still
	// exist after a reset.
	m_putTotal = 0;
	m_getTotal = 0;
	m_putSum = 0.0;
	m_getSum = 0.0;
	m_putCount = 0;
	m_getCount = 0;
	m_getQueue.reset();
	m_putQueue.reset();
	m_startTime = this.model().clock();
	m_getTimeLastChange = m_putTimeLastChange = m_startTime;
    }
    
    /**
	Gets amt units from the buffer. If the amt units is not immediately available the get will wait until it is.
       
	@param amt The amount to get.
    */
    public void get(int amt) {
	model().checkThread();
    
	Process p = model().getActiveProcess();
	if (model().traceEnabled()) {    
	    String str = "get " + name() + " curr " + String.valueOf(m_current) + " amt " + String.valueOf(amt);
	    model().traceEvent(str);
	}
	this.xget(p, amt);
	// Taking units frees space, so waiting putters are checked afterwards.
	this.putSearch();
    }

    /**
	Puts amt units into the buffer. If there is not sufficient space the put will wait until there is.
   
	@param amt The amount to put.
    */             
    public void put(int amt) {
	model().checkThread();
    
	Process p = model().getActiveProcess();
	if (model().traceEnabled()) {    
	    String str = "put " + name() + " curr " + String.valueOf(m_current) + " amt " + String.valueOf(amt);
	    model().traceEvent(str);
	}
	this.xput(p, amt);
	// Adding units may satisfy waiting getters.
	this.getSearch();
    }
    
    /**
	Gets amt units from the buffer. If the amt units is not immediately available the get will wait until it is or the timeout expires. Returns true if the get is successful and false otherwise.
       
	@param amt The amount to get.
	@param timeOut The maximum time to wait if the requested units are not immediately available.
	@return true if and only if the amt units were taken from the buffer, false otherwise.
    */            
    public boolean timed_get(int amt, double timeOut) {
	Process p = model().getActiveProcess();
	model().checkThread();
	boolean result;
    
	if (model().traceEnabled()) { 
	    String str = s_timeFormat.format(timeOut); 
	    model().traceEvent("time_get" + this.name() + " " + String.valueOf(amt) + " " + str);
	}
	// The timeout event is scheduled before xget may suspend. The process resumes either from
	// getSearch, which cancels this event, or from the timeout, in which case it is still on the
	// get queue.
	model().schedule(timeOut);
	this.xget(p, amt);
	// getSearch takes a process off the queue before rescheduling it, so a non-null queue here
	// means the wait ended by timeout.
	if (p.queue() != null) {
	    assert (!model().hasEvent(p));
	    if (model().traceEnabled()) {
		model().traceEvent("timed_get timed_out at " + this.name());
	    }
	    m_getQueue.remove(p);
	    // Its units no longer wait, and a request behind it may now be served.
	    this.getJoin(-amt);
	    this.getSearch();
	    result = false;
	} else {
	    if (model().traceEnabled()) {
		model().traceEvent("timed_get got " + this.name());
	    }
	    // When the units were available at once the process never suspended, so the timeout event
	    // is still pending and must be cancelled.
	    if (model().hasEvent(p)) {
		model().cancel(p);
	    }
	    // Taking units frees space, so waiting putters may now fit.
	    this.putSearch();
	    result = true;
	}
	return result;
    }
    
    /**
	Puts amt units into the buffer. If space for the amt units is not immediately available the put will wait until it is or the timeout expires. Returns true if the put is successful and false otherwise.
       
	@param amt The amount to put
	@param timeOut The maximum time to wait if space is not available to put the amt units.
	@return true if and only if the units are put into the buffer, false otherwise.
    */            
    public boolean timed_put(int amt, double timeOut) {
	Process p = model().getActiveProcess();
	model().checkThread();	

	boolean result;    
	if (model().traceEnabled()) { 
	    String str = s_timeFormat.format(timeOut); 
	    model().traceEvent("time_put" + this.name() + " " + String.valueOf(amt) + " " + str);
	}
	model().schedule(timeOut);
	this.xput(p, amt);
	if (p.queue() != null) {
	    assert (!model().hasEvent(p));
	    if (model().traceEnabled()) {
		model().traceEvent("timed_put timed_out at " + this.name());
	    }
	    m_putQueue.remove(p);
	    this.putJoin(-amt);
	    this.putSearch();
	    result = false;
	} else {
	    if (model().traceEnabled()) {
		model().traceEvent("timed_put got " + this.name());
	    }
	    if (model().hasEvent(p)) {
		model().cancel(p);
	    }
	    // Adding units may satisfy waiting getters.
	    this.getSearch();
	    result = true;
	}
	return result;
    }
    
    /**
	Returns the amount of time that has elapsed since the creation of the buffer or the last call to reset, whichever occured last.
    */         
    public double elapsedTime() {
	return model().clock() - m_startTime;
    }

    /**
	Returns the current amount in the buffer.
    
	@return the amount in the buffer.
    */         
    public int current() {
	return m_current;
    }
    
    /**
	Returns the total capacity of the buffer.
      
	@return the capacity of the buffer.
    */         
    public int size() {
	return m_size;
    }
    
    /**
	Returns the number of units that processes are waiting to get.
    */         
    public int get_current() {
	return m_getCurrent;
    }

    /**
	Returns the number of units that processes are waiting to put.
    */         
    public int put_current() {
	return m_putCurrent;
    }
    
    /**
	Returns the total number of units that have been got by completed requests.
    */         
    public int get_total() {
	return m_getTotal;
    }
    
    /**
	Returns the total number of units that have been put by completed requests.
    */         
    public int put_total() {
	return m_putTotal;
    }
    
    /**
	Returns the number of completed get requests.
    */         
    public int get_count() {
	return m_getCount;
    }
    
    /**
	Returns the number of completed put requests.
    */         
    public int put_count() {
	return m_putCount;
    }

    /**
	Returns the average unit size for request asked to be get.
    */         
    public double get_amount() {
	if (this.get_count() > 0) {
	    // For example, 3 completed gets totalling 12 units gives 4.0. It is 0.0 when no get has
	    // completed, which avoids NaN.
	    return (double) this.get_total() / this.get_count();
	}
	return 0.0;
    }
    
    /**
	Returns the average unit size for request asked to be put.
    */                
    public double put_amount() {
	if (this.put_count() > 0) {
	    return (double) this.put_total() / this.put_count();
	}
	return 0.0;
    }
   
    /**
	Returns the get queue length.
    */                
    public double get_queueLength() {
	// The time-average number of units waiting to get, not the number of waiting processes.
	// Elapsed time is zero right after a reset, and 0.0 is returned then.
	if (this.elapsedTime() > 0) {
	    return this.get_timeQueue() / this.elapsedTime();
	}
	return 0.0;
    }

    /**
	Returns the put queue length.
    */                
    public double put_queueLength() {
	if (this.elapsedTime() > 0) {
	    return this.put_timeQueue() / this.elapsedTime();
	}
	return 0.0;
    }
    
    /**
	Returns the average waiting time for the get queue.
    */                
    public double get_responseTime() {
	// Total unit-time waited divided by completed gets. It is 0.0 until a get completes, which
	// avoids NaN.
	if (this.get_count() > 0) {
	    return this.get_timeQueue() / this.get_count();
	}
	return 0.0;
    }

    /**
	Returns the average waiting time for the put queue.
    */                
    public double put_responseTime() {
	if (this.put_count() > 0) {
	    return this.put_timeQueue() / this.put_count();
	}
	return 0.0;
    }

    /**
	Returns the total time all the process held on the get queue.
    */                
    public double get_timeQueue() {
	return m_getSum;
    }
    
    /**
	Returns the total time all the process held on the put queue.
    */                     
    public double put_timeQueue() {
	return m_putSum;
    }

    /**
	@return the  getQueue of this resource.
    */                         
    public ProcessQueue getQueue() {
	return m_getQueue;
    }

    /**
	@return the  putQueue of this resource.
    */                         
    public ProcessQueue putQueue() {
	return m_putQueue;
    }
     
    /**
	Attempts to get amt units from the buffer. If this fails then the process is placed on a queue and waits until enough units are available.
      
	@param amt the amount that the process is attempting to get.
    */                            
    protected void xget(int amt) {
	Process p = model().getActiveProcess();
	this.xget(p, amt);
    }

    /**
	Attempts to get amt units from the buffer. If this fails then the process is placed on a queue and waits until enough units are available.
       
	@param p The process which is trying to get the units.
	@param amt The amount that the process is attempting to get.
    */                            
    protected void xget(Process p, int amt) {
	p.storageRequest = amt;
	// Joining before the decision means even an immediate get goes through getJoin and getLeave at
	// the same clock. That adds zero unit-time but still counts toward m_getCount and m_getTotal.
	this.getJoin(amt);
	// A new request waits behind the queue head whenever its priority is not higher, even if
	// enough units are on hand, so it never overtakes an equal or higher priority waiter.
	if (!m_getQueue.isEmpty() && p.priority() <= m_getQueue.peek().priority()) {
	    m_getQueue.add(p);
	    // On wake-up getSearch has already called getLeave and taken the units from m_current, so
	    // this path returns without touching either.
	    p.suspendAndFire();
	    return;
	}
	int thisAmt = p.storageRequest;
	if (m_current < thisAmt) {
	    m_getQueue.add(p);
	    p.suspendAndFire();
	    return;
	}
	this.getLeave(thisAmt);
	m_current -= thisAmt;
    }
    
    /**
	Attempts to put amt units into the buffer. If this fails then the process is placed on a queue and waits until enough space is available.
       
	@param amt The amount that the process is attempting to put.
    */                  
    protected void xput(int amt) {
	Process p = model().getActiveProcess();
	this.xput(p, amt);
    }
    
    /**
	Attempts to put amt units into the buffer. If this fails then the process is placed on a queue and waits until enough space is available.
       
	@param p The process which is trying to put the units.
	@param amt The amount that the process is attempting to put.
    */                  
    protected void xput(Process p, int amt) {
	this.putJoin(amt);	    
	p.storageRequest = amt;
	// Same ordering rule as xget: a put whose priority is not above the head's queues behind it,
	// even if space is free.
	if (!m_putQueue.isEmpty() && p.priority() <= m_putQueue.peek().priority()) { 
	    m_putQueue.add(p);
	    // putSearch performs putLeave and adds the units before waking this process, so nothing is
	    // left to do here.
	    p.suspendAndFire();
	    return;
	}
	
	int thisAmt = p.storageRequest;
	if (m_current + thisAmt > m_size) {
	    m_putQueue.add(p);
	    p.suspendAndFire();
	    return;
	}
	this.putLeave(amt);
	m_current += thisAmt;
    }
    
    /**
	A helper function used to keep track of the usage statistics.
    */         
    protected void getJoin(int amt) {
	// The sum is the time integral of units waiting. For example, 4 units waiting for 2.5 time
	// units adds 10.0 before the count changes.
	m_getSum += m_getCurrent * (model().clock() - m_getTimeLastChange);
	m_getTimeLastChange = model().clock();
	m_getCurrent += amt;
    }

    /**
	A helper function used to keep track of the usage statistics.
    */         
    protected void getLeave(int amt) {
	m_getSum += m_getCurrent * (model().clock() - m_getTimeLastChange);
	m_getTimeLastChange = model().clock();
	m_getCurrent -= amt;
	m_getTotal += amt;
	m_getCount += 1;
    }

    /**
	A helper function used to keep track of the usage statistics.
    */         
    protected void putJoin(int amt) {
	m_putSum += m_putCurrent * (model().clock() - m_putTimeLastChange);
	m_putTimeLastChange = model().clock();
	m_putCurrent += amt;
    }

    /**
	A helper function used to keep track of the usage statistics.
    */         
    protected void putLeave(int amt) {
	m_putSum += m_putCurrent * (model().clock() - m_putTimeLastChange);
	m_putTimeLastChange = model().clock();
	m_putCurrent -= amt;
	m_putTotal += amt;
	m_putCount += 1;
    }
    
    /**
	Searches the ProcessQueue, m_getQueue, to see if a process can be rescheduled.
    */         
    protected void getSearch() {
	// Only the head is tested. A small request behind a head that cannot be served keeps waiting,
	// which preserves queue order.
	while (!m_getQueue.isEmpty() &&
	       m_getQueue.peek().storageRequest <= m_current) {
	    Process next = m_getQueue.remove();
	    int nextAmt = next.storageRequest;

	    if (model().traceEnabled()) {
		String str = "buffer " + name() + " gets " + String.valueOf(nextAmt) + " curr " + String.valueOf(m_current);
		model().traceEvent(next, str);
	    }
	    this.getLeave(nextAmt);
	    m_current -= nextAmt;
	    // Without this, a process on a timed wait would also be woken by its pending timeout.
	    // Cancelling leaves the zero-delay schedule below as its only resumption.
	    if (next.queue() != null) {
		next.queue().remove(next);
	    } else if (model().hasEvent(next)) {
		model().cancel(next);
	    }
	    model().schedule(0.0, next);
	}
    }

    /**
	Searches the ProcessQueue, m_putQueue, to see if a process can be rescheduled.
    */         
    protected void putSearch() {
	// Only the head is tested, as in getSearch. A later put that would fit stays queued behind it.
	while (!m_putQueue.isEmpty() &&
	       m_putQueue.peek().storageRequest + m_current <= m_size) {
	    Process next = m_putQueue.remove();
	    int nextAmt = next.storageRequest;
	    if (model().traceEnabled()) {
		String str = "buffer " + name() + " puts " + String.valueOf(nextAmt) + " curr " + String.valueOf(m_current);
		model().traceEvent(next, str);
	    }
	    this.putLeave(nextAmt);
	    m_current += nextAmt;
	    if (next.queue() != null) {
		next.queue().remove(next);
	    } else if (model().hasEvent(next)) {
		model().cancel(next);
	    }    
	    model().schedule(0.0, next);
	}
    }
 
    /**
       Returns first process in the putqueue.
    */  
    public Process put_first_process(){
	return m_putQueue.peek();
    }

    /**
       Returns last process in the put queue, but doesnt remove it.
       @see com.obvitor.csim.Process
    */
    public Process put_last_process(){
       return m_putQueue.isEmpty() ? null : m_putQueue.lastProcess();
    }
    
    /**
        Removes the given process from the put queue and returns it. 
	If the put queue is empty, returns null.
       
       @see com.obvitor.csim.Process
    */
    public Process put_remove_process(Process pr){
	// The result is null only when the queue is empty. Otherwise pr is returned as given.
	if (!m_putQueue.isEmpty())
	    {
		m_putQueue.remove(pr);
                if(model().traceEnabled())
                    model().traceEvent("buffer.put "+name()+" remove "+pr.name() + "."+pr.identity());
                
	     
		 return pr;

	    } 
       return null; /*if the queue is empty */
    }
    

    /**
       Inserts the given process into the put queue.
       @see com.obvitor.csim.Process
    */   
    public void put_insert_process(Process pr) 
    {
	if(model().traceEnabled())
	   model().traceEvent("buffer.put "+name()+" insert "+pr.name() + "."+pr.identity());

	 m_putQueue.add(pr);
          
    }

    /**
       Lists the processes in the put queue. An empty list is returned if the queue is empty.
    */
public List put_process_list()
{ List pList = new LinkedList();
      // Draining and refilling is how the list is built in queue order. The returned list is a new
      // list, and changing it does not change the queue.
      while(!m_putQueue.isEmpty())
	  pList.add(m_putQueue.remove());

      Iterator it = pList.iterator();// refilling the queue
       while(it.hasNext()) { 
   
           m_putQueue.add((Process) it.next());
       }
       return pList;
}
    
    /**
	 Returns first process in the get queue.
   */
      public Process get_first_process(){
	 return m_getQueue.peek();
    }
    
    
    /**
       Returns last process in the get queue, but doesnt remove it.
       @see com.obvitor.csim.Process
    */
    public Process get_last_process(){
	// Returns null on an empty queue instead of calling lastProcess.
	if (!m_getQueue.isEmpty()){
	      return m_getQueue.lastProcess();
	}
	else
	    return null;
    }

    /**
        Removes the given process from the get queue and returns it. 
	If the get queue is empty, returns null.
       @see com.obvitor.csim.Process
    */
    public Process get_remove_process(Process pr)
    {
	if (!m_getQueue.isEmpty())
	{
	  m_getQueue.remove(pr);
          if(model().traceEnabled())
	    model().traceEvent("buffer.get "+name()+" remove "+pr.name() + "."+pr.identity());
          
	    return pr;
	} 
	return null; /*if the queue is empty*/
    }
    
    /**
       Inserts the given process into the get queue.
       @see com.obvitor.csim.Process
    */   
    public void get_insert_process(Process pr) 
    {
	if(model().traceEnabled())
	   model().traceEvent("buffer.get "+name()+" insert "+pr.name() + "."+pr.identity());
	m_getQueue.add(pr);
    }

    /**
       Lists the processes in the get queue. An empty list is returned if the queue is empty.
    */
    public List get_process_list()
    {  List pList = new LinkedList();
      // Draining and refilling is how the list is built in queue order. The returned list is a new
      // list, and changing it does not change the queue.
      while(!m_getQueue.isEmpty())
	  pList.add(m_getQueue.remove());
	 
      Iterator it = pList.iterator();// refilling the queue
       while(it.hasNext()) { 
   
           m_getQueue.add((Process) it.next());
       }
       return pList;
   }

    private int m_size;
    private int m_current;
    private double m_startTime;
    private final ProcessQueue m_getQueue;
    private double m_getTimeLastChange;
    private int m_getTotal;
    private double m_getSum;
    private int m_getCount;
    /**
     * The number of units requested by processes counted by getJoin and not yet settled by
     * getLeave.
     */
    private int m_getCurrent;
    private final ProcessQueue m_putQueue;
    private double m_putTimeLastChange;
    private int m_putTotal;
    private double m_putSum;
    private int m_putCount;
    private int m_putCurrent;
     
    /**
     * Timeouts are traced with three decimals, for example 2.5 prints as 2.500.
     */
    private static final DecimalFormat s_timeFormat = new DecimalFormat("###0.000");
}
