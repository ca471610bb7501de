// Stand-in for Firebase's StorageReference: a path in the bucket; uploads, downloads and deletes fail
// (no storage server here).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class StorageReference {
	private final String m_Path;

	StorageReference(String path) {
		m_Path = path;
	}

	public StorageReference child(String pathString) {
		return new StorageReference(m_Path.isEmpty() ? pathString : m_Path + "/" + pathString);
	}

	// The last segment of the path ("" for the root).
	public String getName() {
		return m_Path.substring(m_Path.lastIndexOf('/') + 1);
	}

	public UploadTask putBytes(byte[] bytes) {
		return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(unavailable()));
	}

	public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
		return Tasks.forException(unavailable());
	}

	public Task<Void> delete() {
		return Tasks.forException(unavailable());
	}

	private Exception unavailable() {
		return new IOException("Firebase Storage is not available (stand-in): " + m_Path);
	}
}
