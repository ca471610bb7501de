// Stand-in for Firebase Performance Monitoring: makes traces that record nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
	private static FirebasePerformance s_Inst;

	private FirebasePerformance() {}

	public static synchronized FirebasePerformance getInstance() {
		if (s_Inst == null) s_Inst = new FirebasePerformance();
		return s_Inst;
	}

	public Trace newTrace(String traceName) {
		return new Trace(traceName);
	}
}
