// Stand-in for Google Play services' Tasks (com.google.android.gms.tasks): makes completed Tasks.
package com.google.android.gms.tasks;

public final class Tasks {
	private Tasks() {}

	public static <T> Task<T> forResult(final T result) {
		return new Task<T>() {
			@Override public boolean isSuccessful() { return true; }
			@Override public T getResult() { return result; }
			@Override public Exception getException() { return null; }
		};
	}

	public static <T> Task<T> forException(final Exception e) {
		return new Task<T>() {
			@Override public boolean isSuccessful() { return false; }
			// Throws IllegalStateException, unlike the real Task, which throws
			// RuntimeExecutionException.
			@Override public T getResult() { throw new IllegalStateException(e); }
			@Override public Exception getException() { return e; }
		};
	}
}
