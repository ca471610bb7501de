// Stand-in for Firebase Cloud Storage: gives references, but there is no storage server here, so
// every transfer fails (see StorageReference).
package com.google.firebase.storage;

public class FirebaseStorage {
	private static FirebaseStorage s_Inst;

	private FirebaseStorage() {}

	public static synchronized FirebaseStorage getInstance() {
		if (s_Inst == null) s_Inst = new FirebaseStorage();
		return s_Inst;
	}

	public StorageReference getReference() {
		return new StorageReference("");
	}
}
