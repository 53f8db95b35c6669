/*
 * Stores amounts per item index for clothing, food, aquarium, outdoor themes and room upgrades. It
 * uses the same grouping arrays and row order as Level, so one type and index address both tables.
 * Many rows also hold the marker -1 among the amounts, so any looked-up value used as a number has
 * to be tested for it first.
 */
package com.fenlavex.utils.shop;

public class Prices {
	/**
	 * Clothing rows place -1 at several positions, for example SHIRT[2] and SHIRT[7]. Each is
	 * shorter than the Level row for the same type; shirts have 43 entries here against 45 in
	 * Level.
	 */
	public static final int[] SHIRT = {0, 200, -1, 800, 1250, 1400, 1800, -1, 1800, 2000, 2100, 2400, -1, 1500, 1700, 4200, 3500, -1, 2500, 2700, 4500, 4000, -1, 2250, 3750, 4000, 4500, -1, 5500, 4000, 4500, 3000, -1, 5000, 5000, 4500, 6500, 3500, 1750, 1500, 2250, 1500, 2000};
	public static final int[] HAT = {400, 800, -1, 900, 1200, 1300, 1450, -1, 1600, 1600, 1900, 1900, -1, 2200, 2400, 2500, 2500, -1, 2750, 2750, 3000, 3000, -1, 3500, 3700, 1500, 4200, -1, 2100, 5000, 5000, 5000, 4500, 6500, 3500, 800, 600, 2000, 1500, 2500, 2000, 1750};
	public static final int[] GLASSES = {250, 750, -1, 1500, 1250, 1250, 1750, -1, 2500, 2500, 2700, 2700, -1, 3400, 3700, 4000, 4200, -1, 4600, 3500, 3750, 1000, 1200, 1100, 1400, 500, 750, 850};
	
	public static final int[] PUPILS = {0, 200, -1, 500, 750, 750, 1200, -1, 1500, 1500, 1500, 1700, -1, 1750, 1750};
	public static final int[] SKIN = {0, 1000, 3000, -1, 3500, 4500, -1};
	public static final int[] BEARD = {500, 750, -1, 1250, 1500, 1750, 1750, -1, 1500, 1750, 1750, 2000, -1};
	/**
	 * Indexed by clothing type, from 0 shirt to 5 beard.
	 */
	public static final int[][] CLOTHES = {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD};
	
	
	/**
	 * Eighteen food amounts between 50 and 70 with no -1. No grouping array or Level row refers to
	 * them.
	 */
	public static final int[] FOOD = {60, 70, 60, 50, 50, 70, 60, 60, 60, 65, 60, 55, 60, 60, 65, 50, 65, 60};

	// aquarium
	public static int[] FISH = {350, 400, 500, 750, 1250, 500, 2000, 2500, 3500};
	/**
	 * Aquarium rows contain no -1. Left, right and sand start at 0, while fish starts at 350.
	 */
	public static int[] AQ_LEFT = {0, 400, 750, 500, 750, 1000, 1250, 1500, 1500, 1500};
	public static int[] AQ_RIGHT = {0, 400, 500, 1000, 750, 2000, 2000, 2500, 3000, 3250, 3250, 3250};
	public static int[] AQ_SAND = {0, 300, 500, 700, 1200};

	/**
	 * Same slot order as Level.AQUARIUM: 0 left, 1 right, 2 sand, 3 fish.
	 */
	public static int[][] AQUARIUM = {AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH};

	/**
	 * Grows by 2000 per index; for example, index 3 holds 3 * 2000 = 6000.
	 */
	public static int[] OUTDOOR_THEME = {0, 2000, 4000, 6000, 8000};

