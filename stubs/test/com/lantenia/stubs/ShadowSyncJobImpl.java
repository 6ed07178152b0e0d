// Stands in for the natives of com.lantenia.ultrasync.SyncJobImpl: a sync job held in memory (a copy of the stored
// one, see JobStore) with its settings and its fileset entries keyed by left (local) path; writeSyncJob stores it,
// deleteSyncJob removes it with its sync state, saveAsDefault makes its settings those of new jobs.
package com.lantenia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.SyncJobImpl", isInAndroidSdk = false)
public class ShadowSyncJobImpl
{
	private static JobStore.Job job(long h) { return Engine.get(h); }

	private static JobStore.Entry entry(long h, int index) { return job(h).entries.get(index); }

	private static JobStore store() { return Engine.current.jobs; }

	@Implementation protected String getName(long h) { return job(h).name; }
	@Implementation protected String getPath(long h) { return store().file.getPath(); }
	@Implementation protected int getSyncDirection(long h) { return job(h).direction; }
	@Implementation protected void setSyncDirection(long h, int dir) { job(h).direction = dir; }
	@Implementation protected int getConflictResolution(long h) { return job(h).conflict; }
	@Implementation protected void setConflictResolution(long h, int resolution) { job(h).conflict = resolution; }
	@Implementation protected String getFilesTypes(long h) { return job(h).filesTypes; }
	@Implementation protected boolean getExcludeFilesTypes(long h) { return job(h).exclude; }
	@Implementation protected int getAdvancedAttributes(long h) { return job(h).advanced; }
	@Implementation protected void setAdvancedAttributes(long h, int attr) { job(h).advanced = attr; }
	@Implementation protected String getDisplayName(long h) { return job(h).displayName; }
	@Implementation protected int filesetLength(long h) { return job(h).entries.size(); }
	@Implementation protected String getFilesetEntryLeftPath(long h, int i) { return entry(h, i).left; }
	@Implementation protected String getFilesetEntryRightPath(long h, int i) { return entry(h, i).right; }
	@Implementation protected String getFilesetEntryLeftDisplayName(long h, int i) { return entry(h, i).leftName; }
	@Implementation protected String getFilesetEntryRightDisplayName(long h, int i) { return entry(h, i).rightName; }
	@Implementation protected int getFilesetEntryDirection(long h, int i) { return entry(h, i).direction; }
	@Implementation protected String getFilesetEntryFilter(long h, int i) { return entry(h, i).filter; }
	@Implementation protected String getFilesetEntryData(long h, int i) { return entry(h, i).data; }
	@Implementation protected boolean removeFilesetEntry(long h, String leftPath) { return job(h).entries.remove(job(h).entry(leftPath)); }
	@Implementation protected void delete(long h) { Engine.drop(h); }

	@Implementation
	protected boolean setFilesTypes(long h, String filesTypes, boolean excludeFilesTypes)
	{
		job(h).filesTypes = filesTypes;
		job(h).exclude = excludeFilesTypes;
		return true;
	}

	@Implementation
	protected boolean setDisplayName(long h, String displayName)
	{
		job(h).displayName = displayName;
		return true;
	}

	/** Adding an entry whose left path is already there changes that entry. */
	@Implementation
	protected boolean addFilesetEntry(long h, String leftPath, String rightPath, int direction)
	{
		if (leftPath == null || rightPath == null)
			return false;
		JobStore.Entry e = job(h).entry(leftPath);
		if (e == null) {
			job(h).entries.add(e = new JobStore.Entry());
			e.left = leftPath;
		}
		e.right = rightPath;
		e.direction = direction;
		return true;
	}

	@Implementation
	protected void setFilesetEntryDisplayNames(long h, String leftPath, String leftDisplayName, String rightDisplayName)
	{
		JobStore.Entry e = job(h).entry(leftPath);
		if (e != null) {
			e.leftName = leftDisplayName;
			e.rightName = rightDisplayName;
		}
	}

	@Implementation
	protected void setFilesetEntryDirection(long h, String leftPath, int direction)
	{
		JobStore.Entry e = job(h).entry(leftPath);
		if (e != null)
			e.direction = direction;
	}

	@Implementation
	protected void setFilesetEntryFilter(long h, String leftPath, String filter)
	{
		JobStore.Entry e = job(h).entry(leftPath);
		if (e != null)
			e.filter = filter;
	}

	@Implementation
	protected void setFilesetEntryData(long h, String leftPath, String data)
	{
		JobStore.Entry e = job(h).entry(leftPath);
		if (e != null)
			e.data = data;
	}

	@Implementation
	protected boolean writeSyncJob(long h)
	{
		store().write(job(h));
		return true;
	}

	@Implementation protected boolean deleteSyncJob(long h) { return store().delete(job(h).name); }

	@Implementation
	protected boolean saveAsDefault(long h)
	{
		store().saveAsDefault(job(h));
		return true;
	}
}
