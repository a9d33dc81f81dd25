package com.obvitor.csim;

/**
 * Keeps unweighted statistics on individually recorded values: count, extremes, sums, and an
 * optional histogram and confidence interval.
 */
public class BasicTable {
   
    protected boolean m_basicTable = true;
    
    protected final Model m_model;
    private double m_startTime;
    private int m_count;
    private double m_max;
    private double m_min;
    private String m_name;
    private double m_sum;
    private double m_sumSquares;
    private Histogram m_histogram;
    private ConfidenceInterval m_confidence;
    
    /**
     * Constructs a basic table within the currently active model.
     * Use basic tables to collect (non-weighted) statistics on recorded values,
     * such as averages, standard deviations, etc.
     */
    public BasicTable() {
        this(Model.currentModel());
    }
    
    /**
     * Constructs a new basic table within the specified model
     */
    public BasicTable(Model model) {
    	// m_model must be set before reset(), which reads the clock. m_confidence is still null
    	// then, so reset skips it.
    	m_model = model;
    	reset();
    	m_histogram = null;
    }
    
    public boolean IsBasicTable() { return m_basicTable; }
    
    public void add_histogram(long num, double low, double high) {
	// The width is not rounded, unlike BasicQTable. num 4 from 0 to 10 gives 2.5. A num of 0 makes
	// the width infinite, or NaN when low equals high.
	m_histogram = new Histogram(low, high, (high - low) / num);
    }
    
    /**
     * Reset clears the data but keeps any histogram and confidence object attached, resetting
     * both.
     */
    public void reset() {
    	m_count = 0;
    	// These zeros are placeholders. The first record() overwrites both because m_count is 0.
    	m_min = 0.0;
    	m_max = 0.0;
    	m_sum = 0.0;
    	m_sumSquares = 0.0;
    	m_startTime = m_model.clock();
    	if (m_histogram != null) m_histogram.reset();
    	if (m_confidence != null) m_confidence.reset();
    }
    
    /**
     * Records a data item with the specified value in the table.  
     */
    public void record(double value) {
    	// The first value sets both bounds, so the zeros left by reset never act as a real minimum
    	// or maximum.
    	if (m_count == 0) {
    	    m_min = value;
    	    m_max = value;	
    	}
    	else if (value < m_min) {
    		m_min = value;	
    	}
    	else if (value > m_max) {
    		m_max = value;	
    	}
    	m_count++;
    	m_sum += value;
    	m_sumSquares += (value * value);
    	if (m_histogram != null) {
    		m_histogram.update(value, 1.0);
    	}
    	// The confidence object sees every value, after the table's own sums are updated.
    	if (m_confidence != null) m_confidence.record(value);
    }
    
    /**
     * Returns a reference to the model that owns this table.
     */
    public final Model model() {
        return m_model;
    }
    
    /**
     * Returns a reference to the histogram object embedded in this table.
     * Returns a null pointer if no histogram has been allocated yet.
     */
    public Histogram histogram() {
    	return m_histogram;	
    }
    
