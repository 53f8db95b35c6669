/*
 * Runs an outdoor theme shop in which the arrows preview themes live and the purchase button buys
 * or equips the shown theme. Previewing changes Outdoor's theme and reloads its background and
 * house. The equipped theme is kept in original and put back on close or pause, so browsing
 * without equipping changes nothing. toggle opens and closes the shop, hiding the room's movement
 * or chat panel and disabling normal input in between; update takes touches passed in from
 * outside, and draw slides the panel up from below.
 */
package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

public class Shop extends BaseClass {
    Outdoor o;
    Storage storage;

    /**
     * active flips only when the open or close tween finishes; tweenActive blocks input and
     * further toggles until then.
     */
    boolean active, tweenActive;
    boolean scaleTweenActive;

    int currentCategory, currentItem, price, level;
    boolean unlocked, equipped, lowLevel;

    int original;

    Rectangle purchaseBounds = new Rectangle(293, 24, 214, 53);
    Tweenable tween = new Tweenable();
    Tweenable lockTween = new Tweenable();
    Tweenable coinTween = new Tweenable();

    static float ARROW_GAP = 155;
    /**
     * Arrows sit at x 245 and 555, level with the purchase button's middle at y 50.5.
     */
    Circle leftArrow = new Circle(400 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
    Circle rightArrow = new Circle(400 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);

    boolean chatActive;

    Shop(Game game, Outdoor o) {
        super(game);
        this.o = o;

        storage = new Storage(game, "outdoorShop");
    }

    void save() {
        storage.save();
    }

    void update(boolean justTouched, float x, float y, float delta) {
        this.justTouched = justTouched;
        this.x = x;
        this.y = y;
        this.delta = delta;

        // Arrows are tested first, so where the left arrow's circle reaches into the purchase
        // button (x 293 to 295) the arrow wins.
        if (justTouched) if (active) if (!tweenActive) {
            if (rightArrow.contains(x, y)) {
                g.playSound(a.menuButton1S);
                changeItem(1);
            }
            else if (leftArrow.contains(x, y)) {
                g.playSound(a.menuButton1S);
                changeItem(-1);
            }
            else if (purchaseBounds.contains(x, y)) {
                equipItem();
            }
        }
    }

    void setOriginal() {
        original = o.theme;
    }

    void restoreOriginal() {
        o.theme = original;
        o.loadBackground();
        o.loadHouse();
    }

    void onPause() {
        if (g.app == g.outdoor) if (active) {
            restoreOriginal();
        }
    }

    void equipItem() {
        // A locked item must be bought first; a failed purchase returns without equipping.
        if (!unlocked) if (!unlockedItem())
            return;

        // Making the current theme the original means closing keeps it, and updateCurrentItem then
        // marks it equipped.
        setOriginal();

        updateCurrentItem();
    }

    boolean unlockedItem() {
        // Level is checked before coins, so a player short of both sees only the lock shake; with
        // 500 coins, a price of 300 leaves 200.
        if (lowLevel) scaleReq(lockTween);
        else if (g.coins < price) scaleReq(coinTween);
        else {
            g.coins -= price;
            g.playSound(a.purchaseS);
            storage.unlock(currentCategory, currentItem);
            return true;
        }

        return false;
    }

    void scaleReq(Tweenable t) {
        if (scaleTweenActive) return;
        scaleTweenActive = true;
        // Tweens 0 to 1 in 0.25 s with yoyo repeats; the flag stops overlapping shakes until the
        // callback clears it.
        Tween.to(t, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                scaleTweenActive = false;
            }
        }).start(m.tweenManager);

    }

    void changeItem(int i) {
        o.theme += i;
        // Wraps one step past either end: -1 becomes the last theme and THEMES becomes 0.
        o.theme = getIndex(o.theme, Outdoor.THEMES);

        o.loadBackground();
        o.loadHouse();

        updateCurrentItem();
    }

    void updateCurrentItem() {
        currentItem = o.theme;

        price = Prices.OUTDOOR_THEME[currentItem];
        level = Level.OUTDOOR_THEME[currentItem];

        // Items with price 0 and level 0 count as unlocked without asking storage.
        unlocked = price == 0 && level == 0 ? true : storage.isUnlocked(currentCategory, currentItem);
        equipped = currentItem == original;

        lowLevel = g.stats.level < level;
    }

    void onSetupShop() {
        // Recorded once on opening so closing restores the same panel and input handler.
        chatActive = o.chatOpen();

        setOriginal();
        updateCurrentItem();

        setUIVisible(false);
        setNormalInputActive(false);
    }

    void onCloseShop() {
        restoreOriginal();

        setUIVisible(true);
        setNormalInputActive(true);

    }

    void setNormalInputActive (boolean b) {
        // Null disconnects input, so room controls ignore touches while the shop is open.
        if (b) o.input.setActive(chatActive ? Input.CHAT : Input.MOVEMENT);
        else Gdx.input.setInputProcessor(null);
    }

    private void setUIVisible(boolean b) {
        // Hiding starts at once; showing waits 0.5 s for the shop panel to slide away. 145 is the
        // open value that chatAreaActive tests.
        Tween.to(chatActive ? o.chatTween : o.moveTween, 0, 0.5f).delay(!b ? 0 : 0.5f).
                ease(b ? TweenEquations.easeOutQuint : TweenEquations.easeInQuint).target(b ? 145 : 0).start(m.tweenManager);
    }

    public void toggle() {
        if (tweenActive) return;

        if (!active) onSetupShop();
        else onCloseShop();

        tweenActive = true;
        // Opening waits 0.5 s for the room panel to hide; active still holds the old state here,
        // so a true value means closing and target 0.
        Tween.to(tween, 0, 0.5f).target((active ? 0 : 1)).delay(active ? 0f : 0.5f).
                ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE) {
                    tweenActive = false;
                    active = !active ;
                }
            }
        }).start(m.tweenManager);
    }

    void draw() {
        if (tween.getValue() <= 0) return;

        // Tween value 0 puts the panel at -120, below the screen, and 1 brings it to 0.
        float y = tween.getValue() * 120 - 120;

        m.drawTexture(a.shopPurchaseBkR, 400, y + 50);

        a.font.setColor(Color.WHITE);

        if (unlocked) {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 400, y + 50);
        } else {
            if (lowLevel) {
                m.drawTexture(a.shopLockedR, 400 - 56, y + 45 + 50);
                // At lockTween 1 the lock is 1.3 times larger and turned -28; the coin below grows
                // alike and turns 10.
                m.drawTexture(a.shopLockR, 400 - 93, y + 49 + 50, lockTween.getValue() * 0.3f + 1, lockTween.getValue() * -28);

                a.font.getData().setScale(0.35f);
                a.font.draw(b, Integer.toString(level), 298, y + 105, 100, Align.center, false);
            }

            a.font.getData().setScale(0.5f);
            a.font.draw(b, Integer.toString(price), 300, y + 63, 200, Align.center, false);

            m.drawTexture(a.shopCoinR, 400 - 5 + 100, y + 20 + 50, coinTween.getValue() * 0.3f + 1, coinTween.getValue() * 10);
        }

        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + y);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + y);
    }

    private int getIndex(int index, int length) {
        // Handles only one step out of range, matching changeItem's moves of 1.
        if (index < 0) return length - 1;
        else if (index >= length) return 0;
        return index;
    }
}
