/*
 * update drives the kitchen each frame. fridgeT slides the food panel in or out over a quarter
 * second. A touch on the fully open panel buys a food, and with the panel fully shut a bought food
 * can be dragged. Dropped inside the mouth bounds for the pet's current stage, the food starts the
 * eat animation and hunger rises. Dropped anywhere else, it returns to its spot. Only the waiting
 * food's index is saved, not its drag position or a meal in progress.
 */
package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Prices;

/**
 * Room 0 (hunger). Tapping the fridge opens a list of foods; a bought food waits on the floor until
 * it is dragged to the pet's mouth, and eating it raises hunger over the eat animation.
 */
public class Kitchen extends BaseClass {
	/**
	 * One meal adds FOOD_VALUE spread over EAT_TIME: 0.2 hunger over 1 second.
	 */
	static final float FOOD_X = 360, FOOD_Y = 215, FOOD_VALUE = 0.2f, EAT_TIME = 1;
	Rectangle fridgeBounds = new Rectangle(10, 195, 140, 280), panel = new Rectangle(40, 290, 400, 330);
	boolean fridgeOpen, dragging;
	// The food waiting to be eaten, -1 for none
	int food = -1;
	float fridgeT, foodX = FOOD_X, foodY = FOOD_Y, eatT;

	public Kitchen(Game game) {
		super(game);
	}

	public void loadData() {
		food = prefs.getInteger(MainRoom.savePrep + "food", -1);
	}

	public void saveData() {
		prefs.putInteger(MainRoom.savePrep + "food", food);
	}

	public void update(float delta) {
		// A rate of 4 gives 0.25 seconds each way. Buying runs only fully open and dragging only
		// fully closed, so one touch never does both.
		fridgeT = MathUtils.clamp(fridgeT + (fridgeOpen ? delta : -delta) * 4, 0, 1);
		// Only a fresh touch buys, so holding a finger down does not buy again every frame.
		if (fridgeT == 1 && m.justTouched)
			pickFood();
		else if (fridgeT == 0 && food >= 0)
			dragFood();
		if (eatT > 0) {
			// The step is clamped to the time left, so a meal adds exactly FOOD_VALUE. With eatT
			// 0.01 and delta 0.016, d is 0.01 and 0.002 hunger is added.
			float d = Math.min(delta, eatT);
			eatT -= d;
			g.stats.modifyStat(Stats.HUNGER, FOOD_VALUE * d / EAT_TIME);
		}
	}

	void pickFood() {
		// A touch outside the panel closes it without buying.
		if (!panel.contains(m.x, m.y)) {
			fridgeOpen = false;
			return;
		}
		// Each food's hit box is 60 wide and 80 high, around its centre.
		for (int i = 0; i < Prices.FOOD.length; i++)
			if (Math.abs(m.x - foodPosX(i)) < 30 && Math.abs(m.y - foodPosY(i)) < 40) {
				// Too few coins opens the coin shop, and the fridge stays open.
				if (g.coins < Prices.FOOD[i]) {
					g.openIAP(false);
					return;
				}
				g.coins -= Prices.FOOD[i];
				g.playSound(a.purchaseS);
				food = i;
				fixFoodOrigin();
				fridgeOpen = false;
				return;
			}
	}

	void dragFood() {
		// The food can be grabbed only by a touch that starts within 40 of its centre on both
		// axes.
		if (m.justTouched && Math.abs(m.x - foodX) < 40 && Math.abs(m.y - foodY) < 40)
			dragging = true;
		if (!dragging)
			return;
		if (m.isTouched) {
			foodX = m.x;
			foodY = m.y;
			g.pet.lookAt(foodX, foodY);
		} else if (Helper.MOUTH_BOUNDS[g.pet.stage].contains(foodX, foodY)) {
			// On release inside the mouth bounds the food is used up. food = -1 lets the fridge
			// open again.
			dragging = false;
			food = -1;
			eatT = EAT_TIME;
			g.pet.setAnimation("eat", false);
		} else
			fixFoodOrigin();
	}

	float foodPosX(int i) {
		// Six foods per row, 60 apart from x 90. Rows are 105 apart going down from y 560. Food 7
		// sits at x 150, y 455.
		return 90 + i % 6 * 60;
	}

	float foodPosY(int i) {
		return 560 - i / 6 * 105;
	}

	public void tap() {
		x = m.x;
		y = m.y;
		// Only one food at a time: the fridge does not open while a bought one waits.
		if (!fridgeOpen && food < 0 && !g.mainRoom.changingRoom && fridgeBounds.contains(x, y)) {
			fridgeOpen = true;
			g.playSound(a.swoshS);
		}
	}

	public void draw(float offset, TextureRegion[] r) {
		b.draw(r[MainRoom.FLOOR], offset, 0);
		b.draw(r[MainRoom.WALL], offset, a.h(r[MainRoom.FLOOR]));
		m.drawTexture(r[MainRoom.CABINETS], 240 + offset, 560);
		m.drawTexture(r[MainRoom.FAN], 240 + offset, 765);
		m.drawTexture(r[MainRoom.FRIDGE], 80 + offset, 335);
		m.drawTexture(r[MainRoom.STOVE], 400 + offset, 265);
	}

	public void drawInFront(float offset) {
		if (food >= 0)
			m.drawTexture(a.foodR[food], foodX + offset, foodY);
	}

	public boolean fridgeActive() {
		return fridgeT > 0;
	}

	/**
	 * The foods and their prices over the whole screen.
	 */
	public void drawFridge() {
		if (fridgeT == 0)
			return;
		m.drawOverlay(Color.BLACK, 0.6f * fridgeT);
		// The panel and the overlay fade in with fridgeT.
		b.setColor(0.85f, 0.95f, 1, fridgeT);
		b.draw(a.whiteR, panel.x, panel.y, panel.width, panel.height);
		b.setColor(Color.WHITE);
		a.font.getData().setScale(0.25f);
		a.font.setColor(Color.BLACK);
		for (int i = 0; i < Prices.FOOD.length; i++) {
			m.drawTexture(a.foodR[i], foodPosX(i), foodPosY(i), fridgeT, 0);
			a.font.draw(b, Integer.toString(Prices.FOOD[i]), foodPosX(i) - 50, foodPosY(i) - 32, 100, Align.center, false);
		}
		a.font.setColor(Color.WHITE);
	}

	/**
	 * Puts the food back where it waits to be eaten.
	 */
	public void fixFoodOrigin() {
		dragging = false;
		foodX = FOOD_X;
		foodY = FOOD_Y;
	}
}
