package com.fenlavex.interfaces;

public interface TransitionListener {
	/** Called while the screen is fully black, with the id the transition was started with. */
	void transitionDone(int id);
}
