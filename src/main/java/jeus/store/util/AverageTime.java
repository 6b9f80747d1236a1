package jeus.store.util;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * AverageTime is a utility class for updating high performance average time calculation.
 * Three kind of data is required for the calculation high performance averate time which are
 * total count, total time and update time(this time). This class uses AtomicInteger, AtomicLong
 * for record these informations.
 */
public final class AverageTime implements Serializable {
	private static final long serialVersionUID = 7596206597590221475L;

	private AtomicInteger count;

	private AtomicLong totalTime;

	public AverageTime() {
		this.count = new AtomicInteger(0);
		this.totalTime = new AtomicLong(0);
	}

	/**
	 * The total and the count are updated separately, so a concurrent get() may see one without
	 * the other and return a slightly skewed average.
	 */
	public long addAndGet(long time) {
		totalTime.addAndGet(time);
		count.incrementAndGet();
		return get();
	}

	public long get() {
		int count = this.count.get();
		// With no samples yet, return 0 rather than divide by zero.
		if (count == 0) {
			return 0;
		} else {
			// Integer division truncates: a total of 10 over 4 samples gives 2.
			return totalTime.get() / count;
		}
	}

	public long getTotalTime() {
		return totalTime.get();
	}

	public int getCount() {
		return count.get();
	}

	public void reset() {
		count.set(0);
		totalTime.set(0);
	}
}
