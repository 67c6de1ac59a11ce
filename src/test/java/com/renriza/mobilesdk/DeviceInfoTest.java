/*
 * Checks three things. A "+"-delimited device-info string fills a DeviceInfo's id, settings,
 * capabilities, model and status. MyStaticObject.getValueStr matches a key only at the start or
 * right after a delimiter. Equal Resolution values count as one entry in a HashSet.
 */
package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renriza.util.MyStaticObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void deviceInfoStringFillsTheModelsKeyByKey() {
		DeviceInfo device = new DeviceInfo();
		device.setIMUser(new IMUser("cam1", "Nursery", IMUser.ONLINE));
		device.parseDeviceInfo("DEVICEID=dev-1+PTZ=2+display_name=Nursery+TZ=Europe/Berlin+CAM=Acme:Imogen-II", false);

		assertEquals("dev-1", device.getDeviceId());
		// TZ= ends PTZ=, yet each key is read on its own
		assertEquals("Europe/Berlin", device.getSettings().getTimezone());
		assertEquals(2, device.getCapabilities().getCamCapabilities().getPtzType());
		// The model name is the part of the CAM value after its colon.
		assertEquals("Imogen-II", device.getModelName());
		// The string has no status key; the IMUser set above was created ONLINE.
		assertTrue(device.getStatus().isOnline());
		assertTrue(device.isDeviceInfoParsed());
	}

	@Test
	public void valueIsFoundOnlyAtAKeyStartAndAnAbsentKeyGivesNull() {
		// In "TZ=UTC+PTZ=2", "PTZ=" is found only through "+PTZ=", which gives "2"; in the next
		// line, "TZ=" is not at the start and matches only through "+TZ=", which gives "UTC".
		assertEquals("2", MyStaticObject.getValueStr("PTZ=", "TZ=UTC+PTZ=2", "+"));
		assertEquals("UTC", MyStaticObject.getValueStr("TZ=", "PTZ=2+TZ=UTC", "+"));
		assertNull(MyStaticObject.getValueStr("TZ=", "PTZ=2+UP=1", "+"));
		// A key with nothing after it gives the empty string, not null.
		assertEquals("", MyStaticObject.getValueStr("UP=", "UP=", "+"));
	}

	@Test
	public void equalResolutionsAreOneKeyInAHashSet() {
		// Two separately built equal values make one set entry, so Resolution's equals and
		// hashCode agree on "640x480".
		Set<Resolution> sizes = new HashSet<Resolution>(Arrays.asList(new Resolution("640x480"), new Resolution("640x480")));
		assertEquals(1, sizes.size());
		assertTrue(sizes.contains(new Resolution("640x480")));
	}
}
