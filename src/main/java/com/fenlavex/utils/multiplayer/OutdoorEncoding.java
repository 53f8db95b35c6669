/*
 * Declares no codes of its own; only inherits Encoding's methods.
 */
package com.fenlavex.utils.multiplayer;

public class OutdoorEncoding extends Encoding {
}
