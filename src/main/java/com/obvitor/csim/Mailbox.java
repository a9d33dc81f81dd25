package com.obvitor.csim;

import java.util.LinkedList;
import java.util.List;

/** 
 *	The Mailbox class facilitates communication between concurrently-executing 
 *  processes by passing messages. Processes send messages to a mailbox by calling 
 *  the send method and receiving messages from a mailbox by calling the receive 
 *	method. Mailboxes can be queried for counts and sums of messages and 
 * 	processes.
 */
public
class Mailbox extends AbstractResource
{
/**
 * Construct a message buffer with the specified name.
 * @param s the name of the message buffer.
 */
public Mailbox(String s) 
  {
	this(s,Model.currentModel());
  	}

/**
 * Construct a mailbox.
* @param s a string value that gives the name of the mailbox.
* @param m the model that will be associated with the mailbox.
 */
public Mailbox(String s, Model m) 
  {
	super("mailbox",s,m);
    String tag   =  s + ".mb";
    m_event      =  new Event(tag, m);
    m_mbCnt      =  0;
    reset();
    if(model().traceEnabled()) {
    	String str = "init mailbox "+ this.name();
        Process p  = model().getActiveProcess();
        model().traceEvent(p, str);
    }
	}

/**
 * Indicate, with a boolean, whether the report is enabled.
 */
public boolean reportEnabled()
  {
	return m_reportEnabled;
  	}

/**
 * A stub method.
 */
public void collect() 
  {
  }

/**
 * Reset values for the mailbox statistics.
 */
public void reset() 
  {
    // Only statistics are cleared. Queued messages and m_mbCnt survive a reset, and the sums
    // count from it.
    m_procLast    = model().clock();
    m_msgLast     = model().clock();
    m_procVisits  = 0;
    m_procCount   = 0;
    m_procSum     = 0.0;
    m_msgVisits   = 0;
    m_msgCount    = 0;
    m_msgSum      = 0.0;
    m_event.reset();
    m_startTime   = model().clock();
  	}

/**
 * Get the queue of processes waiting at this mailbox.
 * @return the process queue for this mailbox.
 */
public ProcessQueue getQueue() {
	return m_event.getQueueQueue();
}

/**
 * Enable the reporting feature for this mailbox.
 */
public void monitor() 
  {
	m_reportEnabled  = true;
  	}

/**
 * Reports the sum of the time processes spent waiting at the mailbox.
 */
public double proc_sum() {
	return m_procSum;
	}

/**
 * Reports the number of processes that received a message.
 */
public int proc_delay_count() {
	return m_procCount;
	}

/**
 * Reports the number of processes queued at the mailbox.
 */
public int proc_queue_count() {
	return m_event.queue_cnt();
	}

/**
 * Reports the total number of receive calls.
 */
public int proc_count() {
	return m_procVisits;
	}

public double proc_time() {
    return (proc_count() > 0 ? (proc_sum() / proc_count()) : 0);
  	}

/**
 * This is the time-weighted mean number of waiting processes since the last reset.
 */
public double proc_length() {
    double etime =  model().clock() -  m_startTime;
    return etime > 0.0  ?  (proc_sum() / etime) : 0.0;
  	}

public double msg_sum() {
	return m_msgSum;
	}

/**
 * Reports the number of messages delivered.
 */
public int msg_delay_count() {
	return m_msgCount;
}

/**
 * Reports the total number of messages sent.
 */
public int msg_count() {
	return m_msgVisits;
}

/**
 * Return the average time that a message spent in the mailbox
 * before it was received.
 */
public double msg_time() {
    return (msg_delay_count() > 0 ? (msg_sum() / msg_delay_count()) : 0);
}

public double msg_length() {
    double etime =  model().clock() -  m_startTime;
    return etime > 0.0  ?  (msg_sum() / etime) : 0.0;
}

/**
 * Return number of messages in mailbox, that is, the number
 * of messages that have been sent by processes but not yet
 * received.
 */
public int num_messages() {
	return m_msgQueue.size();
}

/**
 * Return the first process waiting to receive a message
 * at the time first_process is called.
 * @return the first process waiting to receive a message
 *        or null if there is no such process
 */
public Process first_process() {
	return m_event.first_queue_process();
}

/**
 * Return the last process waiting to receive a message
 * at the time last_process is called.
 *
 * @return the last process at the time <i>last_process</i>
 *	    is called
 */
public Process last_process() {
	return m_event.last_queue_process();
}

/**
 * Remove a process waiting to receive a message from
 * the mailbox. Return the removed process.
 */
public Process remove_process(Process pr)  {
    return m_event.remove_queue_process(pr);
	}

/**
 * Insert a process into the mailbox.
 */
public void insert_process(Process pr) {
	m_event.insert_queue_process(pr);
	}
	
/**
 * Return a list of processes waiting to receive
 * messages from the mailbox.
 *
 * @return list of processes waiting to receive
 *         messages from the mail box
 */
public List process_list() {
	return m_event.queue_process_list();
	}

/**
 * Return the first message from mailbox or null
 * if there is no message.
 */
public Object first_message() {
    if (this.num_messages() > 0)
    	return m_msgQueue.getFirst();
    else
    	return null;
}

/**
 * Get last message in mailbox
 */
public Object last_message() {
    if (this.num_messages() > 0)
    	return m_msgQueue.getLast();
    else
    	return null;
 }

/**
 * Remove a specific message from the mailbox.
 */
public Object remove_message(Object obj) { 
	if(m_msgQueue.remove(obj))  { 
        // The message count was size()+1 before removal. Removing a message undoes one send in
        // both the visit count and the message/receiver balance.
        m_msgSum    +=  (model().clock() -  m_msgLast) * (m_msgQueue.size() + 1);
        m_msgLast    =   model().clock();
        m_msgVisits--;
        m_mbCnt--;
        if(m_mbCnt == 0) 
        	m_event.clear();
        return obj;
    } else 
    	return null;

   }

/**
 * Insert a message back into the mailbox.
 */
public void insert_message(Object obj) {
	xsend(obj);
}

/**
 * Get the next message in the message queue
 * after the object specified
 */
public Object get_next(Object obj) {
	// An absent obj gives index -1, so the first message is returned, or null when the mailbox is
	// empty.
	int  i  =  m_msgQueue.indexOf(obj);
	if(i < m_msgQueue.size() - 1) 
		return m_msgQueue.get(i + 1);
	else 
		return null;
}

/**
 * Send a message to the mailbox.
 * 	Update the sum(x) and (x)2 variables
 */
public void send(Object o) {
	xsend(o);
	} 

/**
 * Xsend stores a specified message at the back of a named
 * mailbox's message queue. The calling process queue
 * discipline is respected: if the mailbox has waiting processes,
 * the first waiting process is resumed following the return of xsend.
 */

protected Object xsend(Object o) {
	 m_msgVisits++;
	 if(model().traceEnabled())  {
         Process p = model().getActiveProcess();
         String  s = "mbox " + this.name() + " send ";
         model().traceEvent(p, s);
     }
	 m_msgQueue.add(o);
	 // m_mbCnt is messages minus waiting receivers. A positive value means messages are queued; a
	 // negative value means processes are waiting.
	 m_mbCnt++;
     // This accrues the area under the message-count curve using the count before this add. For
     // example, 2 messages held for 3 time units adds 6.
     m_msgSum   +=  (model().clock() - m_msgLast) * (m_msgQueue.size()- 1);
     m_msgLast   =  model().clock();
	 m_event.set();
	 return o;
}

/**
 * Receive a message from the mailbox on behalf of the executing process.
 * 	Update the sum(x) and (x)2 variables
 */
public Object receive() {
	return xreceive();
}

/**
 * Receive a message from the mailbox, waiting at most <i>timeOut</i>
 * time units. Return null if no message arrived in time.
 */
public Object timed_receive(double timeOut) {
     Object       obj = null;
     // get the process that wants to receive 	  
     Process      p    =   model().getActiveProcess();
     model().checkThread();
	 if(model().traceEnabled())  {
		 String str = Model.s_timeFormat.format(timeOut);
	     model().traceEvent("timed recv: " + this.name() + " "+ str);
     }
	 // The process is scheduled to wake after timeOut before it blocks. If it is still queued when
	 // it resumes, the timer woke it rather than a send.
	 model().schedule(timeOut);
	 obj = xreceive();
     // still queued and not removed: the wait timed out
	 if ((p.queue() != null) && !p.getRemoved()   ) {
          assert !model().hasEvent(p);
          if(model().traceEnabled())
          {
              model().traceEvent("timed out at "+ name());
          }
	      m_event.removeQueue(p);  
	      m_mbCnt++;            // no longer a waiting receiver
	      obj = null;
      }
     else  {
    	  if(model().traceEnabled())  {
    		  model().traceEvent("timed recv " +  this.name());
        }
    	 // a message arrived first: drop the pending timeout event
    	 if(model().hasEvent(p))  
    	      model().cancel(p);
      }
      return obj;
    } 

/**
 *   xreceive removes a message from the front of the mailbox's
 *   message queue and provides it as the value of the call.  If no
 *   message is available, the calling process is added to the tail of the
 *   mailbox's event queue and suspended. When the process resumes later,
 *   the first message in the message queue is removed and provided.
 */
protected Object xreceive() { 
    Object    obj;
    m_procVisits++;
    // This accrues the waiting-process area using the queue length before this caller joins.
    m_procSum      +=  (model().clock() - m_procLast) * m_event.queue_cnt();
    m_procLast      =   model().clock();

    // The balance is decremented first. If it goes negative, no message is free for this caller,
    // so it queues and suspends until a send.
    m_mbCnt--;
    if(m_mbCnt < 0) 
    	m_event.queue(); // add current Process to event queue and suspend
    Process p  =  model().getActiveProcess();
    // A null queue after resuming means a send released the caller. A timed-out caller stays
    // queued and takes no message.
    if (p.queue() == null)  { 	// process is no longer waiting in the event queue
    	obj                    =   m_msgQueue.removeFirst();
        // The +1 restores the count from before the removal just made.
        m_msgSum  		      +=   (model().clock() - m_msgLast) * ((m_msgQueue.size() + 1));
        m_msgCount++;
        m_msgLast   		   =   model().clock();
        m_procSum 			  +=   (model().clock() - m_procLast) * (m_event.queue_cnt() + 1);
        m_procLast   		   =   model().clock();
        m_procCount++;
        // The event is cleared once messages and waiting receivers balance.
        if(m_mbCnt == 0) 
        	m_event.clear();
        if(model().traceEnabled()) {
            String str = "mbox " + this.name() + " recv ";
            model().traceEvent(p, str);
        }
    }  else {              
        obj  =  null;         // process still queued, no message received
        }			// don't touch statistics and message queue
    return obj;
}

/**
 *  	Reporting enabled flag.
 */
private boolean         m_reportEnabled = false;
/**
 *  	Messages available minus processes waiting to receive.
 */
private int             m_mbCnt;
/**
 *   	Process statistics.
 */
private int             m_procCount;
private int             m_procVisits;
private double          m_procSum;
private double          m_procLast;
/**
 *   	Message statistics.
 */
private int             m_msgCount;
private int             m_msgVisits;
private double          m_msgSum;
private double          m_msgLast;      // send or receive
private double          m_startTime;
private Event           m_event;

/**
 *   	Message queue list
 */
private final LinkedList m_msgQueue 
                 = new LinkedList();

/**
 *    class message as node in message linked list
 */
protected
class msg_c
  {
    public int   message;

    public msg_c(int mess) {
    	message   =  mess;
    	}
    }  // end class msg_c
}
