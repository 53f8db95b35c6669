package com.fenlavex.utils.shop;

/**
 * Indices of the items of each type, as in Prices.CLOTHES, that can be recoloured. Pupils have none.
 */
public class Colored {
	public static int[] SHIRT = {0, 1, 3, 4};
	public static int[] HAT = {0, 1, 3};
	public static int[] GLASSES = {0, 1};
	public static int[] SKIN = {0};
	public static int[] BEARD = {0, 1, 3};
}
