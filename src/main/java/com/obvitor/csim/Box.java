package com.obvitor.csim;

/**
 * <p>A stat-keeper for aggregate system observations. Boxes
 * are containers rather than traditional queues. They only keep track of aggregate
 * statistics (time spent in the box and number present) but not the individual
 * entities that reside within them. Boxes are registered under the group "box".</p>
 * <p>The time returned by <code>enter</code> should be kept in a local variable and
 * passed to <code>exit</code> when the entity leaves the box.</p>
 *
 * @see StatKeeper
 *
 */

public class Box extends AbstractStatKeeper {
    /** A basic table for time-related observations */
    private BasicTable m_sojourn_time;
    /** A qtable for population-related observations */
    private BasicQTable m_number_present;

    /**
     * Creates a box-module. A box-module is a container-like device that can be
     * used to keep track of how many entities are present.
     */
    public Box(String name) {
        this(name, Model.currentModel());
    }

    /**
     * Creates a box-module with the given name in the specified model.
     */
    public Box(String name, Model model) {
        // Registration under "box" happens in super, before the two tables below exist.
        super("box", name, model);
        // Both tables belong to the same model as the box, so they read the same clock.
        m_sojourn_time	 = new BasicTable(model);
        m_number_present = new BasicQTable(model);
    }

    /**
     * Indicate that an entity has entered this box and increases the box
     * population count.  Each call to <code>enter</code> must be matched by a call to
     * <code>exit</code> (otherwise the statistics will not come out right).
     * This method returns a timestamp that must be remembered
     * (typically in a local variable) and used in <code>exit</code>.
     */
    public double enter() {
        // The population goes up and the entry time is read at the same clock value.
        m_number_present.note_entry();
        return model().clock();
    }

    /**
     * Indicates that an entity has exited this box, decreases the box
     * population and records the time spent since <em>start</em>.
     */
    public void exit(double start) {
        // The sojourn is the current clock minus start. Entering at 10 and exiting at 14.5 records
        // 4.5. Nothing checks that start came from enter or that an entry is outstanding, so an
        // unmatched exit lowers the population count.
        m_number_present.note_exit();
        m_sojourn_time.record(model().clock() - start);
    }

    /**
     * Resets all statistics collected to their default values
     */
    public void reset() {
        // The population level survives a reset. Only the accumulated statistics restart.
        m_number_present.reset();
        m_sojourn_time.reset();
    }

    /**
     * Returns the basic table object embedded in this box.
     */
    public BasicTable time_table() {
        return m_sojourn_time;
    }

    /**
     * Returns the queue table object embedded within this box.
     */
    public BasicQTable number_qtable() {
        return m_number_present;
    }

    /**
     * Enables a time-in-box histogram with <em>num</em> buckets between
     * <em>min</em> and <em>max</em> on the internal table.
     */
    public void add_time_histogram(int num, double min, double max) {
        // The width here is (max − min) / num with no rounding.
        m_sojourn_time.add_histogram(num, min, max);
    }

    /**
     * Enables a number-in-box histogram with <em>num</em> buckets between
     * <em>min</em> and <em>max</em> on the internal qtable.
     */
    public void add_number_histogram(int num, int min, int max) {
        // The int arguments widen to long, and the qtable rounds the bucket width up.
        m_number_present.add_histogram(num, min, max);
    }

    /**
     * Enable confidence interval computation on the time-in-box table using the
     * batch-means method.
     * @see BasicTable#run_length
     */
    public void time_confidence() {
        m_sojourn_time.confidence();
    }

    /**
     * Enable confidence interval computation on the number-in-box qtable using the
     * batch-means method.
     * @see BasicQTable#run_length
     */
    public void number_confidence() {
        m_number_present.confidence();
    }

    /**
     * Requests a confidence interval on the time-in-box statistics.
     * @param accuracy the desired relative error
     * @param confLevel the confidence level
     * @param maxCpuTime the cpu time limit
     * @see BasicTable#run_length
     */
    public void time_run_length(double accuracy, double confLevel, double maxCpuTime) {
        m_sojourn_time.run_length(accuracy, confLevel, maxCpuTime);
    }

    /**
     * Requests a confidence interval on the number-in-box statistics.
     * @param accuracy the desired relative error
     * @param confLevel the confidence level
     * @param maxCpuTime the cpu time limit
     * @see BasicQTable#run_length
     */
    public void number_run_length(double accuracy, double confLevel, double maxCpuTime) {
        m_number_present.run_length(accuracy, confLevel, maxCpuTime);
    }
}
