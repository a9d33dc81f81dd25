package com.obvitor.csim;

import java.io.PrintStream;
import java.text.DecimalFormat;

/**
  *
  * ConfidenceInterval generates confidence intervals for the mean of
  * a stochastic process from sample data.  For queue-type object
  * subclasses of Table (Qtable), a new sample is added every time the
  * value changes, and the new value is given weight proportional to 
  * the time since the previous sample. For summary-type object 
  * subclasses of Table (Table), the most recent sample is added with
  * equal weight to each previous sample.  Sample data is separated
  * into 'batches'.  The samples from a batch are averaged and the
  * mean value of the batch is treated as though it were an observation,
  * from which a confidence interval is computed.
  *
  * When 50 batches have been collected, the correlation structure of
  * the batch means is evaluated for lags 1 to 5. If any lag correlation
  * exceeds 1.96 times its standard error, the batch size is doubled and
  * adjacent batches are merged.
  *
  *
  */
      
public class ConfidenceInterval {
	/**
	 * Object to attach to a table
	 *
	 * @param table  A Table
	 */
    public ConfidenceInterval(BasicTable table)  {
		// Only one of m_table and m_qtable is non-null. Every later branch picks the summary path
		// or the queue path by which one is set.
		m_table = table;
		m_qtable = null;
		m_output = m_table.model().getOutputStream();
		m_table.count();
		// Slots 1 to 50 hold the first 50 batch means. Slot 0 is never used, since batches are
		// counted from 1.
		m_batchMean = new double[ 51 ];
		initializeTable();
		m_confLevel = 0.95D;
		m_accuracy = 0.0D;
		m_hasRunLength = false;
    }

	/**
	 * Object to attach to a qtable
	 *
	 * @param qtable  A QTable
	 */
    public ConfidenceInterval(BasicQTable qtable)  {
		m_qtable = qtable;
		m_table = null;
		m_output = m_qtable.model().getOutputStream();
		m_qtable.entries();
		m_batchMean = new double[ 51 ];
		initializeQtable();
		m_confLevel = 0.95D;
		m_accuracy = 0.0D;
		m_hasRunLength = false;
    }

	/**
	 * Specify event-driven run-length control
	 *
	 * @param accuracy  Desired final accuracy as a proportion of the measurement 
	 * @param confLevel Level of the confidence interval (e.g. 95%) 
	 * @param maxCpuTime Maximum cpu-time in seconds for the simulation
	 */
    public void addRunLength(double accuracy, double confLevel, double maxCpuTime) {
		m_accuracy = accuracy;
		m_confLevel = confLevel;
		m_maxCpuTime = maxCpuTime;
		m_hasRunLength = true;
    }

	private void initializeTable() {
		m_batchSize = InitialBatchSize;
		m_obsCount = 0;
		m_sumObs = 0.0D;
		m_batchCount = 0;
		m_sumOfMeans = 0.0D;
		m_sumSqOfMeans = 0.0D;
		m_converged = false;
	}

	private void initializeQtable() {
		m_batchTime = InitialBatchTime;
		// The first window closes one batch time after the clock at initialization; a clock of 20
		// gives a boundary at 120.
		m_nextBatch = m_qtable.model().clock() + m_batchTime;
		m_batchCount = 0;
		// The first batch counts from the table's sum at this moment, not from its whole history.
		m_prevSum = m_qtable.sum();
		m_sumOfMeans = 0.0D;
		m_sumSqOfMeans = 0.0D;
		m_converged = false;
	}

	/**
	 * Reset the tables
	 */
    public void reset() {
		if (( m_table != null ) ) {
			initializeTable();
		}
		else
			if (( m_qtable != null ) ) 
				initializeQtable();
    }

	/**
	 * Current batch size
	 *
	 * @return batch size in samples
	 */
    public int batchSize() { return m_batchSize; }

	/**
	 * Current batch size for a queue (time interval between samples)
	 *
	 * @return batch size in units of time
	 */
    public double batchTime() { return m_batchTime; }

	/**
	 * Number of batches since initialization
	 *
	 * @return number of batches
	 */
    public int  batchCount() { return m_batchCount; }

