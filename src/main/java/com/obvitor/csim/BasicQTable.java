package com.obvitor.csim;

/**
 * Keeps time-weighted statistics on a level that changes by whole steps, such as a queue length.
 * Values are held as doubles and truncated to int by the count getters.
 */
public class BasicQTable {

    protected boolean m_basicQTable = true;

    private final Model m_model;
    private Histogram m_histogram;
    private double m_startTime;
    private double m_lastChange;
    private double m_current;
    private double m_max;
    private double m_min;
    private double m_sum;
    private double m_sumSquares;
    private double m_entries;
    private double m_exits;

    private ConfidenceInterval m_confidence;

    /**
     * Creates a new queue table within the currently active model. Use
     * queue tables to collect time-weighted statistics on the number of
     * entities present, e.g. in queues or boxes.
     */
    public BasicQTable() {
        this(Model.currentModel());
    }

    /**
     * Creates a new queue table in the model <em>model</em>.
     */
    public BasicQTable(Model model) {
        // m_model and m_current must be set before reset(), because reset reads the clock and
        // starts min and max at the current level. The histogram is still null there, so reset
        // skips it.
        m_model        = model;
        m_current      = 0.0;
        reset();
        m_histogram    = null;
    }

    public boolean IsBasicQTable() {
        return m_basicQTable;
    }

    /**
     * Attaches a histogram with <em>num</em> buckets between <em>min</em> and
     * <em>max</em> to this qtable; the bucket width is rounded up.
     * Histograms are automatically reset whenever the qtable is.
     * @see #reset()
     */
    public void add_histogram(long num, long min, long max) {
        // The bucket width is rounded up. For example, num 4 with min 0 and max 10 gives 10 / 4 =
        // 2.5, which becomes a width of 3. A num of 0 makes the width infinite, or NaN when min
        // equals max.
        m_histogram = new Histogram(min, max, Math.ceil((double)(max - min) / (double)num));
    }

    /**
     * Enable confidence interval computation on the current table using the
     * batch-means method.
     */
    public void confidence() {
        // This replaces any existing confidence object and drops what it had gathered. run_length
        // keeps an existing one.
        m_confidence = new ConfidenceInterval(this);
    }

    /**
     * Requests a confidence interval whose relative error is less than the
     * specified <em>accuracy</em> at the given confidence level, within the
     * given CPU time limit. Enables confidence computation if necessary.
     * @see #converged()
     */
    public void run_length(double accuracy, double confLevel, double maxCpuTime) {
        // An existing confidence object is reused, so earlier run-length requests stay in force.
        if (m_confidence == null) m_confidence = new ConfidenceInterval(this);
        m_confidence.addRunLength(accuracy, confLevel, maxCpuTime);
    }

    public double batch_time() {
        if (m_confidence != null) return m_confidence.batchTime();
        else return 0.0;
    }

    public int batch_count() {
        if (m_confidence != null) return m_confidence.batchCount();
        else return 0;
    }

    /**
     * Return a status flag indicating if the desired run-length accuracy, as
     * specified by the <em>run_length</em> method, has been achieved. Returns
     * false if confidence computation is not enabled.
     * @see #run_length(double, double, double)
     */
    public boolean converged() {
        if (m_confidence != null) return m_confidence.converged();
        else return false;
    }

    /**
     * The confidence level is fixed at 0.95 here.
     */
    public double conf_mean() {
        if (m_confidence != null) return m_confidence.meanOfMeans(0.95);
        else return 0.0;
    }

    public double conf_halfwidth(double conf) {
        if (m_confidence != null) return m_confidence.halfWidth(conf);
        else return 0.0;
    }

    public double conf_lower(double conf) {
        if (m_confidence != null) return m_confidence.lower(conf);
        else return 0.0;
    }

    public double conf_upper(double conf) {
        if (m_confidence != null) return m_confidence.upper(conf);
        else return 0.0;
    }

    public double conf_accuracy(double conf) {
        if (m_confidence != null) return m_confidence.relativeError(conf);
        else return 0.0;
    }

    /**
     * Use this method each time an agent has entered this queue's parent element.
     * It increases the 'in-queue' variable.
     * @see #note_exit()
     * @see #note_value(int)
     */
    public void note_entry() {
        record_change(1);
    }

    /**
     * Use this method each time an agent has left this queue's parent
     * element. It decreases the 'in-queue' variable.
     * @see #note_entry()
     * @see #note_value(int)
     */
    public void note_exit() {
        record_change(-1);
    }

    /**
     * Set the 'in-queue' variable to <em>value</em>.
     * @see #note_entry()
     * @see #note_exit()
     */
    public void note_value(int value) {
        // Jumps are passed on as a difference, so entries and exits count by the size of the jump.
        // From 3, note_value(7) adds 4 to entries.
        record_change(value - m_current);
    }

    /**
     * Resets the internals of this qtable and also any histogram and
     * confidence object that is attached to it.
     */
    public void reset() {
        // The current level carries over a reset. Only the accumulators restart, and min and max
        // begin at the present level, not at 0.
        m_entries    = 0;
        m_exits      = 0;
        m_max        = m_current;
        m_min        = m_current;
        m_sum        = 0.0;
        m_sumSquares = 0.0;
        m_lastChange = m_model.clock();
        m_startTime  = m_model.clock();
        if (m_histogram != null) m_histogram.reset();
        if (m_confidence != null) m_confidence.reset();
    }

