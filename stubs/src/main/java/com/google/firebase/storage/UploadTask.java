// Stand-in for Firebase's UploadTask: a Task<UploadTask.TaskSnapshot> that carries the outcome it is
// made with (StorageReference's stand-in makes only failed ones, so there is never a snapshot).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
	private final Task<TaskSnapshot> m_Outcome;

	UploadTask(Task<TaskSnapshot> outcome) {
		m_Outcome = outcome;
	}

	@Override
	public boolean isSuccessful() {
		return m_Outcome.isSuccessful();
	}

	@Override
	public TaskSnapshot getResult() {
		return m_Outcome.getResult();
	}

	@Override
	public Exception getException() {
		return m_Outcome.getException();
	}

	public static class TaskSnapshot {
		public Uri getUploadSessionUri() {
			return null;
		}

		public long getTotalByteCount() {
			return 0;
		}
	}
}