	/**
	 * Run-length control accuracy (if specified)
	 *
	 * @return Accuracy, mean is within this percent of total mean with desired confidence
	 */
    public double accuracy() { return m_accuracy; }

	/**
	 * True if desired accuracy has been achieved
	 */
    public boolean converged() { return m_converged; }

	/**
	 * Current mean of means of batches.  This is the "point estimate"
	 * of the mean
	 *
	 * @param conf level for the confidence interval (0 < conf < 1)
	 */
    public double meanOfMeans(double conf) {
		// Each accessor returns 0 for a level outside (0, 1) or before 50 batches, so 0 also means
		// the value is not yet available.
		if (( conf <= 0.0D || conf >= 1.0D ) ) 
			return 0.0D;
		if (m_batchCount < 50) 
			return 0.0D;
		computeConfidenceStatistics(conf);
		return m_meanOfMeans;
    }

	/**
	 * Current halfwidth of confidence interval
	 *
	 * @param conf level of the confidence interval (0 < conf < 1)
	 */
    public double halfWidth(double conf) {
		if (( conf <= 0.0D || conf >= 1.0D ) ) 
			return 0.0D;
		if (m_batchCount < 50) 
			return 0.0D;
		computeConfidenceStatistics(conf);
		return m_halfWidth;
    }

	/**
	 * The lower end point of the confidence interval around the 
	 * mean of means (m_meanOfMeans)
	 *
	 * @param conf Level of the confidence interval (0 < conf < 1)
	 */
    public double lower(double conf) {
		if (( conf <= 0.0D || conf >= 1.0D ) ) 
			return 0.0D;
		if (m_batchCount < 50) return 0.0D;
		computeConfidenceStatistics(conf);
		return (m_meanOfMeans - m_halfWidth);
    }

	/**
	 * The upper end point of the confidence interval around the 
	 * mean of means (m_meanOfMeans).
	 *
	 * @param conf level of the confidence interval (0 < conf < 1)
	 */
    public double upper(double conf) {
		if (( conf <= 0.0D || conf >= 1.0D ) ) return 0.0D;
		if (m_batchCount < 50) return 0.0D;
		computeConfidenceStatistics(conf);
		return (m_meanOfMeans + m_halfWidth);
    }

	/**
	 * The relative error defined as the half width of the confidence
	 *  interval divided by the lower end point of the confidence interval
	 *
	 * @param conf level of the confidence interval
	 */
    public double relativeError(double conf) {
		if (( conf <= 0.0D || conf >= 1.0D ) ) 
			return 0.0D;
		if (m_batchCount < 50) 
			return 0.0D;
		computeConfidenceStatistics(conf);
        return m_relError;
    }

	/**
	 * Print the confindence interval analysis 
	 */
    public void report(PrintStream s) {
		s.println();
		if (m_hasRunLength)
			reportRunLength(s);
		else  
			reportConfidence(s);
    }

	public void reportConfidence(PrintStream s) {
		if (m_table != null) {
			// Counts only completed batches; 25 batches of 200 reports 5000, and a partial batch
			// is left out.
			String str = s_format0.format(m_batchCount * m_batchSize);
			s.println("      confidence intervals for the mean after " + str + " observations");
		}
		else 
			if (m_qtable != null) {
				String str = s_format1.format(m_batchCount * m_batchTime);
				s.println("      confidence intervals for the mean after " + str + " time units");
			}
		s.println();
		if (m_batchCount < 50) {
			s.println("      > insufficient observations to compute confidence intervals");
			return;
		}
		s.println("     level            confidence interval                      rel. error");
		s.println();
		// Each row uses its own level; m_confLevel keeps the level asked for.
		for(int i = 0; i < 3; i++) {
			double level;
			if (i == 0) {
				level = 0.90D;
			}
			else 
				if (i == 1)
					level = 0.95D;
				else
					level = 0.98D;
			computeConfidenceStatistics(level);
			s.println("     " + s_format1.format(level * 100.0D) + "%    " + s_format6.format(m_meanOfMeans)
				+ " +/- " + s_format6.format(m_halfWidth) + " = [" + s_format6.format(m_meanOfMeans - m_halfWidth)
				+ ", " + s_format6.format(m_meanOfMeans + m_halfWidth) + "]      " + s_format6.format(m_relError));
		}
		s.println();
    }

