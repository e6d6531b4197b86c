package com.qzonex.utils.image;

/**
 * Stand-in for the host's album photo description; the editor only ever passes null.
 */
public class AlbumPhotoInfo {
}
