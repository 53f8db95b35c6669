/*
 * Called with the name of each Spine animation event.
 */
package com.fenlavex.interfaces;

public interface SpineListener {
	void onEvent(String event);
}