	public void reportRunLength(PrintStream s) {
		s.println("      results of run length control using confidence intervals");
		s.println();
		// With fewer than 50 batches nothing is recomputed here, and the lines below still print
		// whatever the last batch end left in the statistics; the accuracy counts as not achieved.
		if (m_batchCount < 50) {
			s.println("      > insufficient observations to compute confidence intervals");
		}
		else {
			computeConfidenceStatistics(m_confLevel);
			s.println("      cpu time limit " + s_format1.format(m_maxCpuTime) + "                accuracy requested "
				+ s_format6.format(m_accuracy));
			String cpuTimeUsed;
			if (m_table != null) 
				cpuTimeUsed = s_format1.format(m_table.model().executionTime());
			else if (m_qtable != null) 
				cpuTimeUsed = s_format1.format(m_qtable.model().executionTime());
			else
				cpuTimeUsed = "";
			s.println("      cpu time used  " + cpuTimeUsed + "                accuracy achieved  " + s_format6.format(m_relError));
		}
		s.println();

		if (m_batchCount < 50 || m_relError > m_accuracy) 
			s.println("      > warning - requested accuracy has not been achieved");
		else 
			s.println("      > the requested accuracy has been achieved          ");
		s.println();

		s.println("      " + s_format1.format(m_confLevel * 100.0D) + "% confidence interval: " + s_format6.format(m_meanOfMeans)
			+ " +/- " + s_format6.format(m_halfWidth) + " = [" + s_format6.format(m_meanOfMeans - m_halfWidth) + ", "
			+ s_format6.format(m_meanOfMeans + m_halfWidth) + "]");
		s.println();
	}

	/**
	 * Record a sample from a Table
	 *
	 * @param obsValue  Summary table sample value
	 */
    public void record(double obsValue) {
		// The running sum is divided by the full batch size on every call, but the result is used
		// only when the batch completes; 100 observations summing to 250 give a mean of 2.5.
		m_obsCount++;
		m_sumObs += obsValue;
		double thisBatchMean = m_sumObs / m_batchSize;
		if (m_obsCount == m_batchSize) {
			m_batchCount++;
			endOfBatch(thisBatchMean);
		}
    }

	/**
	 * Record a sample from a QTable
	 */
    public void record_change() {
		// Every boundary the clock has passed closes its batch in turn, at the level that held
		// until this change.
		while (m_qtable.model().clock() >= m_nextBatch) {
			m_batchCount++;
			// Extends the queue's accumulated sum to the batch boundary at the current value;
			// realSum 400, last change at 95, boundary 100 and value 2 give 410.
			double tempSum = m_qtable.realSum() + (m_nextBatch - m_qtable.last_change()) * m_qtable.current();
			// The batch mean is the amount gained since the previous boundary over the window
			// length, e.g. (410 - 210) / 100 = 2.0.
			double thisBatchMean = (tempSum - m_prevSum) / m_batchTime;
			m_prevSum = tempSum;
			endOfBatch(thisBatchMean);
			m_nextBatch += m_batchTime;
		}
    }

