/*
 * Checks the int conversions in EnumHelpers and UltrasyncLibStatus.fromInt under Robolectric, and
 * that a library whose initialize was never called rejects calls with InvalidObject.
 */
package com.lantenia.ultrasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lantenia.ultrasync.SyncJob.ConflictResolution;
import com.lantenia.ultrasync.SyncJob.SyncDirection;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnumHelpersTest {

	@Test
	public void twoWayIsStoredAsNoDirectionBitsAndReadBackAsBoth() {
		EnumSet<SyncDirection> both = EnumSet.of(SyncDirection.eSyncLocalToRemote, SyncDirection.eSyncRemoteToLocal);
		// Two-way sync has no bit of its own: both directions encode to 0, and 0 decodes back to
		// both. The next pair checks that a one-way set holding eSyncDisabled survives the round
		// trip.
		assertEquals(0, EnumHelpers.syncDirectionToInt(both));
		assertEquals(both, EnumHelpers.intToSyncDirection(0));
		EnumSet<SyncDirection> disabledOneWay = EnumSet.of(SyncDirection.eSyncLocalToRemote, SyncDirection.eSyncDisabled);
		assertEquals(disabledOneWay, EnumHelpers.intToSyncDirection(EnumHelpers.syncDirectionToInt(disabledOneWay)));
	}

	@Test
	public void unknownNativeCodesFallBackToTheirDefaults() {
		assertEquals(ConflictResolution.eConflictAlwaysAsk, EnumHelpers.intToConflictResolution(0x0C));
		assertEquals(ConflictResolution.eConflictAlwaysCopyFromRemote, EnumHelpers.intToConflictResolution(0x10));
		assertEquals(UltrasyncLibStatus.UnknownStatus, EnumHelpers.intToUltrasyncLibStatus(-12345));
		assertEquals(UltrasyncLibStatus.UnknownStatus, UltrasyncLibStatus.fromInt(-12345));
		// intToBaseFolderID is expected to give null for this code rather than a default, while
		// 0x22 must decode to exactly the two capabilities listed.
		assertNull(EnumHelpers.intToBaseFolderID(0x7));
		assertEquals(EnumSet.of(LanteniaCapabilities.IsHub, LanteniaCapabilities.SSLOnly), EnumHelpers.intToCapabilitiesSet(0x22));
	}

	@Test
	public void callsWithoutAnInitializedEngineThrowInvalidObject() {
		try {
			// This class does not extend EngineTestBase, so no engine has been initialized when
			// this call is made.
			UltrasyncLibFactory.create().getSyncJobNames();
			fail("no engine yet");
		} catch (UltrasyncException e) {
			assertEquals(UltrasyncException.UltrasyncExceptionType.InvalidObject, e.getType());
		}
	}
}
