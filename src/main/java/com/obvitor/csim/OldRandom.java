package com.obvitor.csim;

/**
 * Linear congruential pseudo-random number generator compatible with
 * the older CSIM random stream.
 * <P>
 * The initial state is given by
 * <UL>
 * <LI> The constructor argument, or
 * <LI> for <code>new OldRandom()</code> without an argument, successive
 * elements of a table of 100 seed values.
 * </UL>
 *
 */
public class OldRandom extends java.util.Random {
	private int m_state;

	/**
	 * Shared by all instances: each default-constructed generator takes the next table entry.
	 */
	private static int s_nextSeedIndex = 0;

	private static final int[] s_seeds = {
		-2075277215, -1372127039, -1466717919, 1513865601,
		1711753697, 718160449, -1016550751, 112100097,
		-2022192287, -1801681983, 955558945, 995640449,
		513756385, 564249921, 1060613537, 775489025,
		1635634785, 131991233, 204582689, 357615489,
		-2045554719, 2102478913, -706563935, 647989505,
		-1033907871, -1208251967, -766856671, -1742386559,
		1281577697, -304297151, 929674145, -1612575743,
		1511904353, 1425345729, 994030881, 1943391617,
		563041761, 591679041, 332183201, 1241550593,
		-659040415, -1899327551, -149899231, 1482838145,
		-1248372511, -846737087, 453753249, -721743359,
		-298984863, 360452801, -1245856991, -171256959,
		-1199875103, -1666755519, -47792991, -254700287,
		1249893729, -1727425087, 658947617, -66103679,
		-633643295, 1084413761, 1780334497, 1300502529,
		-1649549215, -915203903, -72629983, 456120705,
		-891854367, 1769626177, 300991137, -1693279487,
		-1749556383, 1454939073, -487799775, 53238913,
		978281697, -953295551, -1533033055, -1988289023,
		-392305055, -254140735, -1928739039, 1678040961,
		-660379679, 163405889, -768948063, -926703359,
		1080027489, 1205313985, -1442657759, -306617727,
		1439918817, -517414079, 1251068833, 149300225,
		1325263969, 196158657, -371733215, 1347020161,
	};

	/**
	 * Default constructor. Each <code>new OldRandom()</code>
	 * initializes this object's state using the next element
	 * of a table of 100 seeds.
	 */
	public OldRandom() {
		m_state = s_seeds[s_nextSeedIndex];
		s_nextSeedIndex++;
		// After the last entry of the table, the next default generator repeats the first seed.
		if (s_nextSeedIndex >= s_seeds.length) {
			s_nextSeedIndex = 0;
		}
	}

	/**
	 * Constructor with argument. The argument is used as the
	 * initial state of the random number generator.
	 */
	public OldRandom(long seed) {
		// Only the low 32 bits of the seed are kept.
		m_state = (int) seed;
	}

	/**
	 * Generates the next value for the sequence. This
	 * returns the requested number of high-order bits of the state.
	 */
	public int next(int bits) {
		// int arithmetic wraps modulo 2^32. Example: state 0 becomes 12345.
		m_state = (m_state * 1103515245) + 12345;

		// >>> is unsigned
		return m_state >>> (32-bits);
	}

	/**
	 * Obtain a pseudo-random double in [0, 1).
	 */
	public double nextDouble() {
		// clear the sign bit to obtain a non-negative 31-bit value
		int val = next(32) & 0x7FFFFFFF;

		// The value is at most (2^31 - 1) / 2^31, so the result stays below 1; val 2^30 gives 0.5.
		return (double) val / (double) (1l << 31);
	}

	/**
	 * Obtain a pseudo-random float in [0, 1].
	 */
	public float nextFloat() {
		// clear the sign bit to obtain a non-negative 31-bit value
		int val = next(32) & 0x7FFFFFFF;

		// Float rounding can turn values near the top into exactly 1.0, hence the closed range.
		return (float) val / (float) (1l << 31);
	}

	/**
	 * Reset the current value of this pseudo-random number generator.
	 */
	public void setSeed(long seed) {
		m_state = (int) seed;
	}

	/**
	 * Return the current state of the generator.
	 * @return current state
	 */
	public int getSeed() {
		// Returns the current state, not the seed given at construction.
		return m_state;
	}
}
