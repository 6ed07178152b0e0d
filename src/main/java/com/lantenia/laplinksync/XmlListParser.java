/*
 * Turns XML replies read through an XmlPullParser into the app's device and sync-list objects.
 * parseResponse reads a volume reply: it takes an error attribute from the root element, builds
 * DeviceEntry items from Directory elements via parseDirectory, and fills a summary entry.
 * parseResults and parsePreview both run parseEntries, which walks a flat run of sibling elements
 * and hands each operation tag to parseGet, parsePut, parseSkip, parseDelete or parseCopyMove.
 * Each of those returns a SyncOptions entry or null and leaves the parser on the next START_TAG or
 * at END_DOCUMENT, which the dispatch loop relies on. parseEntries then tallies each entry into
 * DisplayItemList counters and lists, and unescapeXml is applied to every text value read.
 */
package com.lantenia.laplinksync;

import com.lantenia.ultrasync.UltrasyncLibStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlListParser {

	/**
	 * The parser must already sit on the reply's root start tag, because its attributes are read
	 * before advancing. Returns false only when the parser throws XmlPullParserException or
	 * IOException. A non-numeric Summary value makes parseLong/parseInt throw
	 * NumberFormatException, which is not caught here. lastError is appended to, so the caller's
	 * existing text is kept.
	 */
	public static boolean parseResponse(XmlPullParser xml, StringBuilder lastError, HashMap<String,DeviceEntry> volumeEntries, DeviceEntry volumeSummary) {
		boolean result = true;
		final int key_GetLastError = 3;
		final Map<String,Integer> keys = new HashMap<String,Integer>();
		keys.put("GetLastError", key_GetLastError);
		// Only the first Directory element of the reply is passed over; every later one goes to
		// parseDirectory.
		boolean skipFirst = true;
		
		// look for GetLastError
		for(int i=0, end=xml.getAttributeCount(); i < end ; i++) {
			final String name = xml.getAttributeName(i);
			final String value = xml.getAttributeValue(i);
			final Integer key = keys.get(name);
			if(key != null)
			{
				switch(key.intValue())
				{
				case key_GetLastError:
					// Appends rather than replaces, so any text the caller put in lastError is
					// kept ahead of the value.
					lastError.append(value);
					break;
				}
			}
		}
		
		try {
			// Only START_TAG events are acted on; every other event is stepped over until
			// END_DOCUMENT.
			for(int eventType = xml.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next())
			{
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					String tag = xml.getName();
					if(tag.equals("Volume"))
					{
						// The loop's own next() replaces this value before it is tested, so the
						// net effect is that one extra event after the start tag is skipped.
						eventType = xml.next(); // advance to end of tag
					}
					else if(tag.equals("Directory") && volumeEntries != null)
					{
						if(skipFirst)
						{
							skipFirst = false;
							eventType = xml.next(); // advance to end of tag
						}
						else
						{
							// parseDirectory consumes events up to the first END_TAG. HashMap.put
							// replaces an earlier entry that has the same description.
							DeviceEntry volumeEntry = parseDirectory(xml);
							if(volumeEntry != null)
							{
								volumeEntries.put(volumeEntry.getDescription(), volumeEntry);
							}
						}
					}
					else if(tag.equals("Summary") && volumeSummary != null)
					{
						// Each recognised attribute marks the summary busy; unrecognised names are
						// ignored.
						for(int i=0, end=xml.getAttributeCount(); i < end ; i++) {
							final String name = xml.getAttributeName(i);
							final String value = xml.getAttributeValue(i);
							if(name.equals("totalBytes")) {
								volumeSummary.busy.set(true);
								// Hex text, for example "1A" becomes 26.
								volumeSummary.totalBytes = Long.parseLong(value, 16);
							} else if(name.equals("dirs")) {
								volumeSummary.busy.set(true);
								volumeSummary.count = Integer.parseInt(value);
								// The stored count is one less than the attribute, for example
								// dirs="4" gives 3.
								volumeSummary.count--;
							} else if(name.equals("files")) {
								volumeSummary.busy.set(true);
								volumeSummary.state = Integer.parseInt(value);
							}
						}
					}
					break;
				}
			}
		} catch (XmlPullParserException e) {
			// Entries already put into volumeEntries before the exception stay there.
			result = false;
		} catch (IOException e) {
			result = false;
		}

		return result;
	}

	/**
	 * Starts just after a Directory start tag. Returns null when no non-empty target was found, or
	 * when the parser throws, since those exceptions are swallowed here.
	 */
	private static DeviceEntry parseDirectory(XmlPullParser xml) {
		DeviceEntry result = null;
		final int key_Target = 1;
		final int key_DisplayName = 2;
		final Map<String,Integer> keys = new HashMap<String,Integer>();
		keys.put("Target", key_Target);
		keys.put("DisplayName", key_DisplayName);
		// Once a Target child has been seen, bare text inside the Directory no longer overwrites
		// target.
		boolean targetSet = false;
		try {
			String target = null;
			String displayName = "";
			// Stops at the first END_TAG of any element. For <Target>x</Target> the Target's
			// closing tag ends the scan, so a DisplayName placed after Target is not reached.
			for(int eventType = xml.next(); eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next())
			{
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					String tag = xml.getName();
					final Integer key = keys.get(tag);
					if(key != null)
					{
						switch(key.intValue())
						{
						case key_Target:
							targetSet = true;
							// An empty <Target/> yields no TEXT event, so target keeps any earlier
							// bare text.
							if(xml.next() == XmlPullParser.TEXT)
								target = unescapeXml(xml.getText());
							break;
						case key_DisplayName:
							if(xml.next() == XmlPullParser.TEXT)
								displayName = unescapeXml(xml.getText());
							break;
						}
					}
					break;
				// Text directly inside Directory serves as the target until a Target child
				// appears.
				case XmlPullParser.TEXT:
					if(!targetSet)
						target = unescapeXml(xml.getText());
					break;
				}
			}
			if(target != null && target.length() > 0) {
				if(displayName == null || displayName.length() == 0)
				{
					// Uses the last path segment as the display name. For example, "/sdcard/Music"
					// splits to ["", "sdcard", "Music"] and gives "Music". String.split drops
					// trailing empty strings, so "Music/" gives "Music", and "///" gives an empty
					// array, which falls to the else branch and uses the whole target.
					final String [] tokens = target.split("/");
					if(tokens.length >= 1)
					{
						displayName = tokens[tokens.length-1];
						if(displayName == null || displayName.length() == 0)
							displayName = tokens[tokens.length-2];
					}
					else
						displayName = target;
				}
				result = new VirtualFileItem(5, 6, target, displayName);
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}

		return result;
	}

	/**
	 * Static, so one copy is shared by every call and thread.
	 */
	static int ignoredCount = 0;
	static int skippedCount = 0;
	static long lastModifiedTime = 0;
	static int errorCount = 0;
	static int retryCount = 0;
	
	/**
	 * The two entry points differ only in which tag name is mapped to the section-skip case; a tag
	 * that is not mapped is skipped the same way by the default branch.
	 */
	public static void parseResults(XmlPullParser xml, DisplayItemList listItems, boolean isRemote, boolean verbose) throws IOException, XmlPullParserException {
		parseEntries(false, xml, listItems, isRemote, verbose);
	}

	public static void parsePreview(XmlPullParser xml, DisplayItemList listItems, boolean isRemote, boolean verbose) throws IOException, XmlPullParserException {
		parseEntries(true, xml, listItems, isRemote, verbose);
	}
	
	/**
	 * Parser and IO exceptions go to the caller, and counters already added to listItems stay
	 * changed.
	 */
	private static void parseEntries(boolean preview, XmlPullParser xml, DisplayItemList listItems, boolean isRemote, boolean verbose) throws IOException, XmlPullParserException {
		final int keyError = 1;
		final int keyPUT = 2;
		final int keyGET = 3;
		final int keySKIP = 4;
		final int keyDELETE = 5;
		final int keyCOPYMOVE = 6;
		final int keyName = 7;
		final Map<String,Integer> keys = new HashMap<String,Integer>();
		if(preview)
		{
			keys.put("Preview", keyError);
		}
		else
		{
			keys.put("Errors", keyError);
		}
		keys.put("PUT", keyPUT);
		keys.put("GET", keyGET);
		keys.put("SKIP", keySKIP);
		keys.put("DELETE", keyDELETE);
		keys.put("COPYMOVE", keyCOPYMOVE);
		keys.put("Name", keyName);
		
		// Name of the current group, taken from the latest Name element. Conflicts seen before any
		// Name are grouped under the empty string.
		String name = "";
		// Lets a freshly opened parser be passed in. Otherwise the parser must already be on a
		// START_TAG, or the loop body never runs.
		if (xml.getEventType() == XmlPullParser.START_DOCUMENT) xml.next();
		// Ends on any event that is not a start tag, for example END_DOCUMENT or a stray text
		// event left after Name handling.
		while (xml.getEventType() == XmlPullParser.START_TAG) {
			SyncOptions entry = null;
			String tag = xml.getName();
			final Integer key = keys.get(tag);
			// unknown tags are skipped like the error section
			switch(key != null ? key.intValue() : 0)
			{
			case keyError:
				{
					boolean done = false;
					while (!done)
					{
						// Skips forward without descending. A nested child's start tag also ends
						// the skip, so that child is then dispatched as an element of its own.
						switch(xml.next())
						{
						case XmlPullParser.START_TAG:
						case XmlPullParser.END_DOCUMENT:
							done = true;
							break;
						}
					}
				}
				break;
			case keyName:
				// Expects text, then the end tag, then the next start tag. For
				// <Name>Docs</Name><GET…> name becomes "Docs" and the parser is left on GET.
				xml.next();
				name = unescapeXml(xml.getText()).trim();
				xml.next();
				xml.next();
				break;
			case keyGET:
				entry = parseGet(xml, listItems, isRemote, verbose);
				break;
			case keyPUT:
				entry = parsePut(xml, listItems, verbose);
				break;
			case keySKIP:
				entry = parseSkip(xml, listItems);
				break;
			case keyDELETE:
				entry = parseDelete(xml, listItems, isRemote, verbose);
				break;
			case keyCOPYMOVE:
				entry = parseCopyMove(xml, listItems, isRemote, verbose);
				break;
			default:
				{
					boolean done = false;
					while (!done)
					{
						switch(xml.next())
						{
						case XmlPullParser.START_TAG:
						case XmlPullParser.END_DOCUMENT:
							done = true;
							break;
						}
					}
				}
				break;
			}
			
			if (entry != null) {
				// A failed entry only raises errorCount and is never listed or added to byte
				// totals.
				if (entry.status != UltrasyncLibStatus.Success.value())
					listItems.errorCount++;
				else if (entry.source != null) {
					// Conflicts are grouped per current name, and a list is created the first time
					// a name is seen.
					ArrayList<SyncOptions> list = listItems.conflicts.get(name);
					if(list == null)
					{
						list = new ArrayList<SyncOptions>();
						listItems.conflicts.put(name, list);
					}
					list.add(entry);
					listItems.conflictCount++;
					// height holds the Direction attribute. Values 0, 1 and 2 each raise one
					// specific counter; any other value raises only conflictCount.
					switch(entry.height)
					{
					case 0:
						listItems.fileSmallerConflicts++;
						break;
					case 1:
						listItems.dateOlderConflicts++;
						break;
					case 2:
						listItems.contentsDifferConflicts++;
						break;
					}
				} else if (entry.progress != 5) { // not SKIP
					// ready is true when isFolder was anything other than "0".
					if (entry.ready)
						listItems.folderCount++;
					else
						listItems.fileCount++;
					switch(entry.progress)
					{
					case 1: // GET
						if (entry.ready == false) {
							listItems.transferCount++;
							listItems.remoteChangeCount++;
						}					
						// Listed only while the list has room, GETs are shown, and the item is a
						// file or folders are shown. Otherwise its bytes go to the hidden total.
						// For example, with maxListSize 100 and 100 items already listed, the item
						// is hidden. Folders add 0 bytes, because the parsers zero folder sizes.
						if (listItems.remoteChanges.size() < listItems.maxListSize && listItems.showGets && (entry.ready && listItems.showFolders || entry.ready == false))
							listItems.remoteChanges.put(entry.label, entry);
						else
							listItems.hiddenGetBytes += entry.bytesDone;
						break;
					case 2: // PUT
						if (!entry.ready) {
							listItems.transferCount++;
							listItems.localChangeCount++;
						}
						// Same rule as GET, applied to the local list and the PUT flags.
						if (listItems.localChanges.size() < listItems.maxListSize && listItems.showPuts && (entry.ready && listItems.showFolders || entry.ready == false))
							listItems.localChanges.put(entry.label, entry);
						else
							listItems.hiddenPutBytes += entry.bytesDone;
						break;
					case 3: // DELETE
						if (!entry.ready) {
							listItems.deleteCount++;
							if (entry.enabled)
								listItems.remoteChangeCount++;
							else
								listItems.localChangeCount++;
						}
						// An enabled (Remote="1") delete goes to the remote list when it has room.
						// Otherwise, including when the remote list is full, it goes to the local
						// list if that has room. Hidden deletes add nothing to hidden bytes.
						if(listItems.showDeletes && (entry.ready && listItems.showFolders || entry.ready == false))
						{
							if (entry.enabled && listItems.remoteChanges.size() < listItems.maxListSize)
								listItems.remoteChanges.put(entry.label, entry);
							else if (listItems.localChanges.size() < listItems.maxListSize)
								listItems.localChanges.put(entry.label, entry);
						}
						break;
					case 4: // COPYMOVE
						if (!entry.ready) {
							listItems.copyMoveCount++;
							if (entry.enabled)
								listItems.remoteChangeCount++;
							else
								listItems.localChangeCount++;
						}
						// Same placement rule as DELETE, gated by showCopyMoves.
						if(listItems.showCopyMoves && (entry.ready && listItems.showFolders || entry.ready == false))
						{
							if (entry.enabled && listItems.remoteChanges.size() < listItems.maxListSize)
								listItems.remoteChanges.put(entry.label, entry);
							else if (listItems.localChanges.size() < listItems.maxListSize)
								listItems.localChanges.put(entry.label, entry);
						}
						break;
					}
					// Every counted non-skip entry adds its bytes here, whether shown or hidden.
					listItems.totalBytes += entry.bytesDone;
				}
			}
		}
	}
	
	/**
	 * Starts on a DELETE start tag. Attributes describe the item and the element's own text is its
	 * path. Returns null when filters reject the item or no text follows the start tag.
	 */
	private static SyncOptions parseDelete(XmlPullParser xml, DisplayItemList listItems, boolean isRemote, boolean verbose) throws IOException, XmlPullParserException {
		boolean visibility = true;
		int status = UltrasyncLibStatus.Success.value();
		String source = null;
		int direction = 0;
		boolean enabled = false;
		boolean ready = false;
		long startTime = 0;
		long bytesTotal = 0;
		long endTime = 0;
		long bytesDone = 0;
		int errorCode = -1;
		// When both remoteStatus and localStatus are present, the one later in attribute order
		// sets status and visibility.
		for(int i=0, end=xml.getAttributeCount(); i < end ; i++) {
			final String name = xml.getAttributeName(i);
			final String value = xml.getAttributeValue(i);
			if(name.equals("ConflictType")) {
				// a conflict type marks the entry as a conflict
				source = value;
			} else if(name.equals("Direction")) {
				direction = Integer.parseInt(value);
			} else if(name.equals("remoteStatus")) {
				status = Integer.parseInt(value);
				visibility = true;
			} else if(name.equals("localStatus")) {
				status = Integer.parseInt(value);
				visibility = false;
			} else if(name.equals("Remote")) {
				enabled = Integer.parseInt(value)==1;
			} else if(name.equals("isFolder")) {
				// Any value other than "0", for example "1", marks a folder.
				ready = !value.equals("0");
			} else if(name.equals("lwt")) {
				// Times and sizes arrive as hex; the time values are passed through
				// FileTimeUtil.fileTimeToMillis.
				bytesTotal = FileTimeUtil.fileTimeToMillis(Long.parseLong(value, 16));
			} else if(name.equals("rwt")) {
				startTime = FileTimeUtil.fileTimeToMillis(Long.parseLong(value, 16));
			} else if(name.equals("lsz")) {
				bytesDone = Long.parseLong(value, 16);
			} else if(name.equals("rsz")) {
				endTime = Long.parseLong(value, 16);
			} else if(name.equals("ConflictListIndex")) {
				errorCode = Integer.parseInt(value, 10);
			}
		}

		if(ready)
		{
			// Folders carry no sizes, so lsz and rsz are zeroed.
			bytesDone = endTime = 0;
		}
		SyncOptions entry = null;
		if (xml.next() == XmlPullParser.TEXT) {
			// With isRemote=false and Remote="1" and no ConflictType, an entry is built. With
			// isRemote=true, a conflict and verbose=false, neither branch runs and the item is
			// dropped.
			if ((isRemote || enabled) && (verbose || source == null)) {
				entry = new SyncOptions();
				entry.progress = 3; // DELETE
				entry.label = unescapeXml(xml.getText()).trim();
				entry.enabled = enabled;
				entry.visible = visibility;
				entry.status = status;
				entry.ready = ready;
				// For conflicts, entry.endTime gets lsz, entry.bytesDone gets rsz, entry.startTime
				// gets lwt, entry.bytesTotal gets rwt, height gets Direction, and errorCode gets
				// ConflictListIndex, or -1 when that attribute is absent.
				if (source != null) {
					entry.source = source;
					entry.height = direction;
					entry.endTime = bytesDone;
					entry.bytesDone = endTime;
					entry.startTime = bytesTotal;
					entry.bytesTotal = startTime;
					entry.errorCode = errorCode;
				}
			} else if (!isRemote && !enabled) {
				if (ready)
					listItems.folderCount++;
				else
					listItems.fileCount++;
			}
		}
		{
			// Leaves the parser on the next start tag or at END_DOCUMENT, as the dispatch loop
			// requires.
			boolean done = false;
			while (!done)
			{
				switch(xml.next())
				{
				case XmlPullParser.START_TAG:
				case XmlPullParser.END_DOCUMENT:
					done = true;
					break;
				}
			}
		}
		return entry;
	}

	/**
	 * Same attribute handling and filters as parseDelete, but the element's own text becomes
	 * message and a Target child's text becomes label.
	 */
	private static SyncOptions parseCopyMove(XmlPullParser xml, DisplayItemList listItems, boolean isRemote, boolean verbose) throws IOException, XmlPullParserException {
		final int keyTarget = 1;
		final Map<String,Integer> keys = new HashMap<String,Integer>();
		keys.put("Target", keyTarget);
		boolean visibility = true;
		int status = UltrasyncLibStatus.Success.value();
		String source = null;
		int direction = 0;
		boolean enabled = false;
		boolean ready = false;
		long startTime = 0;
		long bytesTotal = 0;
		long endTime = 0;
		long bytesDone = 0;
		int errorCode = -1;
		for(int i=0, end=xml.getAttributeCount(); i < end ; i++) {
			final String name = xml.getAttributeName(i);
			final String value = xml.getAttributeValue(i);
			if(name.equals("ConflictType")) {
				// a conflict type marks the entry as a conflict
				source = value;
			} else if(name.equals("Direction")) {
				direction = Integer.parseInt(value);
			} else if(name.equals("remoteStatus")) {
				status = Integer.parseInt(value);
				visibility = true;
			} else if(name.equals("localStatus")) {
				status = Integer.parseInt(value);
				visibility = false;
			} else if(name.equals("Remote")) {
				enabled = Integer.parseInt(value)==1;
			} else if(name.equals("isFolder")) {
				ready = !value.equals("0");
			} else if(name.equals("lwt")) {
				bytesTotal = FileTimeUtil.fileTimeToMillis(Long.parseLong(value, 16));
			} else if(name.equals("rwt")) {
				startTime = FileTimeUtil.fileTimeToMillis(Long.parseLong(value, 16));
			} else if(name.equals("lsz")) {
				bytesDone = Long.parseLong(value, 16);
			} else if(name.equals("rsz")) {
				endTime = Long.parseLong(value, 16);
			} else if(name.equals("ConflictListIndex")) {
				errorCode = Integer.parseInt(value, 10);
			}
		}

		if(ready)
		{
			bytesDone = endTime = 0;
		}
		SyncOptions entry = null;
		if (xml.next() == XmlPullParser.TEXT) {
			if ((isRemote || enabled) && (verbose || source == null)) {
				entry = new SyncOptions();
				entry.progress = 4; // COPYMOVE
				entry.message = unescapeXml(xml.getText()).trim();
				entry.enabled = enabled;
				entry.visible = visibility;
				entry.status = status;
				entry.ready = ready;
				if (source != null) {
					entry.source = source;
					entry.height = direction;
					entry.endTime = bytesDone;
					entry.bytesDone = endTime;
					entry.startTime = bytesTotal;
					entry.bytesTotal = startTime;
					entry.errorCode = errorCode;
				}
			} else if (!isRemote && !enabled) {
				if (ready)
					listItems.folderCount++;
				else
					listItems.fileCount++;
			}
		}
		// Each Target child overwrites label. The first other start tag ends the loop and stays
		// current for parseEntries.
		boolean done = false;
		while (!done)
		{
			switch(xml.next())
			{
			case XmlPullParser.END_DOCUMENT:
				done = true;
				break;
			case XmlPullParser.START_TAG:
				{
					String tag = xml.getName();
					if(tag != null)
					{
						final Integer key = keys.get(tag);
						if(key != null && key.intValue() == keyTarget)
						{
							if (xml.next() == XmlPullParser.TEXT && entry != null) {
								entry.label = unescapeXml(xml.getText()).trim();
							}
						}
						else
						{
							done = true;
						}
					}
				}
				break;
			}
		}
		return entry;
	}
	
	/**
	 * Reads no attributes. An entry exists only when a Target child has text, and the last such
	 * Target wins. With no Target the result is null.
	 */
	private static SyncOptions parseSkip(XmlPullParser xml, DisplayItemList listItems) throws IOException, XmlPullParserException {
		final int keyTarget = 1;
		final Map<String,Integer> keys = new HashMap<String,Integer>();
		keys.put("Target", keyTarget);
		SyncOptions entry = null;
		boolean done = false;
		while (!done)
		{
			switch(xml.next())
			{
			case XmlPullParser.END_DOCUMENT:
				done = true;
				break;
			case XmlPullParser.START_TAG:
				{
					final Integer key = keys.get(xml.getName());
					if(key != null && key.intValue() == keyTarget)
					{
						if (xml.next() == XmlPullParser.TEXT) {
							entry = new SyncOptions();
							entry.progress = 5; // SKIP
							entry.label = unescapeXml(xml.getText()).trim();
						}
					}
					else
					{
						done = true;
					}
				}
				break;
			}
		}
		return entry;
	}

	/**
	 * Like parseDelete, but a GET has no Remote attribute, and sz gives the transfer size.
	 */
	private static SyncOptions parseGet(XmlPullParser xml, DisplayItemList listItems, boolean isRemote, boolean verbose) throws IOException, XmlPullParserException {
		final int keyTarget = 1;
		final Map<String,Integer> keys = new HashMap<String,Integer>();
		keys.put("Target", keyTarget);
		boolean visibility = true;
		long size = 0;
		int status = UltrasyncLibStatus.Success.value();
		String source = null;
		int direction = 0;
		boolean ready = false;
		long startTime = 0;
		long bytesTotal = 0;
		long endTime = 0;
		long bytesDone = 0;
		int errorCode = -1;
		for(int i=0, end=xml.getAttributeCount(); i < end ; i++) {
			final String name = xml.getAttributeName(i);
			final String value = xml.getAttributeValue(i);
			if(name.equals("ConflictType")) {
				// a conflict type marks the entry as a conflict
				source = value;
			} else if(name.equals("Direction")) {
				direction = Integer.parseInt(value);
			} else if(name.equals("remoteStatus")) {
				status = Integer.parseInt(value);
				visibility = true;
			} else if(name.equals("localStatus")) {
				status = Integer.parseInt(value);
				visibility = false;
			} else if(name.equals("isFolder")) {
				ready = !value.equals("0");
			} else if(name.equals("lwt")) {
				bytesTotal = FileTimeUtil.fileTimeToMillis(Long.parseLong(value, 16));
			} else if(name.equals("rwt")) {
				startTime = FileTimeUtil.fileTimeToMillis(Long.parseLong(value, 16));
			} else if(name.equals("sz")) {
				size = Long.parseLong(value, 16);
			} else if(name.equals("lsz")) {
				bytesDone = Long.parseLong(value, 16);
			} else if(name.equals("rsz")) {
				endTime = Long.parseLong(value, 16);
			} else if(name.equals("ConflictListIndex")) {
				errorCode = Integer.parseInt(value);
			}
		}

		if(ready)
		{
			endTime = bytesDone = size = 0;
		}
		SyncOptions entry = null;
		// next() is evaluated first, so the text is consumed even when the filters reject the
		// item. In a local listing, folders are dropped, and conflicts are kept only when verbose.
		if (xml.next() == XmlPullParser.TEXT && (isRemote || !ready) && (verbose || source == null)) {
			entry = new SyncOptions();
			entry.progress = 1; // GET
			entry.message = unescapeXml(xml.getText()).trim();
			entry.visible = visibility;
			entry.status = status;
			entry.errorCode = errorCode;
			entry.verbose = false;
			// Non-conflict entries carry sz here. For conflicts it is replaced below by lsz, while
			// endTime gets rsz, startTime gets rwt and bytesTotal gets lwt.
			entry.bytesDone = size;
			entry.ready = ready;
			if (source != null) {
				entry.source = source;
				entry.height = direction;
				entry.endTime = endTime;
				entry.bytesDone = bytesDone;
				entry.startTime = startTime;
				entry.bytesTotal = bytesTotal;						
			}
		}
		boolean done = false;
		while (!done)
		{
			switch(xml.next())
			{
			case XmlPullParser.END_DOCUMENT:
				done = true;
				break;
			case XmlPullParser.START_TAG:
				{
					String tag = xml.getName();
					if(tag != null)
					{
						final Integer key = keys.get(tag);
						if(key != null && key.intValue() == keyTarget)
						{
							if (xml.next() == XmlPullParser.TEXT && entry != null) {
								entry.label = unescapeXml(xml.getText()).trim();
							}
						}
						else
						{
							done = true;
						}
					}
				}
				break;
			}
		}
		return entry;
	}
	
	/**
	 * Has no isRemote parameter and reads no Remote attribute. Here the element's own text is the
	 * label and the Target text becomes message, the reverse of GET and COPYMOVE.
	 */
	private static SyncOptions parsePut(XmlPullParser xml, DisplayItemList listItems, boolean verbose) throws IOException, XmlPullParserException {
		final int keyTarget = 1;
		final Map<String,Integer> keys = new HashMap<String,Integer>();
		keys.put("Target", keyTarget);
		boolean visibility = true;
		long size = 0;
		int status = UltrasyncLibStatus.Success.value();
		String source = null;
		int direction = 0;
		boolean ready = false;
		long startTime = 0;
		long bytesTotal = 0;
		long endTime = 0;
		long bytesDone = 0;
		int errorCode = -1;
		for(int i=0, end=xml.getAttributeCount(); i < end ; i++) {
			final String name = xml.getAttributeName(i);
			final String value = xml.getAttributeValue(i);
			if(name.equals("ConflictType")) {
				// a conflict type marks the entry as a conflict
				source = value;
			} else if(name.equals("Direction")) {
				direction = Integer.parseInt(value);
			} else if(name.equals("Direction")) {
				direction = Integer.parseInt(value);
			} else if(name.equals("remoteStatus")) {
				status = Integer.parseInt(value);
				visibility = true;
			} else if(name.equals("isFolder")) {				
				ready = !value.equals("0");
			} else if(name.equals("localStatus")) {
				status = Integer.parseInt(value);
				visibility = false;
			} else if(name.equals("ConflictListIndex")) {
				errorCode = Integer.parseInt(value);
			} else if(name.equals("sz")) {
				size = Long.parseLong(value, 16);
			} else if(name.equals("lwt")) {
				bytesTotal = FileTimeUtil.fileTimeToMillis(Long.parseLong(value, 16));
			} else if(name.equals("rwt")) {
				startTime = FileTimeUtil.fileTimeToMillis(Long.parseLong(value, 16));
			} else if(name.equals("lsz")) {
				bytesDone = Long.parseLong(value, 16);
			} else if(name.equals("rsz")) {
				endTime = Long.parseLong(value, 16);
			}
		}
		if(ready)
		{
			endTime = bytesDone = size = 0;
		}

		SyncOptions entry = null;
		boolean done = false;
		while (!done)
		{
			switch(xml.next())
			{
			case XmlPullParser.END_DOCUMENT:
				done = true;
				break;
			case XmlPullParser.START_TAG:
				{
					final Integer key = keys.get(xml.getName());
					if(key != null && key.intValue() == keyTarget)
					{
						// Folders and rejected conflicts keep only label and ready. Example: <PUT
						// sz="10">a.txt<Target>b</Target></PUT> gives label "a.txt", message "b",
						// bytesDone 16.
						if (xml.next() == XmlPullParser.TEXT && entry != null && !ready && (verbose || source == null)) {
							entry.progress = 2; // PUT
							entry.message = unescapeXml(xml.getText()).trim();
							entry.visible = visibility;
							entry.status = status;
							entry.errorCode = errorCode;
							entry.bytesDone = size;
							entry.ready = ready;
							if (source != null) {
								entry.source = source;
								entry.height = direction;
								entry.endTime = endTime;
								entry.bytesDone = bytesDone;
								entry.startTime = startTime;
								entry.bytesTotal = bytesTotal;						
							}
						}
					}
					else
					{
						done = true;
					}
				}
				break;
			case XmlPullParser.TEXT:
				// Every text event, including whitespace between children, replaces entry with a
				// fresh one. Target handling then fills in whichever entry is the latest.
				entry = new SyncOptions();
				entry.label = unescapeXml(xml.getText()).trim();
				entry.ready = ready;
				break;
			}
		}
		return entry;
	}

	/**
	 * Undoes two backslash escapes, returning null or empty input unchanged. The order matters:
	 * a\\] becomes a\] here, but would become a] if the two replacements were swapped.
	 */
	private static String unescapeXml(String text)
	{
		if(text != null && text.length() > 0)
		{
			text = text.replace("\\]", "]");
			text = text.replace("\\\\", "\\");
		}
		return text;
	}
}
