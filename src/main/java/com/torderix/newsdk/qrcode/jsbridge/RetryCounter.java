/*
 * Counts load failures per version entry: obtain fetches or lazily creates the counter for a key
 * in a caller-owned map, increment records a failure, and the threshold test turns true once
 * failures reach three, until reset.
 */
package com.torderix.newsdk.qrcode.jsbridge;

import com.torderix.newsdk.qrcode.version.VersionPojo;
import com.torderix.newsdk.qrcode.logging.CheckUtil;

import java.util.Map;

/**
 * @description:  重试计数器 core 次数依据
 */
class RetryCounter {
	private int failCount = 0;
	private int threshold = 3;

	public RetryCounter() {
	}

	public static RetryCounter obtain(Map<VersionPojo, RetryCounter> counters, VersionPojo info) {
		if (!CheckUtil.allNotNull(counters, info)) {
			return null;
		}

		RetryCounter counter =  counters.get(info);
		if (CheckUtil.isNull(counter)) {
			counter = new RetryCounter();
			counters.put(info, counter);
		}

		return counter;
	}

	public void increment() {
		this.failCount++;
	}

	public boolean isThresholdReached() {
		return this.threshold <= this.failCount;
	}

	public void reset() {
		this.failCount = 0;
	}
}