    public ConfidenceInterval getConfidenceInterval() {
    	return m_confidence;	
    }
    /**
     * Returns the elapsed time since the table statistics were last reset,
     * that is, the statistics period.
     * @see #reset()
     */
    public double elapsedTime() {
    	return m_model.clock() - m_startTime;
    }
    /**
     * Returns the count-number of items in the table
     */
    public int count() {
    	return m_count;	
    }
    /**
     * Returns the ratio of the standard deviation over the mean value,
     *  i.e. m.stddev() / m.mean().
     */
    public double cv() {
    	double mean = this.mean();
    	double stddev = this.stddev();
    	// Only an exact zero mean returns 0. A negative mean gives a negative ratio, whereas
    	// BasicQTable returns 0 for it.
    	if (mean == 0.0) return 0.0;
    	else return stddev / mean;
    }
    /**
     * Returns the maximum value recorded in this table.
     */
    public double max() {
    	return m_max;
    }
    /**
     * Returns the arithmetic average of the recorded (non-weighted) values in this table.
     */
    public double mean() {
    	// An empty table reports a mean of 0 instead of dividing by zero.
    	if (m_count <= 0) return 0.0;
    	return m_sum / m_count;
    }
    /**
     * Returns the minimum value recorded in this table.
     */
    public double min() {
    	return m_min;
    }
    /**
     * Returns the requested bucket of this table's internal histogram.
     * This method provides a low-level interface to this table's histogram,
     * which can be used to analyze the table in further detail.
     * @param index The identifying index of the bucket to sample.
     * @see BasicTable#histogram_high
     * @see BasicTable#histogram_low
     * @see BasicTable#histogram_num
     * @see BasicTable#histogram_total
     */
    public int histogram_bucket(int index) {
    	if (m_histogram == null) return 0;
    	// Indexes 0 through num+1 inclusive are passed on. Any other index returns 0, as does a
    	// missing histogram.
    	if ((index < 0) || (index > m_histogram.num()+1)) return 0;
    	return m_histogram.bucket(index);
    }
    /**
     * Returns the upper bound of the highest bucket in the table's histogram.
     * If no histogram is used, this method will return a 0. This method is
     * part of the low-level interface to this table's histogram.
     * @see BasicTable#histogram_bucket
     * @see BasicTable#histogram_low
     * @see BasicTable#histogram_num
     * @see BasicTable#histogram_total
     */
    public double histogram_high() {
    	if (m_histogram == null) return 0.0;
    	return m_histogram.high();
    }
    /**
     * Returns the lower bound of the lowest bucket in this table's histogram.
     * If no histogram is used, this method will return a 0. This method is
     * part of the low-level interface to this table's histogram.
     * @see BasicTable#histogram_bucket
     * @see BasicTable#histogram_high
     * @see BasicTable#histogram_num
     * @see BasicTable#histogram_total
     */
    public double histogram_low() {
    	if (m_histogram == null) return 0.0;
    	return m_histogram.low();
    }
    /**
     * Returns the number of buckets in this table's histogram.
     * If no histogram is used, this method will return a 0. This method is
     * part of the low-level interface to this table's histogram.
     * @see BasicTable#histogram_bucket
     * @see BasicTable#histogram_low
     * @see BasicTable#histogram_high
     * @see BasicTable#histogram_total
     */
    public int histogram_num() {
    	if (m_histogram == null) return 0;
    	return m_histogram.num();
    }
    /**
     * Returns the bucket width of this table's histogram.
     * If no histogram is used, this method will return a 0. This method is
     * part of the low-level interface to this table's histogram.
     * @see BasicTable#histogram_bucket
     * @see BasicTable#histogram_low
     * @see BasicTable#histogram_high
     * @see BasicTable#histogram_num
     * @see BasicTable#histogram_total
     */
    public double histogram_width() {
    	if (m_histogram == null) return 0.0;
    	return  m_histogram.width();
    }
    /**
     * Returns the total of this table's histogram. If no histogram is
     * allocated, this method will return 0. This method is part of the
     * low-level interface to this table's histogram.
     * @see BasicTable#histogram_bucket
     * @see BasicTable#histogram_low
     * @see BasicTable#histogram_high
     * @see BasicTable#histogram_num
     */
    public double histogram_total() {
    	if (m_histogram == null) return 0.0;
    	return m_histogram.total();
    }
    /**
     * Returns the sum of the recorded (non-weighted) values in this table.
     */
    public double sum() {
    	return m_sum;
    }
    /**
     * Returns the sum of the recorded (non-weighted) values squared in this table.
     */
    public double sumSquares() {
    	return m_sumSquares;
    }
    /**
     * Returns the difference between the maximum and minimum values
     * recorded by this table since it was created or reset.
     */
    public double range() {
    	return m_max - m_min;
    }
    /**
     * Returns the sample estimate of the standard deviation of the recorded
     * (non-weighted) values in this table.
     */
    public double stddev() {
    	return Math.sqrt(this.var());
    }
    /**
     * Returns the unbiased estimate of the variance of values recorded in the table
     * since the table was created or reset. The method returns 0 when there
     * are fewer than two entries in the table.
     */
    public double var() {
    	if (this.count() <= 1) return 0.0;
    	double mean = mean();
    	double meansq = mean * mean;
    	// This computes (Σx² − n·mean²) / (n − 1). For 2, 4 and 6 that is (56 − 3·16) / 2 = 4.
    	// Rounding can push it slightly below 0, and then stddev() returns NaN.
    	return (m_sumSquares - m_count * meansq) / (m_count - 1);
    }
    /**
     * Enables confidence interval computations on this table using the batch-means
     * method.
     */
    public void confidence() {
    	// This replaces any existing confidence object and discards its batches. run_length keeps
    	// an existing one.
    	m_confidence = new ConfidenceInterval(this);
    }
    /**
     * Requests a confidence interval whose relative error is less than the
     * specified <em>accuracy</em> at the given confidence level. Enables
     * confidence computation if necessary.
     * @param cpuTimeLimit Maximum allowable CPU time (seconds) 
     * @see BasicTable#converged
     */
    public void run_length(double accuracy, double confidence, double cpuTimeLimit) {
    	// An existing confidence object is reused, so earlier run-length requests stay in force.
    	if (m_confidence == null) m_confidence = new ConfidenceInterval(this);
    	m_confidence.addRunLength(accuracy, confidence, cpuTimeLimit);
    }
    /**
     * Returns the current batch-size of the active confidence object.
     */
    public int batch_size() {
    	if (m_confidence != null) return m_confidence.batchSize();
    	else return 0;
    }
    
    /**
     * Returns the current number of batch-means calculations as part of the
     * active confidence object.
     */
    public int batch_count() {
    	if (m_confidence != null) return m_confidence.batchCount();
    	else return 0;
    }
    
    /**
     * Return a status flag indicating if the desired run-length accuracy, as
     * specified by the <em>run_length</em> method, has been achieved. Returns
     * false if confidence computation is not enabled.
     * @see BasicTable#run_length
     */
    public boolean converged() {
    	if (m_confidence != null) return m_confidence.converged();
    	else return false;
    }
    
    /**
     * Returns the mean of the batch means at a 95% confidence level
     */
    public double conf_mean() {
    	// The confidence level is fixed at 0.95, whatever level run_length asked for.
    	if (m_confidence != null) return m_confidence.meanOfMeans(0.95);
    	else return 0.0;
    }
    /**
     * Returns the difference between the upper confidence interval limit and
     * the lower confidence interval limit divided by two. This implies a
     * two-sided confidence interval.
     */
    public double conf_halfwidth(double confPercent) {
    	if (m_confidence != null) return m_confidence.halfWidth(confPercent);
    	else return 0.0;
    }
    /**
     * Returns the lower limit of a two-sided confidence interval.
     */
    public double conf_lower(double confPercent) {
    	if (m_confidence != null) return m_confidence.lower(confPercent);
    	else return 0.0;
    }
    /**
     * Returns the upper limit of a two-sided confidence interval.
     */
    public double conf_upper(double confPercent) {
    	if (m_confidence != null) return m_confidence.upper(confPercent);
    	else return 0.0;
    }
    /**
     * Returns the relative error (accuracy) of the confidence interval at the
     * given confidence level.
     */
    public double conf_accuracy(double confPercent) {
    	if (m_confidence != null) return m_confidence.relativeError(confPercent);
    	else return 0.0;
    }
}
