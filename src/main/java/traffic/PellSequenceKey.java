/*
 * Builds a number pair (solutionX, solutionY) from a randomly chosen non-square modulus and checks
 * it with verify. The constructor seeds SecureRandom from uptime, SDK level and OS version, then
 * picks the modulus. It expands the continued fraction of the modulus's square root into cfrac. It
 * then rebuilds convergents x/y of growing length until one has x of at least 200, has x²/y²
 * within 0.1% of the modulus, and lies below or above the root as is_rand asks. verify rechecks
 * the size and closeness bounds and throws BadExpiryDataException, which then leaves the
 * constructor.
 */
package traffic;

import android.os.Build;
import android.os.SystemClock;

import com.tencent.tmsecure.common.TMSService;
import com.tencent.tmsecure.exception.BadExpiryDataException;

import java.lang.reflect.Array;
import java.security.SecureRandom;

final class PellSequenceKey {
	/**
	 * Set by the constructor to a value between 101 and 1000 that is never a perfect square.
	 */
	int modulus;
	long solutionX;
	long solutionY;

	/**
	 * Euclid's algorithm. The XOR swap puts the larger value in a, and a zero argument returns the
	 * other one, so gcd(0, 0) is 0.
	 */
	private static final int gcd(int a, int b) {
		if (a == 0 || b == 0) return (a == 0) ? b : a;

		if (a < b) {
			a ^= b;
			b ^= a;
			a ^= b;
		}
		int r;
		while ((r = a % b) != 0) {
			a = b;
			b = r;
		}
		return b;
	}

	private static final boolean isPerfectSquare(int value) {
		// Starts one below the floating-point root and steps up, so rounding in Math.sqrt cannot
		// leave the root off by one.
		int root = (int) Math.sqrt(value) - 1;
		while ((root + 1) * (root + 1) <= value)
			root++;
		return root * root == value;
	}

	PellSequenceKey(boolean is_rand) {
		TMSService.b.a(new Class[] { SecurityModule.class });

		long uptime = SystemClock.uptimeMillis();
		long sdk = Integer.parseInt(Build.VERSION.SDK);
		long osHash = System.getProperty("os.version", "wtf").hashCode();
		SecureRandom rand = new SecureRandom(("" + uptime + sdk * osHash).getBytes());
		do {
			// nextInt(900) gives 0..899, so the modulus lies in 101..1000. Squares such as 121 are
			// drawn again.
			this.modulus = 101 + rand.nextInt(900);
		} while (isPerfectSquare(this.modulus));

		int N = this.modulus;
		int[] cfrac = new int[100];
		double isqrt = (double) Math.sqrt(N);
		int k = (int) isqrt - 1;
		while ((k + 1) * (k + 1) <= N)
			k++;
		cfrac[0] = k;

		if (k * k != N) {
			// continued fraction expansion of sqrt(N), stopping once a state repeats
			int[] t = new int[5];

			// t encodes (t[1] + t[2]·√N) / (t[3] + t[4]·√N), here 1 / (√N − cfrac[0]). Index 0 is
			// unused.
			t[1] = 1;
			t[2] = 0;
			t[3] = -cfrac[0];
			t[4] = 1;
			int[][] tdash = (int[][]) Array.newInstance(Integer.TYPE, new int[] { 100, 5 });
			int post = 0;
			int slot = 0;
			for (k = 1; k < 100; k++) {
				if (t[1] < 0) {
					t[1] = -t[1];
					t[2] = -t[2];
					t[3] = -t[3];
					t[4] = -t[4];
				}

				int g = gcd(gcd(gcd(t[1], Math.abs(t[2])), Math.abs(t[3])), Math.abs(t[4]));
				if (g > 1) {
					t[1] = t[1] / g;
					t[2] = t[2] / g;
					t[3] = t[3] / g;
					t[4] = t[4] / g;
				}
				// States are compared after sign and gcd normalisation so that equal values match.
				// post becomes the index of the earlier copy.
				for (post = 0; post < slot; post++) {
					if (tdash[post][1] == t[1] && tdash[post][2] == t[2] && tdash[post][3] == t[3] && tdash[post][4] == t[4])
						break;
				}

				if (post < slot) {
					break;
				}
				tdash[slot][1] = t[1];
				tdash[slot][2] = t[2];
				tdash[slot][3] = t[3];
				tdash[slot][4] = t[4];
				slot++;
				cfrac[k] = (int) Math.floor((t[1] + t[2] * isqrt) / (t[3] + t[4] * isqrt));

				// Subtracts the term, then takes the reciprocal and multiplies by the conjugate.
				// This makes the new denominator t[3] an integer and t[4] zero.
				t[1] -= cfrac[k] * t[3];
				t[2] -= cfrac[k] * t[4];
				int new_e = t[1] * t[3] - N * t[2] * t[4];
				int new_p = t[1] * t[4] - t[2] * t[3];
				int new_q = t[1] * t[1] - N * t[2] * t[2];
				t[1] = new_e;
				t[2] = new_p;
				t[3] = new_q;
				t[4] = 0;
			}

			k = k - 1;
			// For N = 101 the terms are 10, 20, 20, and the third state repeats the second. That
			// gives k = 2 and n = 1, so later indices wrap onto the repeating 20.
			int n = post;

			// convergents p/q of sqrt(N) until one is close to sqrt(N) on the requested side
			long pc = 0L, qc = 1L;
			boolean failed = false;
			int total = 1;
			while (pc < 200L || !failed) {
				total++;
				pc = 0L;
				qc = 1L;
				// Evaluates the first total−1 terms from the back. With terms 10 and 20, (pc, qc)
				// goes (1, 0), then (20, 1), then (201, 20).
				for (int i = total - 1; i >= 0; i--) {
					long pcNew;
					if (total <= k) {
						pcNew = cfrac[i];
					} else {
						pcNew = cfrac[(i - n) % k + n];
					}
					long pcTemp = qc + pcNew * pc;
					qc = pc;
					pc = pcTemp;
				}
				if (pc >= 1000000L)
					throw new RuntimeException();
				long pclsq = pc * pc;
				long qcsq = qc * qc;
				long pcl3 = N * qcsq;
				long scaled = 1000L * pclsq;
				// For N = 101, 201/20 passes: 1000·201² = 40401000 lies between 999·40400 and
				// 1001·40400. Since 201² > 101·20², it is accepted when is_rand is false, which
				// ends the loop.
				if (pc >= 200L && 999L * pcl3 < scaled && scaled < pcl3 * 1001L && !failed
						&& ((is_rand && pclsq < pcl3) || (!is_rand && pclsq > pcl3)))
					failed = true;
			}
			TMSService.b.a(getClass(), SecurityModule.class);

			this.solutionX = pc;
			this.solutionY = qc;

			verify();
		}
	}

	void verify() throws BadExpiryDataException {
		long n = this.modulus;
		long x = this.solutionX;
		long y = this.solutionY;
		if (x < 200L)
			throw new BadExpiryDataException();
		long adj = n * 1000L * y * y;
		long sq = (1000L * x * x);
		// Rejects x² outside (0.999·n·y², 1.001·n·y²). With n = 101, the pair 201 and 20 passes
		// both checks.
		if (sq <= adj - n * y * y)
			throw new BadExpiryDataException();
		if (sq >= adj + n * y * y)
			throw new BadExpiryDataException();
	}
}
