// Stand-in for Firebase Storage's entry point: the bucket is a local folder.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    /** The bucket the url names maps to the folder of the system property firebase.storage.dir. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "stubs/data/storage")));
    }
}