	private void endOfBatch(double thisBatchMean) {
		// Only the first 50 means are kept; later ones enter just the running sums.
		if (m_batchCount <= 50)
			m_batchMean[ m_batchCount ] = thisBatchMean;

		m_sumOfMeans += thisBatchMean;
		m_sumSqOfMeans += thisBatchMean * thisBatchMean;
		// Statistics are refreshed on every batch so that m_relError is current for the
		// convergence test below.
		computeConfidenceStatistics(m_confLevel);
		if (m_batchCount == 50) {
			// Relies on m_meanOfMeans from the call just above; computeCorrelation uses both
			// values.
			m_varOfMeans = (m_sumSqOfMeans - m_batchCount * m_meanOfMeans * m_meanOfMeans) / (m_batchCount - 1);
			boolean shouldBatchAgain = computeCorrelation();
			if (shouldBatchAgain) {
				if (m_table != null) {
					m_batchSize *= 2;
                                  }
				else if (m_qtable != null) {
					m_batchTime *= 2D;
				}
				// Halving 50 gives 25, and merged slot i averages old slots 2i-1 and 2i, so means
				// 2 and 4 become 3.
				m_batchCount /= 2;
				int j = 1;
				int i;
				for(i = 1; i <= m_batchCount; i++) {
					m_batchMean[ i ] = (m_batchMean[ j ] + m_batchMean[ j + 1 ]) / 2D;
					j += 2;
				}

				// The sums are rebuilt from the merged means so they match the halved batch count.
				m_sumOfMeans = 0.0D;
				m_sumSqOfMeans = 0.0D;
				for(i = 1; i <= m_batchCount; i++) {
					m_sumOfMeans += m_batchMean[ i ];
					m_sumSqOfMeans += m_batchMean[ i ] * m_batchMean[ i ];
				}
			}
		}

		if ((!m_converged) && (m_hasRunLength)) {
			// Past the CPU limit the model is signalled while m_converged stays false, so the
			// accuracy test below can still set it true.
			if (( m_table != null ) && m_table.model().executionTime() > m_maxCpuTime) {
				m_converged = false;
				m_table.model().converged().set();
			}
			else 
				if (( m_qtable != null ) && m_qtable.model().executionTime() > m_maxCpuTime) {
					m_converged = false;
					m_qtable.model().converged().set();
				}
			// Convergence needs at least 50 batches and a relative error at or below the requested
			// accuracy.
			if (m_batchCount >= 50) 
				if (m_relError <= m_accuracy) {
					if (m_table != null) {
						m_converged = true;
						m_table.model().converged().set();
					}
					else 
						if (m_qtable != null) {
							m_converged = true;
							m_qtable.model().converged().set();
						}
				}
		}

		// Starts the next summary batch; the queue path never reads these fields.
		m_obsCount = 0;
		m_sumObs = 0.0D;
	}


	/* compute correlation structure of the data series */
	private boolean computeCorrelation() { 
		// Indexed 1 to MaxLags, hence MaxLags + 1 slots.
		double[] rho = new double[MaxLags + 1];
		double[] varOfCoeff = new double[MaxLags + 1];
		for (int p = 1; p <= MaxLags; p++) {
			rho[p] = 0D;
			for (int i = 1; i <= m_batchCount - p; i++)
				rho[p] += (m_batchMean[ i ] - m_meanOfMeans) * (m_batchMean[ i + p ] - m_meanOfMeans);
			// Lag-p autocorrelation of the batch means, normalized by n times their variance. Zero
			// variance gives zero correlation.
			if (m_varOfMeans != 0)
				rho[p] /= m_varOfMeans * m_batchCount;
			else
				rho[p] = 0D;
		}
		/* variance of each lag correlation coefficient */
		for(int p = 1; p <= MaxLags; p++) {
			varOfCoeff[p] = 0.0D;
			for(int i = 1; i <= p - 1; i++)
				varOfCoeff[ p ] += rho[ i ] * rho[ i ];
			// The variance of the lag-p coefficient is (1 + 2 * sum of squared lower-lag
			// coefficients) / n. For p = 1 and n = 50 it is 0.02, so the cut-off is 1.96 * 0.141 =
			// 0.277.
			varOfCoeff[ p ] = (1.0D + 2D * varOfCoeff[ p ]) / m_batchCount;
		}
		boolean shouldBatchAgain = false;
		for(int p = 1; p <= MaxLags; p++) {
			// Any single lag above its cut-off is enough to request re-batching.
			if (Math.abs(rho[ p ]) > 1.96D * Math.sqrt(varOfCoeff[ p ])) {
				shouldBatchAgain = true;
			}
		}
		return shouldBatchAgain;
	}   
     