	//room shop upgrades
	public static final int[] KITCHEN_FLOOR = {0, 500, -1, 700, 1800, 2400, 2500, 2800};
	/**
	 * All 24 room rows have eight entries, with 0 at index 0 and exactly one -1 at a varying
	 * position, for example KITCHEN_FLOOR[2] and KITCHEN_FRIDGE[1].
	 */
	public static final int[] KITCHEN_WALL = {0, 600, 1000, -1, 1800, 2200, 2500, 2800};
	public static final int[] KITCHEN_FRIDGE = {0, -1, 900, 1500, 1900, 2300, 2800, 3200};
	public static final int[] KITCHEN_STOVE = {0, 400, 700, 1300, 1600, 2500, -1, 3200};
	public static final int[] KITCHEN_CABINETS = {0, -1, 700, 1300, 1600, 2500, 3000, 3200};
	public static final int[] KITCHEN_FAN = {0, 400, 700, 1300, 1600, -1, 3000, 3200};

	public static final int[] BATHROOM_FLOOR = {0, 700, 900, 1300, -1, 2500, 3000, 3200};
	public static final int[] BATHROOM_WALL = {0, 700, -1, 1300, 1600, 2500, 3000, 3200};
	public static final int[] BATHROOM_SINK = {0, 500, 800, 1100, 1400, 2100, -1, 3000};
	public static final int[] BATHROOM_WINDOW = {0, 500, 800, -1, 1400, 2100, 2800, 3000};
	public static final int[] BATHROOM_TOILET = {0, 600, 800, 1100, 1400, -1, 2800, 3000};
	public static final int[] BATHROOM_WASHER = {0, 500, 800, -1, 1400, 2100, 2800, 3000};

	public static final int[] BEDROOM_WALL = {0, 400, 700, 1300, -1, 2500, 3000, 3200};
	public static final int[] BEDROOM_FLOOR = {0, -1, 700, 1300, 1600, 2500, 3000, 3200};
	public static final int[] BEDROOM_LEFT = {0, 300, 500, 1100, 1400, 2100, 2800, -1};
	public static final int[] BEDROOM_RIGHT = {0, 300, 500, 1100, 1400, 2100, -1, 3000};
	public static final int[] BEDROOM_LAMP = {0, -1, 500, 1100, 1400, 2100, 2800, 3000};
	public static final int[] BEDROOM_SHEETS = {0, 400, 600, -1, 1400, 2100, 2800, 3000};

	public static final int[] GYM_WALL = {0, -1, 700, 1300, 1600, 2500, 3000, 3200};
	public static final int[] GYM_FLOOR = {0, 600, 850, 1300, 1600, 2500, -1, 3200};
	public static final int[] GYM_BALL = {0, 700, -1, 1100, 1400, 2100, 2800, 3000};
	public static final int[] GYM_MIRROR = {0, 500, 700, -1, 1400, 2100, 2800, 3000};
	public static final int[] GYM_WALL_BARS = {0, 500, 700, 1100, 1400, -1, 2800, 3000};
	public static final int[] GYM_TREADMILL = {0, 500, -1, 1100, 1400, 2100, 2800, 3000};

	/**
	 * Slot 0 is wall and slot 1 is floor, even though floor is declared first above.
	 */
	public static final int[][] KITCHEN = {KITCHEN_WALL, KITCHEN_FLOOR, KITCHEN_FRIDGE, KITCHEN_STOVE, KITCHEN_CABINETS, KITCHEN_FAN};
	/**
	 * Slot 4 is washer and slot 5 is toilet.
	 */
	public static final int[][] BATHROOM = {BATHROOM_WALL, BATHROOM_FLOOR, BATHROOM_SINK, BATHROOM_WINDOW, BATHROOM_WASHER, BATHROOM_TOILET};
	public static final int[][] BEDROOM = {BEDROOM_WALL, BEDROOM_FLOOR, BEDROOM_LEFT, BEDROOM_RIGHT, BEDROOM_SHEETS, BEDROOM_LAMP};
	public static final int[][] GYM = {GYM_WALL, GYM_FLOOR, GYM_BALL, GYM_MIRROR, GYM_WALL_BARS, GYM_TREADMILL};
	/**
	 * Indexed [room][slot][item]. For example, MAIN_ROOM[1][4][3] resolves to BATHROOM_WASHER[3],
	 * which is -1, while Level.MAIN_ROOM[1][4][3] is 4.
	 */
	public static final int[][][] MAIN_ROOM = {KITCHEN, BATHROOM, BEDROOM, GYM};
}
