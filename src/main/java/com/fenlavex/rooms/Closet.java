/*
 * Shows one clothing type at a time and lets the player step through its items. Each item is tried
 * on the shared pet through wear, and a choice is committed only by equip, which copies item into
 * origItem. buy checks the level first, then the video-only price of -1, then the coins, and
 * unlocks through Storage. update splits a tap by screen region (close, arrows, purchase button,
 * colour strip, type tabs), and draw lays out the same regions. select must run first, from load,
 * because it fills item, price and level.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

/**
 * Dresses the pet; the menu opens it as an app. Browsing shows the item on the pet, and restore()
 * puts back what it wore (orig) unless the item was equipped. Types are shirt, hat, glasses,
 * pupils, skin, beard, as in Helper.
 */
public class Closet extends AppHandler {
	/**
	 * Tab labels: the index is the type, and a tab sits at x / 80.
	 */
	static final String[] TYPES = {"shirt", "hat", "glasses", "pupils", "skin", "beard"};
	/**
	 * Swatches along the bottom strip. Six of them, 80 px each, fill the 480 px width; a tap picks
	 * one by x / 80.
	 */
	static final Color[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.SKY, Color.PURPLE};
	/**
	 * type is the current tab, item is the one on show, and origItem is what the pet wore before
	 * browsing or what was last equipped.
	 */
	int type, item, origItem, price, level;
	boolean visible, origVisible, unlocked, lowLevel, scaleTweenActive;
	Helper helper;
	Storage storage;
	Tweenable lockTween = new Tweenable(), coinTween = new Tweenable();
	Rectangle purchaseBounds = new Rectangle(133, 84, 214, 53);
	Circle leftArrow = new Circle(55, 110, 40), rightArrow = new Circle(425, 110, 40), close = new Circle(440, 240, 34);

	public Closet(Game game) {
		super(game);
		helper = new Helper(game);
		storage = new Storage(game, "closet");
	}

	@Override
	public void load() {
		g.app = this;
		select(0);
	}

