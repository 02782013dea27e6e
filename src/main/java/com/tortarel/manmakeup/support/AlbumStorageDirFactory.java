/*
 * Gives the folder for a named album.
 */
package com.tortarel.manmakeup.support;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
