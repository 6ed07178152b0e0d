// Stands in for the natives of com.lantenia.ultrasync.FileTransferListEntryImpl: one entry of a transfer list
// (paths, statuses and the flags the transfer honours: folder, move, overwrite, thumbnails).
package com.lantenia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.FileTransferListEntryImpl", isInAndroidSdk = false)
public class ShadowFileTransferListEntryImpl
{
	private static ShadowFileTransferListImpl.Entry entry(long list, long index)
	{
		return Engine.<ShadowFileTransferListImpl.Transfer>get(list).entries.get((int) index);
	}

	@Implementation protected String getLeftPath(long l, long i) { return entry(l, i).left; }
	@Implementation protected String getRightPath(long l, long i) { return entry(l, i).right; }
	@Implementation protected int getLocalStatus(long l, long i) { return entry(l, i).local; }
	@Implementation protected int getRemoteStatus(long l, long i) { return entry(l, i).remote; }
	@Implementation protected boolean getIsFolder(long l, long i) { return entry(l, i).folder; }
	@Implementation protected void setIsFolder(long l, long i, boolean value) { entry(l, i).folder = value; }
	@Implementation protected boolean getMove(long l, long i) { return entry(l, i).move; }
	@Implementation protected void setMove(long l, long i, boolean move) { entry(l, i).move = move; }
	@Implementation protected boolean getAllowOverwrite(long l, long i) { return entry(l, i).overwrite; }
	@Implementation protected void setAllowOverwrite(long l, long i, boolean allowOverwrite) { entry(l, i).overwrite = allowOverwrite; }
	@Implementation protected int getThumbnailFlags(long l, long i) { return entry(l, i).thumbnails; }
	@Implementation protected void setThumbnailFlags(long l, long i, int thumbnailFlags) { entry(l, i).thumbnails = thumbnailFlags; }

	/** Frees the wrapper's hold on the entry only: the entry stays in its list, which the list's own delete frees. */
	@Implementation protected void delete(long l, long i) {}
}
