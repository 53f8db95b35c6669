/*
 * The shop panel for the current room. open removes the input processor, picks type 0, toggles the
 * stats and slides the panel in; update then reads touches itself until close. currentIndex is a
 * position in the level-sorted order, which getItemFromOrder turns into an item index. Before
 * browsing, setOriginal records the slot's equipped item. The arrows preview items with
 * setInterior, and a close or a tab switch calls restoreOriginal. Unlocks are kept in Storage
 * under key room * 6 + type.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

/**
 * The furniture shop of the current room; active while its panel is open. Browsing previews the
 * item in the room, which MainRoom puts back unless it was bought and equipped. type follows
 * Prices and Level (wall 0, floor 1), and slot maps it to MainRoom's slots.
 */
public class MainShop extends BaseClass {
	public boolean active;
	public int currentIndex;
	int type, item, price, level;
	boolean unlocked, equipped, lowLevel, tweenActive, scaleTweenActive;
	Storage storage;
	Tweenable tween = new Tweenable(), lockTween = new Tweenable(), coinTween = new Tweenable();
	Rectangle purchaseBounds = new Rectangle(133, 84, 214, 53);
	Circle leftArrow = new Circle(55, 110, 40), rightArrow = new Circle(425, 110, 40), close = new Circle(440, 240, 34);

	public MainShop(Game game) {
		super(game);
		storage = new Storage(game, "mainShop");
	}

	/**
	 * Type 0 maps to MainRoom.WALL and type 1 to MainRoom.FLOOR. Every other type is its own slot
	 * number.
	 */
	static int slot(int type) {
		return type == 0 ? MainRoom.WALL : type == 1 ? MainRoom.FLOOR : type;
	}

	/**
	 * The shop lists a type's items by the level that unlocks them.
	 */
	public int getOrderFromItem(int item) {
		// Ties in level are broken by index, so every item gets its own rank from 0 to n−1.
		// Example: levels {3, 1, 3} rank item 0 as 1, item 1 as 0, and item 2 as 2.
		int[] levels = Level.MAIN_ROOM[g.mainRoom.room][type];
		int order = 0;
		for (int i = 0; i < levels.length; i++)
			if (levels[i] < levels[item] || levels[i] == levels[item] && i < item)
				order++;
		return order;
	}

	int getItemFromOrder(int order) {
		int i = 0;
		// A linear search, each step calling getOrderFromItem once. It ends only if order is below
		// the type's item count.
		while (getOrderFromItem(i) != order)
			i++;
		return i;
	}

	public void open() {
		// Ignored while the panel is still sliding.
		if (tweenActive)
			return;
		active = true;
		// Game's input is removed, so while the shop is open, touches reach only update through
		// m.justTouched.
		Gdx.input.setInputProcessor(null);
		select(0);
		g.stats.toggle();
		slide(1);
	}

	void close() {
		g.mainRoom.restoreOriginal(slot(type));
		g.mainRoom.setInputProcessor();
		g.stats.toggle();
		slide(0);
	}

