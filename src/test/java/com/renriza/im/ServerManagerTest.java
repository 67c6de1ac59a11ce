/*
 * Checks that parsing server properties stores the REST base URL and a EULA URL template, and that
 * replaceArgWithValue fills every {{lang}} placeholder in it, with a null value leaving each one
 * empty.
 */
package com.renriza.im;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

	@Test
	public void loginPropertiesSetTheTemplatesThatAreThenFilled() {
		Properties props = new Properties();
		props.setProperty("restAPIBaseUrlString", "http://127.0.0.1:1/rest/");
		props.setProperty("legalEULAURLString", "http://127.0.0.1:1/eula_{{lang}}.html?u={{lang}}");
		// parseServerProperties sets static ServerManager values, so the getters below read what
		// this call stored.
		ServerManager.parseServerProperties(props);

		assertEquals("http://127.0.0.1:1/rest/", ServerManager.getRestAPIBaseUrl());
		assertEquals("http://127.0.0.1:1/eula_en.html?u=en",
				ServerManager.replaceArgWithValue(ServerManager.getLegalEULAURLString(), "lang", "en"));
		assertEquals("http://127.0.0.1:1/eula_.html?u=",
				ServerManager.replaceArgWithValue(ServerManager.getLegalEULAURLString(), "lang", null));
	}
}