	@Override
	public void leave() {
		restore();
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void dispose() {
	}

	void select(int type) {
		this.type = type;
		// Browsing starts from the item the helper reports for this type.
		item = origItem = helper.getMoyItemIndex(type);
		visible = origVisible = helper.isItemEquipped(type, item);
		updateItem();
	}

	void updateItem() {
		price = Prices.CLOTHES[type][item];
		level = Level.CLOTHES[type][item];
		// A price of 0 is free, so it counts as owned without a Storage entry.
		unlocked = price == 0 || storage.isUnlocked(type, item);
		lowLevel = g.stats.level < level;
		// Showing an item clears its closet breadcrumb (room 22).
		g.removeBreadcrumb(22, type, item);
	}

	boolean equipped() {
		// True only when the shown item is the committed one and it is worn; a browsed item never
		// counts.
		return item == origItem && origVisible;
	}

	/**
	 * Writes straight into the pet's fields for the current type. Pupils (3) and skin (4) have no
	 * visibility flag, so visible is ignored for them.
	 */
	void wear(int item, boolean visible) {
		Pet p = g.pet;
		if (type == 0) {
			p.shirt = item;
			p.shirtVisible = visible;
		} else if (type == 1) {
			p.hat = item;
			p.hatVisible = visible;
		} else if (type == 2) {
			p.glasses = item;
			p.glassesVisible = visible;
		} else if (type == 3)
			p.pupils = item;
		else if (type == 4)
			p.skin = item;
		else {
			p.beard = item;
			p.beardVisible = visible;
		}
	}

	void restore() {
		wear(origItem, origVisible);
	}

	@Override
	public void update(float delta) {
		// The coins window gives the main room its input back when it closes
		Gdx.input.setInputProcessor(null);
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		if (!m.justTouched)
			return;
		float x = g.x, y = g.y;
		int[] colored = helper.getColoredItemsArray(type);
		if (close.contains(x, y)) {
			g.playSound(a.menuButtonS);
			leave();
		} else if (leftArrow.contains(x, y) || rightArrow.contains(x, y)) {
			g.playSound(a.menuButton1S);
			int n = Prices.CLOTHES[type].length;
			// Wraps both ways, because n is added before the modulo. With n 5, the left arrow on
			// item 0 gives (0 - 1 + 5) % 5 = 4.
			item = (item + (rightArrow.contains(x, y) ? 1 : -1) + n) % n;
			visible = true;
			wear(item, true);
			updateItem();
		} else if (purchaseBounds.contains(x, y)) {
			// Pupils and skin are always worn, the others come off when tapped again
			if (equipped() && type != 3 && type != 4) {
				origVisible = visible = false;
				wear(item, false);
			} else if (unlocked || buy())
				equip();
		} else if (y < 60 && equipped() && colored != null && Tools.arrayContainsValue(colored, item)) {
			// The swatch comes from x: x 250 gives 250 / 80 = 3, which is GREEN. A copy of the
			// constant is passed on.
			int c = (int) (x / 80);
			helper.setItemColor(type, new Color(COLORS[c]));
		} else if (y > 160 && y < 200) {
			g.playSound(a.menuButton1S);
			restore();
			select((int) (x / 80));
		}
	}

	/**
	 * The level comes first, then the video item, then the coins; a refusal pulses what is missing.
	 */
	boolean buy() {
		if (lowLevel)
			pulse(lockTween);
		else if (price == -1)
			g.showRewarded(1);
		else if (g.coins < price) {
			pulse(coinTween);
			// Not enough coins: the coin purchase window opens as well as the pulse.
			g.openIAP(false);
		} else {
			g.coins -= price;
			g.playSound(a.purchaseS);
			storage.unlock(type, item);
			return true;
		}
		return false;
	}

	void equip() {
		origItem = item;
		origVisible = visible = true;
		wear(item, true);
		unlocked = true;
	}

	void pulse(Tweenable t) {
		// Only one pulse runs at a time. The tween goes to 1 and back twice (one play plus three
		// yoyo repeats) and ends at 0, then the callback clears the flag.
		if (scaleTweenActive)
			return;
		scaleTweenActive = true;
		Tween.to(t, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				scaleTweenActive = false;
			}
		}).start(m.tweenManager);
	}

	@Override
	public void draw() {
		// A vertical offset added to every drawn y. The hit areas in update assume it stays 0.
		float o = 0;
		// Sets a portrait 480 x 800 view for the layout below.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		m.drawOverlay(Color.NAVY, 1);
		g.pet.draw(240, 300, g.delta);
		g.drawCoins(0, 120);
		m.drawTexture(a.button_exitR, close.x, close.y + o);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.18f);
		for (int i = 0; i < 6; i++) {
			b.setColor(i == type ? Color.ORANGE : Color.GRAY);
			b.draw(a.whiteR, i * 80 + 2, 160 + o, 76, 40);
			b.setColor(Color.WHITE);
			a.font.draw(b, TYPES[i], i * 80, 188 + o, 80, Align.center, false);
			if (g.menu.hasBreadcrumb(22, i))
				m.drawTexture(a.breadcrumbR, i * 80 + 72, 196 + o);
		}
		int[] colored = helper.getColoredItemsArray(type);
		// The same test update uses before it accepts a swatch tap, so the swatches show exactly
		// when they can be tapped.
		if (equipped() && colored != null && Tools.arrayContainsValue(colored, item))
			for (int i = 0; i < COLORS.length; i++) {
				b.setColor(COLORS[i]);
				b.draw(a.whiteR, i * 80 + 10, 15 + o, 60, 40);
				b.setColor(Color.WHITE);
			}
		// The centre of the purchase button: 84 + 53 / 2 = 110.5.
		float y = purchaseBounds.y + purchaseBounds.height / 2 + o;
		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + o);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + o);
		// An owned item shows only the equipped or unequipped button. This path ends the batch
		// itself and skips the price, coin and lock.
		if (unlocked) {
			m.drawTexture(equipped() ? a.shopEquippedR : a.shopUnequippedR, 240, y);
			b.end();
			return;
		}
		m.drawTexture(a.shopPurchaseBkR, 240, y);
		a.font.getData().setScale(0.35f);
		a.font.draw(b, price == -1 ? "video" : Integer.toString(price), 140, y + 12, 200, Align.center, false);
		if (price != -1)
			m.drawTexture(a.shopCoinR, 320, y, coinTween.getValue() * 0.3f + 1, coinTween.getValue() * 10);
		if (lowLevel) {
			m.drawTexture(a.shopLockR, 170, y + 50, lockTween.getValue() * 0.3f + 1, lockTween.getValue() * -28);
			a.font.getData().setScale(0.3f);
			a.font.draw(b, "level " + level, 190, y + 60, 120, Align.center, false);
		}
		b.end();
	}

	/**
	 * The pet saves what it wears, so a preview is put back first.
	 */
	public void onPause() {
		if (g.app == this)
			restore();
	}

	public void onResume() {
		// Puts the preview back on the pet after onPause took it off.
		if (g.app == this)
			wear(item, visible);
	}

	public void onCompletedVideoAd() {
		// Only a video-priced item on show in the open closet is granted.
		if (g.app == this && price == -1) {
			storage.unlock(type, item);
			equip();
		}
	}

	public void saveData() {
		storage.save();
	}
}
