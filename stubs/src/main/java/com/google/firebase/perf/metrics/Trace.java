// Stand-in for Firebase Performance's Trace: starting, stopping, attributes and metrics do nothing.
package com.google.firebase.perf.metrics;

public class Trace {
	public Trace(String name) {}

	public void putAttribute(String attribute, String value) {}

	public void start() {}

	public void stop() {}

	public void incrementMetric(String metricName, long incrementBy) {}
}
