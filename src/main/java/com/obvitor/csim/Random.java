package com.obvitor.csim;

/**
 *  Random number generator that delegates to a wrapped java.util.Random and adds
 *  distribution functions used in simulations.
 */
public class Random extends java.util.Random
{

  public Random()
  {
    // Every method draws from the wrapped generator; the inherited java.util.Random state is not
    // used.
    this(new OldRandom());
  }

  public Random(long seed)
  {
    this(new OldRandom(seed));
  }

  public Random(java.util.Random r)
  {
    m_random = r;
  }

  public void set(java.util.Random r)
  {
    m_random = r;
  }

  /**
   * Returns a pseudo-random true or false value.
   */
  public boolean nextBoolean()
  {
    return m_random.nextBoolean();
  }

  /**
   * Generates random bytes and places them into a user-supplied byte array. The number of random
   * bytes produced is equal to the length of the byte array.
   */
  public void nextBytes(byte[] bytes)
  {
    m_random.nextBytes(bytes);
  }

  /**
   * Returns a pseudo-random double.
   * 
   * @return a value between <code>0.0</code> and <code>1.0</code>
   */
  public double nextDouble()
  {
    return m_random.nextDouble();
  }

  /**
   * Returns the next pseudorandom, uniformly distributed
   * <code>float</code> value between <code>0.0</code> and
   * <code>1.0</code> from this random number generator's sequence.
   */
  public float nextFloat()
  {
    return m_random.nextFloat();
  }

  /**
   * Returns a pseudo-random value
   */
  public double nextGaussian()
  {
    return m_random.nextGaussian();
  }

  /**
   * Returns a pseudo-random value
   */
  public int nextInt()
  {
    return m_random.nextInt();
  }

  /**
   * Returns a pseudo-random value between 0 and n-1 inclusive | argument must be positive, but need
   * not be a power of two.
   */
  public int nextInt(int n)
  {
    return m_random.nextInt(n);
  }

  /**
   * Returns a pseudo-random value
   */
  public long nextLong()
  {
    return m_random.nextLong();
  }

  /**
   * Sets the seed of the wrapped generator, if there is one.
   */
  public void setSeed(long seed)
  {
    // java.util.Random's constructor calls this override before m_random is assigned, so null must
    // be tolerated.
    if (m_random != null)
      m_random.setSeed(seed);
  }

  /**
   * Returns a continuous random variable distributed according to the Erlang distribution with mean
   * mean and variance var.
   */
  public double erlang(double mean, double var)
  {
    // k is mean squared over var, rounded and at least 1: mean 4, var 8 give k = 2 and rate a =
    // 0.5.
    int k = (int) Math.floor(mean * mean / var + 0.5);
    k = k > 0 ? k : 1;
    double a = k / mean;
    double prod = 1.0;
    for (int i = 1; i <= k; ++i)
      prod *= m_random.nextDouble();
    // -log of a product of k uniforms equals the sum of k exponentials, each with mean 1/a.
    return -Math.log(prod) / a;
  }

  /**
   * Returns a continuous random variable distributed according to the exponential distribution with
   * the mean mean.
   */
  public double exponential(double mean)
  {
    double x = m_random.nextDouble();
    // Inverse transform: -mean * ln(U) is exponential with the given mean.
    return -mean * Math.log(x);
  }

  /**
   * Returns a continuous random variable distributed according to the hyperexponential distribution
   * with the mean mean and variance var. var must be greater than mean * mean else the routine
   * throws a RuntimeException.
   */
  public double hyperexponential(double mean, double var)
  {
    return hyperx(mean, var);
  }

  /**
   * Returns a continuous random variable distributed according to the hyperexponential distribution
   * with the mean mean and variance var. var must be greater than mean * mean.
   */
  //	raises a runtime exception if check failed....
  public double hyperx(double mean, double var)
  {
    // z is the squared coefficient of variation: mean 2, var 8 give z = 2 and p about 0.211.
    double z = var / (mean * mean); // 1 < z
    if (z <= 1.0)
      throw new RuntimeException("hyperexponential: var < mean*mean");

    double p = 0.5 * (1.0 - Math.sqrt((z - 1.0) / (z + 1.0)));
    // The branch with weight p gets d = p and the other gets 1 - p, so each branch supplies half
    // the mean.
    double d = m_random.nextDouble() > p ? (1.0 - p) : p;
    return exponential(mean) / (2.0 * d);
  }

  /**
   * Returns a continuous random variable distributed according to the hypoexponential distribution
   * with the mean mean and variance var.
   */
  public double hypoexponential(double mean, double var)
  {
    // n is mean squared over var, rounded: mean 6, var 12 give n = 3 stages of mean 2.
    int n = (int) (mean * mean / var + 0.5);
    double res = 0.0;
    double x = mean / n;
    for (int i = 1; i < n; ++i)
      res += exponential(x);
    // The last stage takes what is left of the mean, so the stage means sum to mean.
    res += exponential(mean - (n - 1) * x);
    return res;
  }

  /**
   * Returns a continuous random variable distributed according to the normal distribution with the
   * mean mean and standard deviation stddev.
   */
  public double normal(double mean, double stddev)
  {
    int i;
    double sum = 0.0;
    // Twelve uniforms sum to mean 6 and variance 1, so sum - 6 is near standard normal and limited
    // to 6 stddev either side.
    for (i = 1; i <= 12; ++i)
      sum += m_random.nextDouble();
    return stddev * (sum - 6.0) + mean;
  }

  /**
   * Returns a continuous random variable distributed according to the triangular distribution with
   * the parameters min, max, and mode.
   */
  public double triangular(double minimum, double maximum, double mode)
  {
    if ((maximum < minimum) || (minimum > mode) || (maximum < mode))
      throw new RuntimeException("triangular: parameter error");

    if ((maximum == minimum) && (maximum == mode)) // Degenerate case.
      return maximum;

    if ((maximum < minimum) || (mode < minimum) || (mode > maximum))
      return 0;

    // Example: min 0, max 10, mode 2 give mode01 = 0.2, and u <= 0.2 picks the rising side.
    double mode01 = (mode - minimum) / (maximum - minimum); // Normalize mode.
    double x;
    double u = m_random.nextDouble(); // Get uniform [0..1).
    if (u <= mode01)
      x = Math.sqrt(mode01 * u);
    else
      x = 1.0 - Math.sqrt((1.0 - mode01) * (1.0 - u));

    return minimum + (maximum - minimum) * x; // Scale to [min ... max).
  }

  /**
   * Returns a continuous random variable uniformly distributed on the interval [min, max).
   */
  public double uniform(double min, double max)
  {
    if (max < min)
      throw new RuntimeException("uniform: max < min");
    double x = m_random.nextDouble();
    return min + x * (max - min);
  }

  /**
   * Returns a continuous random variable uniformly distributed on the interval [0, 1).
   */
  public double uniform01()
  {
    return m_random.nextDouble();
  }

  /**
   * Returns an integer random variable uniformly distributed on the interval [min, max].
   */
  public int uniform_int(int min, int max)
  {
    if (max < min)
      throw new RuntimeException("uniform_int: max < min");
    if (max == min)
      return min;
    double x = m_random.nextDouble();
    // floor gives 0 to max - min: min 1, max 6 yield 1 to 6.
    return min + (int) Math.floor(x * (max - min + 1));
  }

  private java.util.Random m_random;

} // end of Random class