    /**
     * Records this change and updates the internal mean/stddev stats.
     */
    public void record_change(double change) {
        // The confidence object is told before the integral is updated, so it sees the state from
        // before this change.
        if (m_confidence != null) m_confidence.record_change();

        double delta = m_model.clock() - m_lastChange;
        // If the clock is earlier than the last change, nothing is recorded, not even the change
        // itself.
        if (delta >= 0.0) {
            // This adds the area under the old level for the interval just ended. Level 2 held for
            // 3 time units adds 6 to m_sum and 12 to m_sumSquares.
            m_sum = m_sum + m_current * delta;
            m_sumSquares = m_sumSquares + delta * m_current * m_current;

            if (m_histogram != null) {
                // The histogram is weighted by how long the old level lasted, not by the number of
                // changes.
                m_histogram.update(m_current, delta);
            }

            if (change != 0.0) {
                m_current += change;
                if (m_current > m_max) m_max = m_current;
                if (m_current < m_min) m_min = m_current;
                // A negative change counts its magnitude as exits. A change of -3 adds 3 to
                // m_exits.
                if (change > 0) m_entries += change;
                else m_exits -= change;
            }
            // This runs even for a zero change, so the next interval is measured from now.
            m_lastChange = m_model.clock();
        }
    }

    /**
     * Returns a reference to the histogram object embedded in this qtable.
     * Returns a null pointer if no histogram has been allocated yet.
     */
    public Histogram histogram() {
        return m_histogram;
    }

    public ConfidenceInterval getConfidenceInterval() {
        return m_confidence;
    }

    /**
     * Returns a reference to the model that owns this qtable.
     */
    public final Model model() {
        return m_model;
    }

    /**
     * Returns the elapsed time since the qtable statistics were last reset,
     * that is, the statistics period.
     * @see #reset()
     */
    public double elapsedTime() {
        return m_model.clock() - m_startTime;
    }

    /**
     * Returns the total number of entries to the table
     * @see #exits
     */
    public int entries() {
        return (int) m_entries;
    }

    /**
     * Returns the total number of exits from the table
     * @see #entries
     */
    public int exits() {
        return (int) m_exits;
    }

    /**
     * Returns the minimum number of agents that were in the qtable
     * since the last reset.
     */
    public int min() {
        return (int) m_min;
    }

    /**
     * Returns the max number of agents that were in the qtable since the last reset.
     */
    public int max() {
        return (int) m_max;
    }

    /**
     * Returns the difference between the maximum and minimum number of items
     * in the queue.
     * @return <code>max - min</code>
     */
    public int range() {
        return (int) (m_max - m_min);
    }

    /**
     * Returns the current number of agents waiting in this queue
     */
    public int current() {
        return (int) m_current;
    }

    public double last_change() {
        return m_lastChange;
    }

    /**
     * Returns the integral of 'x' (the time-weighted sum of the value of this
     * queue's length) up to the current clock
     */
    public double sum() {
        // This includes the still-open interval since the last change without storing it.
        // realSum() leaves that interval out.
        double delta = m_model.clock() - m_lastChange;
        return m_sum + delta * m_current;
    }

    /**
     * Returns the integral of 'x' recorded up to the last change
     */
    public double realSum() {
        return m_sum;
    }

    /**
     * Returns the time-weighted sum of squared values of the queue-length.
     */
    public double sumSquares() {
        double delta = m_model.clock() - m_lastChange;
        return m_sumSquares + delta * m_current * m_current;
    }

    /**
     * Returns the mean queue-length over this qtable's elapsed time
     */
    public double mean() {
        // When no time has elapsed, the result is 0.
        return (elapsedTime() > 0.0) ? sum()/elapsedTime() : 0.0;
    }

    /**
     * Returns the variance of the qtable's length over its elapsed time
     */
    public double var() {
        double mean = mean();
        // The variance is E[x²] − mean². For example, level 0 for 2 units and level 4 for 2 units
        // gives a mean of 2, E[x²] of 8, and a variance of 4. Rounding can push the result
        // slightly below 0, and then stddev() returns NaN.
        return (elapsedTime() > 0.0) ? sumSquares()/elapsedTime() - mean * mean : 0.0;
    }

    /**
     * Returns the standard deviation of this qtable's length.
     */
    public double stddev() {
        return Math.sqrt(var());
    }

    /**
     * Returns the coefficient of variation, that is the ratio of standard deviation and mean.
     */
    public double cv() {
        double mean = mean();
        // The coefficient of variation is 0 whenever the mean is not positive.
        return (mean > 0.0) ? stddev()/mean : 0.0;
    }

    /**
     * The hist_* getters need add_histogram first. Without it they throw a NullPointerException
     * instead of returning 0.
     */
    public long hist_num() {
        return m_histogram.num();
    }

    public double hist_low() {
        return m_histogram.low();
    }

    public double hist_high() {
        return m_histogram.high();
    }

    public double hist_width() {
        return m_histogram.width();
    }

    public double hist_total() {
        return m_histogram.total();
    }

    public double hist_bucket(int index) {
        return m_histogram.xbucket(index);
    }

}
