/*
 * Holds integer tables looked up by item index and grouped by shop category: clothing rows in
 * CLOTHES, aquarium rows in AQUARIUM, one outdoor-theme row, and room-upgrade rows nested by room
 * and slot in MAIN_ROOM. Row and group order mirror Prices, so one type and index reach both
 * tables. Each clothing row here is longer than its Prices counterpart, so an index valid here can
 * overrun Prices.
 */
package com.fenlavex.utils.shop;

public class Level {
	public static final int[] SHIRT = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 3, 4, 5, 6, 7, 21, 22};
	
	public static final int[] HAT = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 2, 13, 13, 3, 14, 15, 15, 16, 16, 17, 2, 3, 3, 4, 5, 6, 7, 22, 23, 23, 23, 24};
	
	public static final int[] GLASSES = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 1, 2, 3, 4, 0, 6, 7, 14, 14, 15, 15, 16, 16, 16, 17, 17, 18, 18, 18};
	
	public static final int[] PUPILS = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16};
	
	public static final int[] SKIN = {0, 2, 4, 6, 8, 10, 12, 14, 16};
	
	public static final int[] BEARD = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14};
	
	/**
	 * Row order follows the clothing type code, 0 shirt through 5 beard.
	 */
	public static final int[][] CLOTHES = {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD};

	// aquarium
	public static int[] FISH = {0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Aquarium and outdoor-theme rows hold only zeros, and their lengths match the Prices rows: 9
	 * fish, 10 left, 12 right, 5 sand and 5 themes.
	 */
	public static int[] AQ_LEFT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int[] AQ_RIGHT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int[] AQ_SAND = {0, 0, 0, 0, 0};

	/**
	 * Slot order is 0 left, 1 right, 2 sand, 3 fish. The grouping keeps the array objects present
	 * at class initialisation, so edits to elements show through it, but a later reassignment of a
	 * non-final row field would not.
	 */
	public static int[][] AQUARIUM = {AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH};

	public static int[] OUTDOOR_THEME = {0, 0, 0, 0, 0};

	//room shop upgrades
	public static int[] KITCHEN_FLOOR = {1, 2, 3, 4, 5, 6, 7, 8};
	/**
	 * Every room-upgrade row spans eight slots holding index + 1, so values run from 1 to 8.
	 */
	public static int[] KITCHEN_WALL = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] KITCHEN_FRIDGE = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] KITCHEN_STOVE = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] KITCHEN_CABINETS = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] KITCHEN_FAN = {1, 2, 3, 4, 5, 6, 7, 8};

	public static int[] BATHROOM_FLOOR = {1, 2, 3, 4, 5, 6, 7, 8};
	public static int[] BATHROOM_WALL = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] BATHROOM_SINK = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] BATHROOM_WINDOW = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] BATHROOM_TOILET = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] BATHROOM_WASHER = {1, 2, 3, 4, 5, 6, 7, 8};

	public static int[] BEDROOM_FLOOR = {1, 2, 3, 4, 5, 6, 7, 8};
	public static int[] BEDROOM_WALL = {1, 2, 3, 4, 5, 6, 7, 8};
	public static int[] BEDROOM_LEFT = {1, 2, 3, 4, 5, 6, 7, 8};
	public static int[] BEDROOM_RIGHT = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] BEDROOM_LAMP = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] BEDROOM_SHEETS = {1, 2, 3, 4, 5, 6, 7, 8};

	public static final int[] GYM_WALL = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] GYM_FLOOR = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] GYM_BALL = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] GYM_MIRROR = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] GYM_WALL_BARS = {1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] GYM_TREADMILL = {1, 2, 3, 4, 5, 6, 7, 8};

	/**
	 * Grouped slot order puts wall at 0 and floor at 1, the reverse of the declarations above.
	 */
	public static final int[][] KITCHEN = {KITCHEN_WALL, KITCHEN_FLOOR, KITCHEN_FRIDGE, KITCHEN_STOVE, KITCHEN_CABINETS, KITCHEN_FAN};
	/**
	 * Washer is slot 4 and toilet is slot 5, the reverse of their declaration order.
	 */
	public static final int[][] BATHROOM = {BATHROOM_WALL, BATHROOM_FLOOR, BATHROOM_SINK, BATHROOM_WINDOW, BATHROOM_WASHER, BATHROOM_TOILET};
	public static final int[][] BEDROOM = {BEDROOM_WALL, BEDROOM_FLOOR, BEDROOM_LEFT, BEDROOM_RIGHT, BEDROOM_SHEETS, BEDROOM_LAMP};
	public static final int[][] GYM = {GYM_WALL, GYM_FLOOR, GYM_BALL, GYM_MIRROR, GYM_WALL_BARS, GYM_TREADMILL};
	/**
	 * Indexed [room][slot][item], with rooms 0 kitchen, 1 bathroom, 2 bedroom, 3 gym. For example,
	 * MAIN_ROOM[2][5][0] is BEDROOM_LAMP[0] = 1.
	 */
	public static final int[][][] MAIN_ROOM = {KITCHEN, BATHROOM, BEDROOM, GYM};
}