	void slide(final int target) {
		tweenActive = true;
		Tween.to(tween, 0, 0.5f).target(target).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				tweenActive = false;
				// active turns false only when the closing slide ends. Until then update returns
				// early because tweenActive is set.
				active = target == 1;
			}
		}).start(m.tweenManager);
	}

	void select(int type) {
		this.type = type;
		g.mainRoom.setOriginal(slot(type));
		updateItem();
	}

	void updateItem() {
		int room = g.mainRoom.room;
		item = getItemFromOrder(currentIndex);
		price = Prices.MAIN_ROOM[room][type][item];
		level = Level.MAIN_ROOM[room][type][item];
		// A price of 0 is free without buying. Key room * 6 + type gives each room six type rows:
		// room 2, type 1 is key 13.
		unlocked = price == 0 || storage.isUnlocked(room * 6 + type, item);
		equipped = g.mainRoom.isItemEquipped(item);
		lowLevel = g.stats.level < level;
		g.removeBreadcrumb(room, type, item);
	}

	public void update(float delta) {
		if (!active || tweenActive)
			return;
		// The coins window gives the main room its input back when it closes
		Gdx.input.setInputProcessor(null);
		if (!m.justTouched)
			return;
		float x = g.x, y = g.y;
		if (close.contains(x, y)) {
			g.playSound(a.menuButtonS);
			close();
		} else if (leftArrow.contains(x, y) || rightArrow.contains(x, y)) {
			g.playSound(a.menuButton1S);
			int n = Prices.MAIN_ROOM[g.mainRoom.room][type].length;
			// Adding n keeps a left step from going negative. At index 0 with n = 5, (0 − 1 + 5) %
			// 5 = 4.
			currentIndex = (currentIndex + (rightArrow.contains(x, y) ? 1 : -1) + n) % n;
			updateItem();
			g.mainRoom.setInterior(slot(type), item);
		} else if (purchaseBounds.contains(x, y)) {
			// An owned item is equipped at once. Otherwise equipping waits for buy to succeed.
			if (unlocked || buy())
				equip();
		} else if (y > 160 && y < 200) {
			// Touches in the tab strip (y 160–200) switch type. Tabs are 80 wide, so x / 80 gives
			// tab 0 to 5. The current preview is undone before select records the new slot's
			// original.
			g.playSound(a.menuButton1S);
			g.mainRoom.restoreOriginal(slot(type));
			select((int) (x / 80));
		}
	}

	/**
	 * The level comes first, then the video item, then the coins; a refusal pulses what is missing.
	 */
	boolean buy() {
		// 2 is the reward id passed to showRewarded. The unlock itself happens in
		// onCompletedVideoAd, so buy still returns false here.
		if (lowLevel)
			pulse(lockTween);
		else if (price == -1)
			g.showRewarded(2);
		else if (g.coins < price) {
			pulse(coinTween);
			g.openIAP(false);
		} else {
			g.coins -= price;
			g.playSound(a.purchaseS);
			storage.unlock(g.mainRoom.room * 6 + type, item);
			return true;
		}
		return false;
	}

	void equip() {
		// Records the shown item as the slot's original, so the restoreOriginal at close keeps it.
		g.mainRoom.setOriginal(slot(type));
		updateItem();
	}

	void pulse(Tweenable t) {
		// Lock and coin share one flag, so only one of them pulses at a time.
		if (scaleTweenActive)
			return;
		scaleTweenActive = true;
		// repeatYoyo(3) makes four 0.25 s legs (up, down, up, down), so the value is back at 0
		// after one second.
		Tween.to(t, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				scaleTweenActive = false;
			}
		}).start(m.tweenManager);
	}

	public void draw() {
		if (tween.getValue() <= 0)
			return;
		// o runs from −250 when hidden to 0 when fully shown, moving the whole panel up with the
		// slide.
		float o = tween.getValue() * 250 - 250;
		m.drawTexture(a.button_exitR, close.x, close.y + o);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.18f);
		for (int i = 0; i < 6; i++) {
			b.setColor(i == type ? Color.ORANGE : Color.GRAY);
			b.draw(a.whiteR, i * 80 + 2, 160 + o, 76, 40);
			b.setColor(Color.WHITE);
			String name = g.mainRoom.txtPath[g.mainRoom.room][slot(i)];
			// Shows the part of the slot's texture path after the first '/'. With no '/', indexOf
			// gives −1 and the whole path is shown.
			a.font.draw(b, name.substring(name.indexOf('/') + 1), i * 80, 188 + o, 80, Align.center, false);
			if (g.menu.hasBreadcrumb(g.mainRoom.room, i))
				m.drawTexture(a.breadcrumbR, i * 80 + 72, 196 + o);
		}
		float y = purchaseBounds.y + purchaseBounds.height / 2 + o;
		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + o);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + o);
		if (unlocked) {
			m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240, y);
			return;
		}
		m.drawTexture(a.shopPurchaseBkR, 240, y);
		a.font.getData().setScale(0.35f);
		a.font.draw(b, price == -1 ? "video" : Integer.toString(price), 140, y + 12, 200, Align.center, false);
		// The coin grows up to 1.3 times its size and turns up to 10 while coinTween pulses.
		if (price != -1)
			m.drawTexture(a.shopCoinR, 320, y, coinTween.getValue() * 0.3f + 1, coinTween.getValue() * 10);
		if (lowLevel) {
			m.drawTexture(a.shopLockR, 170, y + 50, lockTween.getValue() * 0.3f + 1, lockTween.getValue() * -28);
			a.font.getData().setScale(0.3f);
			a.font.draw(b, "level " + level, 190, y + 60, 120, Align.center, false);
		}
	}

	/**
	 * Undoes a preview, so the save keeps what is equipped.
	 */
	public void onPause() {
		// Previewed items are undone only while the panel is open. select then records the slot's
		// equipped item as the original again.
		if (active) {
			g.mainRoom.restoreOriginal(slot(type));
			select(type);
		}
	}

	public void onCompletedVideoAd() {
		if (active && price == -1) {
			storage.unlock(g.mainRoom.room * 6 + type, item);
			equip();
		}
	}

	public void saveData() {
		storage.save();
	}
}
