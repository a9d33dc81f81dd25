package com.obvitor.csim;

import com.obvitor.csim.registry.BoxGroup;
import com.obvitor.csim.registry.BufferGroup;
import com.obvitor.csim.registry.Counter;
import com.obvitor.csim.registry.EventGroup;
import com.obvitor.csim.registry.FacilityGroup;
import com.obvitor.csim.registry.MailboxGroup;
import com.obvitor.csim.registry.MeterGroup;
import com.obvitor.csim.registry.ProcessClassGroup;
import com.obvitor.csim.registry.QTableGroup;
import com.obvitor.csim.registry.Registry;
import com.obvitor.csim.registry.StorageGroup;
import com.obvitor.csim.registry.TableGroup;
import com.obvitor.queue.HeapPriorityQueue;
import com.obvitor.queue.PriorityQueue;
import com.obvitor.text.Align;
import com.obvitor.util.ThreadPool;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A <code>Model</code> is a collection of logically interacting processes  
 * and resources. It provides an execution context for events (instances
 * of {@link Process}),   
 * and  performs statistics collection for resources (such as
 * {@link Facility}).  For example, a model of a telephone network might 
 * consist of one thousand interacting communicating {@link Process processes}, 
 * each belonging to a {@link ProcessClass} that contains each type of process. 
 * The network might have one thousand servers, represented by one
 * {@link Facility}. The model statistics contain a report of utilization
 * for each thousand servers, whereas the class statistics contain a report
 * of utilization of the class in general (i.e. all one thousand servers
 * together). 
 * <P>
 * Be sure to see the notes in {@link Event}  on the hidden additional
 * events that exist in a <code>Model</code>.
 * <P>
 * Model state:
 * <LI>Construction sets {@link #STATE_INITIALIZED}
 * <LI>{@link #start(Process)} moves to {@link #STATE_RUNNING}
 * <LI>Upon completion of <code>start</code>, set to {@link #STATE_TERMINATED}
 * 
 */
public class Model {

	/**
	 * Construct a new model in the {@link #STATE_INITIALIZED INITIALIZED} state
	 * with the name <code>"def"</code>.
	 * @see Model#Model(String)
	 */
	public Model() {
		// The default name "def" also names the thread group created by the other constructor.
		this("def");
	}

	/**
	 * Construct a new model in the {@link #STATE_INITIALIZED INITIALIZED} state.
	 * @param name Name of model. Can be the empty string.
	 */
	public Model(String name) {
		//// no preconditions
		m_name = name;

		// The field starts as STATE_NEW; this is where it becomes INITIALIZED, one of the two
		// states start accepts.
		m_state = STATE_INITIALIZED;

		// Every pooled process thread is created in this group. currentModel finds the model by
		// the caller's thread group, so a thread outside it is not recognised.
		m_threadGroup = new ThreadGroup(name);
		m_threadPool = new ThreadPool(m_threadGroup);
        
        // initialize the resource registry with supported group types. 
		m_registry.addGroup("facility", new FacilityGroup(m_resourceCounter));
		// These groups share m_resourceCounter with the facility group above, so their ids come
		// from one sequence that start resets. The processClass, table, qtable, meter and box
		// groups take no counter.
		m_registry.addGroup("storage", new StorageGroup(m_resourceCounter));
		m_registry.addGroup("buffer", new BufferGroup(m_resourceCounter));
		m_registry.addGroup("processClass", new ProcessClassGroup());
		m_registry.addGroup("event", new EventGroup(m_resourceCounter));
		m_registry.addGroup("mailbox", new MailboxGroup(m_resourceCounter));
		m_registry.addGroup("table", new TableGroup());
		m_registry.addGroup("qtable", new QTableGroup());
		m_registry.addGroup("meter", new MeterGroup());
		m_registry.addGroup("box", new BoxGroup());

		//// no postconditions
	}

	private String m_name;

	/**
	 * Add a process to the model for execution.
	 * <P>
	 * <b>Preconditions:</b>
	 * <UL>
	 * <LI><code>State = RUNNING</code> 
	 * </UL>
	 * <b>Postconditions:</b>
	 * <UL>
	 * <LI>The process identity (see {@link Process#identity}) is set. 
	 * </UL>
	 * @param p the process to add
	 * @throws IllegalStateException the model is not running
	 *         
	 */
	public void add(Process p) {
		// Processes can join only while start is running; before start and after it returns this
		// throws.
		if (m_state != STATE_RUNNING) {
			throw new IllegalStateException("add: model not running");
		}

		// Identities come from m_processCounter, which start resets, so they restart with each
		// run.
		p.addToModel(this, m_processCounter.next());
	}

	/**
	 * Current simulation time in simulation time units.
	 */
	public final double clock() {
		return m_clock;
	}

	/**
	 * Time when {@link #reset} was last called, or zero if <code>reset</code>
	 * was not called.
	 */
	public final double beginTime() {
		return m_beginClock;
	}

	/**
	 * Elapsed simulation time between current clock value and most recent 
	 * call to {@link #reset}, or if none, the clock value immediately
	 * before calling {@link #start(Process)} 
	 *
	 */
	public final double elapsedTime() {
		// start sets m_beginClock to zero, and reset sets it to the current clock.
		return m_clock - m_beginClock;
	}

	/**
	 * Number of of seconds between the moment immediately preceding
	 * the call to {@link #start} (or the last {@link #reset}) and the
	 * moment in which this call is made.
	 * 
	 * <b>Preconditions:</b>
	 * <UL>
	 * <LI><code>State == TERMINATED</code>
	 * </UL>
	 */
	public final double executionTime() {
		//// no preconditions

		m_endSystemTime = System.currentTimeMillis();
		// Example: start at 1000 ms and this call at 3500 ms gives 2.5.
		return (m_endSystemTime - m_startSystemTime) / 1000.0;
	}

	/**
	 * Get the active model. 
	 * 
	 * <b>Preconditions:</b>
	 * <UL>
	 * <LI>One model is currently {@link #STATE_RUNNING executing}
	 * </UL>
	 * @return currently executing model
	 */
	public static Model currentModel() {
		//// no precondition
		ThreadGroup group = Thread.currentThread().getThreadGroup();

		// A model is in the map only between start registering its thread group and start
		// returning.
		Model model = (Model) s_threadGroup2model.get(group);
		if (model == null) {
			throw new RuntimeException("currentModel: Not inside any model");
		}

		//// no postconditions
		return model;
	}

	/**
	 * Get the default class.
	 * 
	 * <b>Precondition:</b>
	 * <UL>
	 * <LI>{@link #STATE_INITIALIZED}
	 * </UL>
	 * @return the singleton default process class
	 */
	public ProcessClass defaultProcessClass() {
		// This is null until the first start runs init, and each later start replaces it with a
		// new instance.
		return m_defaultClass;
	}

	/**
	 * Enable or disable tracing of events.
	 * By default, tracing is disabled.
	 */
	public void enableTrace(boolean doTrace) {
		// no preconditions
		m_doTrace = doTrace;
	}

	/**
	 * Return the reserved <code>eventListEmpty</code> event.
	 * Processes may wait on this event when the simulation has no pending 
	 * events. The basic usage is:
	 * <PRE>
	 *      public class Deadlock extends Process {
	 *          Mailbox m_box = new Mailbox("box");
	 * 
	 *          public void run() {
	 *              m_box.receive();
	 *          }
	 * 
	 *          public static void main(String[] args) {
	 *              Model model1 = new Model();
	 *              Deadlock proc = new Deadlock();
	 * 
	 *              // cause the process to quit waiting
	 *              proc.eventListEmpty().wait(proc);
	 *              model1.start(proc);
	 *              model1.dump_status();
	 *          }
	 *      }
	 * </PRE>
	 * 
	 * <b>Preconditions:</b>
	 * <UL>
	 * <LI><code>State != TERMINATED</code>
	 * </UL>
	 * @return the event corresponding to an <code>eventListEmpty</code>
	 * condition.
	 */
	public Event eventListEmpty() {
		//// no precondition
		return m_eventListEmpty;
	}

	/**
	 * Return the reserved <code>converged</code> event.
	 * Processes may wait on this event when they need global synchronization.
	 * For example, using the <code>converged</code> event all processes in  
	 * a simulation may terminate at the same logical time.
	 * <P>
	 * See also
	 * {@link #eventListEmpty eventListEmpty()}.
	 */
	public Event converged() {
		// Like the default class, this is null before the first start and recreated by each start.
		return m_converged;
	}

	/**
	 * Return the currently executing process object, or <code>null</code> if 
	 * none is executing, or if the current process is not in this model.
	 * @return the active process, or <code>null</code>
	 */
	public Process getActiveProcess() {
		return m_activeProcess;
	}

	/**
	 * Return the print stream that reports are written to.
	 * @return output stream
	 */
	public PrintStream getOutputStream() {
		return m_output;
	}

	/**
	 * Return the user-specified name for this model.
	 * This value is that used as the first argument to the Model constructor.
	 * @return name of this model
	 */
	public String name() {
		return m_name;
	}

	/**
	 * Set the name of this model.
	 * @param name the name
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Get the {@link Registry registry} of this model.
	 * <P>
	 * Create a new resource of user-defined type.
	 * <P>
	 * Example. To create a new <code>MyQueue</code> <b>resource</b>
	 * belonging to a new <code>block</code> group:
	 * <DL>
	 * <DT>Define each group as a subclass of {@link Group}:
	 * <DD><PRE>
	 *      public class MyQueueGroup extends Group {
	 *          // provide app-defined generator 
	 *          public MyQueueGroup(IDGenerator ider) {
	 *              super(ider);
	 *          }
	 *          public void report(PrintStream output) {...}
	 *      }
	 *      }
	 * </PRE>
	 * </DL>
	 * <DL>
	 * <DT>Define each resource as a subclass of {@link Resource}:
	 * <DD><PRE>
	 *      public class MyQueue extends Resource {
	 *          public MyQueue(String name, IDGenerator ider, String groupName) {
	 *              super(name, ider, groupName);
	 *          }
	 *          public void report(PrintStream output) {...}
	 *      }
	 * </PRE>
	 * </DL>
	 * <DL>
	 * <DT>Add a group object (such as <code>new MyQueueGroup(counter)</code>)
	 * to this model's registry, giving it a name (such as <code>"block"</code>).
	 * The group will be reported by calls to 
	 * {@link Model#report()} during the {@link #start} method execution.
	 * <DD><PRE>
	 *      m_registry.addGroup("block", new MyQueueGroup(counter));
	 * </PRE>
	 * </DL>
	 * In order for the user-defined type to be used by a current running
	 * {@link Process},
	 * the {@link Facility#addToModel addToModel} method must somehow
	 * associate the group name @"block"@ with a specific instance from that group. 
	 */
	public Registry registry() {
		return m_registry;
	}

	/**
	 * Write the report for all resources of all types in the model 
	 * during execution of {@link #start start}, but <b>not</b> for
	 * any resource of any type that is not belonging to any model.
	 * This is true of all <code>report</code> methods in this package.
	 */
	public void report() {
		// With no output stream the whole report is skipped, header included.
		if (m_output == null) {
			return;
		}

		reportHeader();
		m_registry.report(m_output);
	}

	/**
	 * Write the report for all resources instances in named group
	 * to the output stream.
	 * @param group name of resource group
	 */
	private void reportGroup(String group) {
		//// no precondition
		m_registry.reportGroup(group, m_output);
	}

	/*======================================================================
	   What follows is the CSIM-compatible API. All these methods are
	   mapped via method calls to the above, generic methods, so the above
	   can be considered the main API. 
	  ======================================================================*/

	/**
	 * Write all existing facility statistics, if any exist, to the output stream.
	 */
	public void report_facilities() {
		//// no precondition
		m_registry.reportGroup("facility", m_output);
	}

	/**
	 * Write all existing storage statistics, if any exist, to the output stream.
	 */
	public void report_storages() {
		//// no precondition
		m_registry.reportGroup("storage", m_output);
	}

	/**
	 * Write all existing buffer statistics, if any exist, to the output stream.
	 */
	public void report_buffers() {
		//// no precondition
		m_registry.reportGroup("buffer", m_output);
	}

	/** 
	 * Write all existing event statistics, if any exist, to the output stream.
	 */
	public void report_events() {
		//// no precondition
		m_registry.reportGroup("event", m_output);
	}

	/**
	 * Write all existing mailbox statistics, if any exist, to the output stream.
	 */
	public void report_mailboxes() {
		//// no precondition
		m_registry.reportGroup("mailbox", m_output);
	}

	/**
	 * Write all existing table statistics, if any exist, to the output stream.
	 */
	public void report_tables() {
		//// no precondition
		m_registry.reportGroup("table", m_output);
	}

	/**
	 * Write all existing qtable statistics, if any exist, to the output stream.
	 */
	public void report_qtables() {
		//// no precondition
		m_registry.reportGroup("qtable", m_output);
	}

	/**
	 * Write all existing box statistics, if any exist, to the output stream.
	 */
	public void report_boxes() {
		//// no precondition
		m_registry.reportGroup("box", m_output);
	}

	/**
	 * Write all existing meter statistics, if any exist, to the output stream.
	 */
	public void report_meters() {
		//// no precondition
		m_registry.reportGroup("meter", m_output);
	}

	/**
	 * Write the leading blanks that center the string on an 80-column line.
	 */
	private void Center(String s) {
		// Example: the 27-character title gives (80 - 27) / 2 = 26 blanks. A line of 80 or more
		// characters gets none, because the loop does not run for a zero or negative count.
		int leadingBlanks = (80 - s.length()) / 2;

		for (int i = 0; i < leadingBlanks; i++) {
			m_output.print(" ");
		}
	}

	/**
	 * Return the extended time string.
	 */
	public String timeOfDay() {
		//// no precondition

		Date currentDateTime = new Date();

		// Long date and long time style in the default locale, so the header text depends on the
		// host's locale and time zone.
		DateFormat fullDate =
			DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

		String str = fullDate.format(currentDateTime);

		//// no postconditions
		return str;
	}

	/**
	 * Write the report header for all resources of all types in the model.
	 * 
	 * Preconditions:
	 * <UL>
	 * <LI> <code>State == TERMINATED</code>
	 * </UL>
	 * Output:
	 * <PRE>
	 *                  CSIM/Java Simulation Report
	 *                         model name
	 * 
	 *                       date/time
	 * 
	 *  Ending Simulation time:          &lt; simulation time string &gt;
	 *  Elapsed Simulation time:         &lt; elapsed simulation time &gt;
	 *  Execution (CPU) time:            &lt; execution time &gt;
	 * </PRE> 
	 */
	public void report_hdr() {
		//// no precondition
		reportHeader();
	}

	/**
	 * Write the report header for all resources of all types in the model.
	 * 
	 * Preconditions:
	 * <UL>
	 * <LI> <code>State == TERMINATED</code>
	 * </UL>
	 * Output:
	 * <PRE>
	 *                  CSIM/Java Simulation Report
	 *                         model name
	 * 
	 *                       date/time
	 * 
	 *  Ending Simulation time:          &lt; simulation time string &gt;
	 *  Elapsed Simulation time:         &lt; elapsed simulation time &gt;
	 *  Execution (CPU) time:            &lt; execution time &gt;
	 * </PRE> 
	 */
	public void reportHeader() {
		//// no precondition

		m_output.println("");

		String str = "CSIM/Java Simulation Report";
		Center(str);
		m_output.println(str);

		m_output.println("");
		// An empty model name drops both the name line and the blank line after it.
		if (!"".equals(m_name)) {

			str = m_name;
			Center(str);
			m_output.println(str);
			m_output.println("");
		}

		str = timeOfDay();
		Center(str);
		m_output.println(str);
		m_output.println("");
		String str1 = s_timeFormat.format(clock());
		str = "Ending Simulation time:    " + Align.right(str1,15);
		Center(str);
		m_output.println(str);

		str1 = s_timeFormat.format(elapsedTime());
		str = "Elapsed Simulation time:   " + Align.right(str1,15);
		Center(str);
		m_output.println(str);


		str1 = s_timeFormat.format(executionTime());
		str = "Execution (CPU) time:      " + Align.right(str1,15);
		Center(str);
		m_output.println(str);
		
		m_output.println();

		//// no postcondition
	}

	/**
	 * Start the simulation by invoking the passed process.
	 * <UL>
	 * <LI>Process is added to model.
	 * <LI>The model goes into the {@link #STATE_RUNNING running} state.
	 * <LI>The first event is set to the specified process and resumed.
	 * <LI>Control returns when the passed process has finished, at which
	 *     time the model goes into the {@link #STATE_TERMINATED terminated}
	 *     state.
	 * </UL>
	 * @param p The process on which model execution is started.
	 * @throws RuntimeException The model has already started
	 * running.
	 */
	public void start(Process p) {
		//// no precondition
		if ((m_state != STATE_INITIALIZED) && (m_state != STATE_TERMINATED)) {
			// TERMINATED is accepted, so a finished model can be started again; a running one
			// cannot.
			throw new IllegalStateException("start: model already running");
		}

		// Both counters restart, so process identities and resource ids repeat the same numbering
		// on every run.
		m_processCounter.reset();
		m_resourceCounter.reset();

		// for support of Model.reset() you need m_beginClock = m_clock
		m_registry.start();

		// Cleared so that only an exception from this run is rethrown at the end.
		m_exception = null;

		m_beginClock = 0;
		m_clock = 0;

		// m_firstStartSystemTime stays fixed for the total printed below, while reset moves
		// m_startSystemTime.
		m_firstStartSystemTime = m_startSystemTime = System.currentTimeMillis();

		// Must precede add(p), which throws unless the model is running.
		m_state = STATE_RUNNING;

		// Registered before any process thread runs, so currentModel works from inside those
		// threads. It is removed again after join.
		s_threadGroup2model.put(m_threadGroup, this);
		m_threadPool.enable();
		// init runs after the state change and the registration because its ProcessClass and Event
		// constructors take this model.
		init();

		add(p);
		// Dispatches the earliest event and resumes its process.
		nextEvent();

		// Blocks the calling thread until the starting process ends.
		p.join();

		m_registry.stop();
		m_threadPool.disable();

		s_threadGroup2model.remove(m_threadGroup);

		m_state = STATE_TERMINATED;

		m_endSystemTime = System.currentTimeMillis();

		// Measured from the first start of this run and unaffected by reset. It goes to System.out
		// even when reports are directed elsewhere.
		double time = (m_endSystemTime - m_firstStartSystemTime) / 1000.0;
		System.out.println("Execution time: " + time);

		// Only the message of the first recorded exception is rethrown, after the model is already
		// TERMINATED; its type and stack are not carried over.
		if (m_exception != null) {
			String msg = m_exception.getMessage();
			m_exception = null;
			throw new RuntimeException(msg);
		}

		//// no postcondition
	}

	/**
	 * Direct the simulation report to a file. The reporting is shown on the
	 * standard output by default. Set the print stream to <code>null</code>
	 * if no report is desired.
	 * @param filename pathname of file
	 */
	public void setOutputFile(String filename) {
		//// no precondition
		OutputStream s = null;

		try {
			s = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			System.err.print("setOutputFile: Could not open output file ");
			System.err.println(filename);
			// The caller gets the exception. Unlike setOutputStream, there is no state check here.
			throw new RuntimeException(e);
		}

		// A file opened by an earlier call is closed; the streams set otherwise are the caller's.
		if (m_outputFile != null) {
			m_outputFile.close();
		}
		m_output = m_outputFile = new PrintStream(s);

		//// no postcondition
	}

	/**
	 * Direct the simulation report to the passed print stream. The reporting
	 * is shown on the standard output by default.
	 * @param s Output stream to which report should be sent.
	 * @throws RuntimeException the model is not in the initialized state
	 */
	public void setOutputStream(PrintStream s) {
		//// no precondition

		if (m_state != STATE_INITIALIZED) {
			// Allowed only before the first start. After a run the state is TERMINATED, so this
			// throws then as well.
			throw new IllegalStateException("setOutputStream: not initialize");
		}

		m_output = s;

		//// no postcondition
	}

	/**
	 * Set the random number stream used by this model.
	 * The default stream is a {@link Random} with the seed set to 1.
	 */
	public void setRandom(Random r) {
		//// no precondition

		m_random = r;

		//// no postcondition
	}

	/**
	 * Direct the simulation trace to a file. The simulation trace is shown on 
	 * the standard output by default.
	 * @param filename The name of the file for the trace.
	 */
	public void setTraceFile(String filename) {
		//// no precondition
		OutputStream s = null;

		try {
			s = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			System.err.print("setTraceFile: Could not open trace file ");
			System.err.println(filename);
			throw new RuntimeException(e);
		}

		m_trace = new PrintStream(s);

		//// no postcondition
	}

	/**
	 * Direct the simulation trace to the passed print stream. The trace is 
	 * suppressed by default. 
	 * @param s the output stream
	 */
	public void setTraceStream(PrintStream s) {
		//// no precondition

		if (m_state != STATE_INITIALIZED) {
			// Same rule as setOutputStream: the trace stream can be set only before the first
			// start.
			throw new IllegalStateException("setTraceStream: Simulation has already started");
		}

		m_trace = s;

		//// no postcondition
	}

	/**
	 * Halts the simulation.
	 * Process at which halt is called terminates, and
	 * control is returned to the statement in main()  
	 * that called {@link #start}.   
	 */
	public void halt() {
		//// precondition
		checkThread();

		if (traceEnabled()) {
			traceEvent("halt simulation");
		}

		// Interrupts every thread in the model's group, idle pool threads included, before the
		// calling process is killed.
		m_threadGroup.interrupt();
		m_activeProcess.kill();

		//// no postcondition
	}

	/**
	 * Return random number stream used by this model.
	 * @return the random stream currently in use
	 */
	public Random random() {
		return m_random;
	}

	/**
	 *  Return the status of whether the trace is on or off.
	 *  @return True if the trace is on. False otherwise.
	 */
	public boolean traceEnabled() {
		// Tracing needs both a stream and the flag. After setTraceStream(null), enableTrace(true)
		// alone prints nothing.
		if ((m_trace == null) || (!m_doTrace)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reset the statistics of all resources in the model and restart
	 * the measurement of elapsed simulation time and execution time.
	 */
	public void reset() {
		m_registry.reset();

		// reset model
		m_beginClock = m_clock; // unless called inside start(), same as 0.0
		m_startSystemTime = System.currentTimeMillis(); // so execution time is zero
	}

	/* ########################################################
	   Following are CSIM-specific or undocumented methods
	   ######################################################## */

	/**
	 * Write the status of the current scheduler and queueing resources to 
	 * the output stream. The status includes the current value of the time,
	 * the status of all registered resources, and the next event list.
	 */
	public void dump_status() {
		//// no precondition

		m_output.println("Model Status: csim_clock = " + String.valueOf(m_clock));
		m_output.println();

		registry().status(m_output);

		status_next_event_list();

		//// no postcondition
	}

	/**
	 * Write the current status of all facilities to 
	 * the output stream. 
	 */
	public void status_facilities() {
		//// no precondition

		m_registry.statusGroup("facility", m_output);

		//// no postcondition
	}

	/**
	 * Write the current status of all storages to the output stream.
	 */
	public void status_storages() {
		//// no precondition

		m_registry.statusGroup("storage", m_output);

		//// no postcondition
	}

	/**
	 * Write the current status of all buffers to the
	 * output stream. 
	 */
	public void status_buffers() {
		//// no precondition

		m_registry.statusGroup("buffer", m_output);

		//// no postcondition
	}

	/** 
	 * Write the current status of all events to
	 * the output stream. 
	 */
	public void status_events() {
		//// no precondition

		m_registry.statusGroup("event", m_output);

		//// no postcondition
	}

	/**
	 * Write the current status of all mailboxes to the output stream. 
	 */
	public void status_mailboxes() {
		//// no precondition

		m_registry.statusGroup("mailbox", m_output);

		//// no postcondition
	}

	/**
	 * Write the current status of the entire next event list to the output stream.
	 * The first entry of each status line describes the order in which the
	 * event would occur, i.e. the event with a line number 0 would occur next. 
	 */
	public void status_next_event_list() {
		//// no precondition

		m_output.println("STATUS OF EVENT LIST");
		m_output.println("position       time         process              event type");
		m_output.println("-----------------------------------------------------------");

		/* The priority queue offers no iterator, so its items are removed
		   in order into a copy and added back while printing. */
		List look = new LinkedList();
		while (!m_eventQ.isEmpty()) {
			look.add(m_eventQ.remove());
		}

		Iterator it = look.iterator();
		int n = 0;
		while (it.hasNext()) {
			// Positions count from 0 in removal order, so position 0 is the event dispatched next.
			m_output.print(Align.right(String.valueOf(n++), 5) + "    ");

			EventItem e = (EventItem) it.next();
			double etime = e.time;

			// Six decimals here, against three in the trace and the header.
			m_output.print(Align.right(s_timeFormat6.format(etime), 10));

			m_output.print("         ");

			Process p = e.process;
			m_output.print(p.name() + "." + p.identity());

			m_output.println();

			// Each item is re-added as it is printed, so the queue afterwards holds the same
			// items.
			m_eventQ.add(e);
		}

		m_output.println();
		//// no postcondition
	}

	/**
	 * Write to the output stream(s) the statistics for each class of facility,   
	 * collected over all class instances in all models, of all named 
	 * facilities in any model. 
	 */
	public void collect_class_facility_all() {
		//// no precondition
		m_registry.collectClassStats(m_output);

		//// no postcondition
	}

	// private

	/**
	 * If the Process is in the EventQ, then remove it.
	 * @param p process to be removed
	 * @return event item that contained this process
	 */
	EventItem cancel(Process p) {
		//// precondition
		EventItem result = (EventItem) m_proc2event.remove(p);
		// A process passed here must have a pending event.
		assert result != null;
		//// no precondition
		List look = new LinkedList();
		// The queue offers no removal by item, so it is drained and every other item re-added; the
		// cost grows with the whole event list.
		while (!m_eventQ.isEmpty()) {
			look.add(m_eventQ.remove());
		}

		Iterator it = look.iterator();
		while (it.hasNext()) {
			EventItem e = (EventItem) it.next();
			Process pp = e.process;

			// Identity comparison. The item returned is the one taken from the queue.
			if (pp == p) {
				result = e;
			} else {
				m_eventQ.add(e);
			}
		}

		//// no postcondition
		return result;
	}

	/**
	 * Throws a RuntimeException if the current thread is not the thread
	 * of the active process of this model.
	 */
	void checkThread() {
		//// no precondition
		if (Thread.currentThread() != m_activeThread) {
			// Calls such as halt must come from the thread of the process that nextEvent last
			// dispatched.
			throw new RuntimeException("checkThread: current thread not active thread");
		}

		//// no postcondition        
	}

	/** 
	 * Return the thread associated with the active process, or
	 * <code>null</code> if no process is active.
	 * @return active thread, or <code>null</code>
	 */
	Thread getActiveThread() {
		return m_activeThread;
	}

	/**
	 * Return a thread, starting it if necessary. The thread has the
	 * same thread group as the model calling this method.
	 * @param target {@link Runnable} to which thread belongs
	 * @return new or old thread
	 */
	Thread getThread(Runnable target) {
		return m_threadPool.get(target);
	}

	/**
	 * Return whether an event exists for this process.
	 * @param p the process
	 * @return <code>true</code> iff. an active event for this process exists
	 */
	boolean hasEvent(Process p) {
		// True from schedule until nextEvent dispatches the item or cancel removes it.
		return m_proc2event.containsKey(p);
	}

	/**
	 * Initialize the default model with these defaults:
	 * <LI><code>defaultClass</code>
	 * <LI><code>eventListEmpty</code>
	 * <LI><code>converged</code>
	 *
	 */
	void init() {
		// Since all ProcessClass constructors do addToModel, this
		// initialization produces a successful entry of defaultClass
		// in the ProcessClassGroup for this model.
		m_defaultClass = new ProcessClass("default", this);
		m_eventListEmpty = new Event("evnt_list_empty", this);
		m_converged = new Event("converged", this);

		// A new queue on each start drops any events left over from a previous run.
		m_eventQ = new HeapPriorityQueue();
	}

	/**
	 * Simulate by resuming the next event.
	 * If the event list is empty, processes waiting on the
	 * {@link #eventListEmpty eventListEmpty} event are released first.
	 * <P>
	 * Preconditions:
	 * <UL>
	 * <LI>The event list is non-empty, or a process waits on
	 * <code>eventListEmpty</code>.
	 * </UL>
	 * @throws IllegalStateException the event list is empty
	 */
	void nextEvent() {
		if (m_eventQ.isEmpty()) {
			// With nothing scheduled and no process waiting on eventListEmpty, the simulation
			// cannot proceed.
			if (m_eventListEmpty.wait_cnt() <= 0) {
				throw new IllegalStateException("nextEvent: No more events");
			}
			// Releasing the waiters must put at least one event into the queue, since the remove
			// below does not check for empty again.
			m_eventListEmpty.set();
		}

		EventItem event = (EventItem) m_eventQ.remove();
		Process p = event.process;
		// Keeps m_proc2event matching the queue: the dispatched process has no pending event and
		// can be scheduled again.
		m_proc2event.remove(p);

		// schedule rejects negative intervals, so an earlier time here can only come from the
		// queue yielding items out of time order.
		if (event.time < m_clock) {
			throw new AssertionError("Time going backwards");
		}
		m_clock = event.time;

		// Set before resume so that checkThread, running in the resumed process's thread, matches
		// m_activeThread.
		setActiveProcess(p);
		p.resume();
	}

	/**
	 * Remove process from this model. Currently does nothing.
	 * @param p the process to remove
	 */
	void remove(Process p) {
	}

	/**
	 * Schedule the process <code>interval</code> time units into the future,
	 * replacing any event it already has.
	 * <UL>
	 * <LI> The current clock time is added to the interval giving a future time.
	 * <LI> If the process already has an event at that time, the event is
	 *   replaced in the event list.
	 * <LI> Otherwise any existing event of the process is cancelled and a
	 *   new event is scheduled.
	 * </UL>
	 * @param interval the amount of time to reschedule the process; expected
	 * to be zero
	 * @param p the process
	 * @throws RuntimeException the <code>interval</code> is negative
	 */
	void reschedule(double interval, Process p) {
		//// no precondition
		double time = m_clock + interval;

		// Callers pass only zero, so the target time equals the current clock.
		assert interval == 0.0;

		/*
		 * keep from having to do a cancel which will have to loop through
		 * entire queue since we already know which Process we want to cancel.
		 */
		EventItem e = (EventItem) m_proc2event.get(p);
		if (e != null) {
			// At the same time the old item is swapped in place, which avoids the full drain that
			// cancel performs.
			if (e.time == time) {
				EventItem item = new EventItem(time, p, m_activeThread);
				m_eventQ.replace(e, item);
				if (traceEnabled()) {
					String str = s_timeFormat.format(interval);
					str = "sched proc: t = " + str + ", id = " + p.identity();
					traceEvent(str);
				}
			} else {
				// At a different time, cancel clears the map entry first, which schedule asserts
				// is absent.
				cancel(p);
				schedule(interval, p);
			}
		} else {
			schedule(interval, p);
		}

		//// no postcondition
	}

	/**
	 * Schedule the active process <code>interval</code> time units into
	 * the future.
	 * <UL>
	 * <LI> The current clock time is added to the interval giving a future time.
	 * <LI> An event is then scheduled for this time for this process.
	 * </UL>
	 * @param interval the amount of time to schedule the active process
	 * @throws RuntimeException the <code>interval</code> is negative
	 */
	void schedule(double interval) {
		//// no precondition
		schedule(interval, m_activeProcess);

		//// no postcondition
	}

	/**
	 * This is like {@link Model#schedule} but specifies the process instance
	 * to run.
	 */
	void schedule(double interval, Process p) {
		//// no precondition
		if (interval < 0.0) {
			// A negative interval would move time backwards, which nextEvent rejects.
			throw new RuntimeException("schedule: interval cannot be negative");
		}

		// Example: clock 4.0 and interval 1.5 give an item at 5.5.
		double time = m_clock + interval;

		// A process holds at most one pending event, so callers must cancel an existing one first,
		// as reschedule does.
		assert !m_proc2event.containsKey(p);

		// No trace line is written while no process is active.
		if ((m_activeProcess != null) && traceEnabled()) {
			String str = s_timeFormat.format(interval);
			traceEvent("sched proc: t = " + str + ", id = " + p.identity());
		}

		EventItem event = new EventItem(time, p, Thread.currentThread());
		m_eventQ.add(event);
		m_proc2event.put(p, event);

		//// no postcondition
	}

	/**
	 * Set active process.
	 * @param p new active process
	 */
	void setActiveProcess(Process p) {
		m_activeProcess = p;
		// This is the thread that checkThread compares against.
		m_activeThread = p.thread();
	}

	/**
	 * Return the thread group for this model.
	 * @return Thread group for this model and all children
	 */
	ThreadGroup threadGroup() {
		return m_threadGroup;
	}

	/**
	 * Halt simulation and return an exception to the model that started
	 * the model running.
	 * <P>
	 * <b>Note:</b>
	 * An <code>assert</code> failure does not unwind the stack, so
	 * the error message and stack may have been lost by the time the
	 * simulation terminates.
	 * 
	 * @param e the exception
	 * @see #halt
	 */
	void haltOnException(Throwable e) {
		// Only the first exception is kept, and start rethrows its message; later ones during the
		// same halt do not replace it.
		if (m_exception == null) {
			m_exception = e;
		}

		halt();
	}

	/**
	 * Output a trace event with the specified status message.
	 * Tracing is controlled by {@link #traceEnabled traceEnabled()}.
	 * Used by process calls and Event calls to print trace messages.
	 * @param status String for the status message
	 */
	void traceEvent(String status) {
		traceEvent(m_activeProcess, status);
	}

	/**
	 * Output a trace event with the specified status message and process.
	 * Tracing is controlled by {@link #traceEnabled traceEnabled()}.
	 * Used by Model calls to print trace messages with explict
	 * procress argument.
	 * @param p Process
	 * @param status String for the status message
	 */
	void traceEvent(Process p, String status) {
		if (traceEnabled() && p != null) {
			// A header is printed before trace lines 0, 54, 108 and so on, counted across the
			// model's lifetime.
			if ((m_traceLine % s_traceHeaderInterval) == 0) {
				m_trace.println("      time      process  id   pri    status");
			}

			m_traceLine++;

			m_trace.print(Align.right(s_timeFormat.format(clock()), 10));
			m_trace.print(" ");

			m_trace.print(Align.right(p.name(), 12));
			m_trace.print(" ");
			m_trace.print(Align.right(String.valueOf(p.identity()), 3));
			m_trace.print(" ");
			m_trace.print(Align.right(String.valueOf(p.priority()), 5));

			m_trace.print("    ");

			m_trace.println(status);
		}
	}

	// Inner classes

	/**
	 * This package private class encapsulates events in the System.
	 * <P>
	 * This class implements {@link Comparable}, ordering event items
	 * by their simulation time.
	 */
	static final class EventItem implements Comparable {
		/**
		 * The event item constructor needs a time and a process.
		 * @param time
		 * @param p process that will satisfy the event
		 * @param cause thread that caused the event schedule
		 */
		EventItem(double time, Process p, Thread cause) {
			this.time = time;
			process = p;
		}

		public int compareTo(Object o) {
			EventItem other = (EventItem) o;
			// The arguments are reversed, so an earlier time compares greater. Example: comparing
			// the 2.0 item with the 5.0 item gives Double.compare(5.0, 2.0) = 1. nextEvent relies
			// on the queue yielding the earliest time first. Equal times compare as 0, leaving
			// their order to the queue.
			return Double.compare(other.time, time);
		}

		final public double time;
		final public Process process;
	}

	private Process m_activeProcess = null;
	private Thread m_activeThread = null;

	private double m_clock;
	private double m_beginClock;

	/**
	 * This is null until start calls init.
	 */
	private PriorityQueue m_eventQ;

	private final Counter m_processCounter = new Counter(1);

	/**
	 * Maps each process to its pending EventItem. hasEvent, cancel, reschedule and schedule depend
	 * on it matching the queue.
	 */
	private final Map m_proc2event = new HashMap();

	private Throwable m_exception;

	private final ThreadGroup m_threadGroup;
	private final ThreadPool m_threadPool;

	private ProcessClass m_defaultClass = null;
	private Event m_eventListEmpty = null;
	private Event m_converged = null;

	private final Registry m_registry = new Registry();
	private final Counter m_resourceCounter = new Counter(1);

	/**
	 * Seeded with 1, so runs repeat unless setRandom supplies another stream.
	 */
	private Random m_random = new Random(1L);

	private long m_firstStartSystemTime;
	private long m_startSystemTime;
	private long m_endSystemTime;

	private PrintStream m_output = System.out;
	/**
	 * The file opened by setOutputFile, if any.
	 */
	private PrintStream m_outputFile;
	/**
	 * The trace defaults to System.out but prints nothing until enableTrace(true).
	 */
	private PrintStream m_trace = System.out;
	private boolean m_doTrace = false;

	private int m_traceLine = 0;

	/**
	 * The constructor overwrites this with STATE_INITIALIZED, so NEW is never seen after
	 * construction.
	 */
	private int m_state = STATE_NEW;

	/**
	 * Initial, pristine state of {@link Model}.
	 */
	private static final int STATE_NEW = 0;

	/**
	 * Initialized state, set by the constructor.
	 */
	private static final int STATE_INITIALIZED = 1;

	/**
	 * Running state, during {@link #start start}.
	 */
	private static final int STATE_RUNNING =  2;

	/**
	 * Terminated state, after {@link #start start} has returned.
	 */
	private static final int STATE_TERMINATED = 3;

	/**
	 * Report trace headers every 54 lines
	 */
	private static final int s_traceHeaderInterval = 54;

	static final DecimalFormat s_timeFormat = new DecimalFormat("0.000");
	static final DecimalFormat s_timeFormat6 = new DecimalFormat("0.000000");

	/**
	 * Keyed by ThreadGroup. start writes to it and currentModel reads it from any model's threads,
	 * hence the synchronized wrapper.
	 */
	private static final Map s_threadGroup2model = Collections.synchronizedMap(new HashMap());
}
