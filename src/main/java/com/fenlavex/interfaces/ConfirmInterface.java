/*
 * Receives a yes/no dialog's answer through yes() or no().
 */
package com.fenlavex.interfaces;

public interface ConfirmInterface {
	void yes();

	void no();
}
