/*
 * Holds shared colour constants; one light purple, fully opaque.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;

public class Colors {
	public static final Color MOY_PURPLE_LIGHT = new Color(0.8f, 0.65f, 1f, 1f);
}
