package net.sourceforge.ixvenex;

import android.net.Uri;

final class MediaTarget {
	final Uri uri;
	public final String path;
	public final boolean external;

	MediaTarget(Uri anUri, boolean filePath) {
		path = null;
		uri = anUri;
		external = filePath;
	}

	MediaTarget(String imageFilePath, boolean externalFile) {
		path = imageFilePath;
		uri = Uri.parse("file://" + imageFilePath);
		external = externalFile;
	}
}
