package com.elvano.push.command;

import java.io.Serializable;

/**
 * Switches push on or off; PushService handles it itself.
 */
public class StateCommand implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean pushState;

	public StateCommand(boolean pushState) {
		this.pushState = pushState;
	}

	public boolean isPushState() {
		return pushState;
	}
}
