/*
 * Empty Serializable placeholder, so the index reply's recommendTV array parses into typed
 * entries.
 */
package com.mimelor.listenxiaoyustory.datas.login;

import java.io.Serializable;

/**
 * Entry of the "recommendTV" array of the index reply. The app never reads one, so no field is
 * mapped; Gson skips the entry's keys.
 */
public class IndexRecommendTV implements Serializable {

	private static final long serialVersionUID = 1L;
}
