/*
 * Declares no codes; uses Encoding's shared layout and methods.
 */
package com.fenlavex.utils.multiplayer;

public class FunRunEncoding extends Encoding {
}