	private void computeConfidenceStatistics(double conf) {
		// Outputs are zeroed first, so an early return leaves 0 for whatever could not be
		// computed. One batch gives a mean but no half-width.
		m_meanOfMeans = 0.0D;
		m_halfWidth = 0.0D;
		m_relError = 0.0D;
		if (m_batchCount == 0) 
			return;
		m_meanOfMeans = m_sumOfMeans / m_batchCount;
		if (m_batchCount == 1) 
			return;
			
		m_varOfMeans = (m_sumSqOfMeans - m_batchCount * m_meanOfMeans * m_meanOfMeans) / (m_batchCount - 1);
		// Rounding can make the variance slightly negative; the half-width then stays 0.
		if (m_varOfMeans  < 0) return;
		// Two-sided interval: conf 0.95 asks for the 0.025 tail with n - 1 degrees of freedom.
		double t = tQuantile((1.0D - conf) / 2.0D, m_batchCount - 1);
		m_halfWidth = t * Math.sqrt(m_varOfMeans / m_batchCount);

		// Relative error is the half-width over the lower end; mean 10 and half-width 1 give 1/9 =
		// 0.111. A non-positive lower end falls back to the mean's size, which for a zero mean
		// makes it infinite; only a zero half-width leaves 0.
		if (m_meanOfMeans - m_halfWidth > 0.0D)
			m_relError = m_halfWidth / (m_meanOfMeans - m_halfWidth);
		else if (m_halfWidth > 0.0D)
			m_relError = m_halfWidth / Math.abs(m_meanOfMeans);
	}

	/* Student t quantile via series expansion around the normal quantile */
	private double tQuantile(double p, int ndf) {
		double[] coeff = new double[4];
		// Zero degrees of freedom would divide by zero in the loop below.
		if(ndf == 0)
			return 0.0D;
		double r = 0.0D;
		// The normal quantile's magnitude is used, so the result is positive for p <= 0.5 and
		// negated above that.
		double x = Math.abs(normalQuantile(p));
		double x2 = x * x;
		coeff[ 0 ] = 0.25D * x * (x2 + 1.0D);
		coeff[ 1 ] = 0.010416667D * x * ((5.0D * x2 + 16D) * x2 + 3D);
		coeff[ 2 ] = 0.002604167D * x * (((3D * x2 + 19D) * x2 + 17D) * x2 - 15D);
		coeff[ 3 ] = x * ((((79D * x2 + 776D) * x2 + 1482D) * x2 - 1920D) * x2 - 945D);
		coeff[ 3 ] *= 1.0851E-05D;
		// Horner form in 1/ndf: r = c0/ndf + c1/ndf^2 + c2/ndf^3 + c3/ndf^4, a correction added to
		// the normal quantile.
		for(int i = 3; i >= 0; i--)
			r = (r + coeff[ i ]) / ndf;
		x += r;
	
		if(p > 0.5D) x = -x;
		return x;
	}

	/* rational approximation of the standard normal quantile */
	private double normalQuantile(double p) {
		double q;
		// Works on the smaller tail. A p of 0 or 1 makes q zero and the logarithm infinite.
		if(p > 0.5D)
			q = 1.0D - p;
		else
			q = p;
		// For p = 0.025, z = sqrt(-2 ln 0.025) = 2.716, and the ratio below is 0.756, giving
		// 1.960.
		double z = Math.sqrt(-2.D * Math.log(q));
		double num = ((0.010328D * z + 0.802853D) * z + 2.515517D);
		double den = (((0.001308D * z + 0.189269D) * z + 1.43278D) * z + 1.D);
		z -= num / den;
		if(p>0.5D)
			z = -z;
		return z;
	}

    private PrintStream m_output;
    private BasicTable m_table;
    private int m_batchSize;
    private int m_obsCount;
    private double m_sumObs;
    private BasicQTable m_qtable;
    private double m_batchTime;
    private double m_nextBatch;
    private double m_prevSum;
    private double m_batchMean[];
    private int m_batchCount;
    private double m_sumOfMeans;
    private double m_sumSqOfMeans;
    private boolean m_converged;
    private boolean m_hasRunLength;
    private double m_confLevel;
    private double m_accuracy;
    private double m_maxCpuTime;
    private double m_meanOfMeans;
    private double m_varOfMeans;
    private double m_halfWidth;
    private double m_relError;
    private static final int InitialBatchSize = 100;
    private static final int MaxLags = 5;
    private static final boolean DebugTrace = false;
    private static final double InitialBatchTime = 100.0D;

    private static final DecimalFormat s_format6 = new DecimalFormat("##0.000000");
    private static final DecimalFormat s_format4 = new DecimalFormat("##0.0000");
    private static final DecimalFormat s_format1 = new DecimalFormat("#00.0");
    private static final DecimalFormat s_format2 = new DecimalFormat("##.00");
    private static final DecimalFormat s_format0 = new DecimalFormat("##0");
}
