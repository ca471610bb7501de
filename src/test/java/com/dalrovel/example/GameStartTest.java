package com.dalrovel.example;

import static org.junit.Assert.assertTrue;

import com.dalrovel.stubserver.XlStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: the game's Activity runs JXLSDKMgr.Init against the server stand-in (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	/**
	 * One-element array so GameHost.start can hand back the server it started; tearDown stops it
	 * from here.
	 */
	private final XlStubServer[] m_Server = new XlStubServer[1];

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void initReachesTheServers() {
		ShadowLog.stream = System.out;
		GameHost.start(m_Server);
		assertTrue("V2 init call", GameHost.waitFor(() -> m_Server[0].methods().contains("init")));
		assertTrue("start-up log event", GameHost.waitFor(() -> !m_Server[0].events().isEmpty()));
	}
}
