/*
 * Turns touches into player movement messages and chat-menu actions for the outdoor room, and owns
 * four on-screen Buttons. There are two input processors: a raw adapter and a gesture detector.
 * The adapter tracks which finger holds each of four movement circles and messages Outdoor on
 * every press, release or slide between circles. The gesture detector scrolls, flings and taps
 * through the chat message strip and its category tabs. setActive installs one of them as the sole
 * libGDX input processor, and update must run each frame, since it stores the pointer position the
 * chat handlers read and applies fling momentum.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;

public class Input extends BaseClass {

    /**
     * Pointer id of the finger holding each circle, or -1 for none as set by resetPointers and on
     * release; touchUp and touchDragged match later events against these ids.
     */
    int leftPointer, rightPointer, upPointer, downPointer;

    Rectangle playerBounds;
    /**
     * Positions are set at the end of the constructor: left (55,50), right (205,50), up (740,50),
     * down (590,50), radius 70 each, so neighbours 150 apart never overlap.
     */
    Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), downCirc = new Circle();

    /**
     * Tabs sit at x 20, 140, 260, 380 and 500, each 106 wide and spanning y 100 to 150, just above
     * the y < 100 band that chatAreaActive accepts.
     */
    Rectangle[] chatCategoryBounds = new Rectangle[5];
    /**
     * Horizontal scroll offset of the message strip, kept between 0 and minus the overflow by
     * updateSwipe; flingVel is added to it each frame while large enough.
     */
    float menuPos;
    float flingVel;

    InputAdapter movementHandler;
    GestureDetector chatHandler;
    Outdoor o;

    Array<Button> buttons = new Array<Button>();

    static final int MOVEMENT = 0, CHAT = 1;

    Input(final Game game, final Outdoor o) {
        super(game);
        this.o = o;
        playerBounds = o.bounds;

        movementHandler = new InputAdapter() {

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Screen coordinates to the 800x480 virtual resolution
                float x = screenX * 800 / Gdx.graphics.getWidth();
                // Example on a 1600x960 screen: screenX 400 gives x 200, and screenY 240 gives y
                // (960-240)*480/960 = 360, flipped so 0 is the bottom.
                float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();

                // Circles are tested independently, so a finger registers on each one it covers;
                // up and down send only while on a ladder, yet their pointer is recorded either
                // way.
                if (leftCirc.contains(x, y)) {
                    leftPointer = pointer;
                    o.sendUnreliable(10, o.playerIndex);
                }

                if (rightCirc.contains(x, y)) {
                    rightPointer = pointer;
                    o.sendUnreliable(11, o.playerIndex);
                }

                if (upCirc.contains(x, y)) {
                    upPointer = pointer;
                    if (o.onLadder) o.sendUnreliable(31, o.playerIndex);
                }

                if (downCirc.contains(x, y)) {
                    downPointer = pointer;
                    if (o.onLadder) o.sendUnreliable(32, o.playerIndex);
                }

                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {

                // Each horizontal release sends 12, and each vertical one 34, with the current
                // integer position; a finger that matched no circle changes nothing.
                if (leftPointer == pointer) {
                    leftPointer = -1;
                    o.sendUnreliable(12, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                }

                if (rightPointer == pointer){
                    rightPointer = -1;
                    o.sendUnreliable(12, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                }

                if (upPointer == pointer) {
                    upPointer = -1;
                    if (o.onLadder) o.sendUnreliable(34, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                }

                if (downPointer == pointer) {
                    downPointer = -1;
                    if (o.onLadder) o.sendUnreliable(34, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                }

                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                float x = screenX * 800 / Gdx.graphics.getWidth();
                float y = (Gdx.graphics.getHeight() - screenY) * 480 / Gdx.graphics.getHeight();

                // Sliding a finger from one horizontal circle into the other reassigns it and
                // sends a stop followed by the new press, so direction changes without lifting;
                // the else keeps the left check from seeing the pointer just moved into
                // leftPointer.
                if (pointer == rightPointer) {
                    if (leftCirc.contains(x, y)) {
                        leftPointer = pointer;
                        rightPointer = -1;

                        o.sendUnreliable(12, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                        o.sendUnreliable(10, o.playerIndex);
                    }
                }
                else if (pointer == leftPointer) {
                    if (rightCirc.contains(x, y)) {
                        rightPointer = pointer;
                        leftPointer = -1;

                        o.sendUnreliable(12, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
                        o.sendUnreliable(11, o.playerIndex);
                    }
                }

                // Same swap for the vertical pair, but messages go out only while on a ladder; the
                // pointer ids change regardless.
                if (pointer == upPointer) {
                    if (downCirc.contains(x, y)) {
                        downPointer = pointer;
                        upPointer = -1;
                        if (o.onLadder) o.sendUnreliable(34, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);

                        if (o.onLadder) o.sendUnreliable(32, o.playerIndex);
                    }
                }
                else if (pointer == downPointer) {
                    if (upCirc.contains(x, y)) {
                        upPointer = pointer;
                        downPointer = -1;
                        if (o.onLadder) o.sendUnreliable(34, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);

                        if (o.onLadder) o.sendUnreliable(31, o.playerIndex);
                    }
                }

                return true;
            }
        };

        // These handlers read Input.this.x and y, the virtual coordinates last passed to update,
        // rather than the gesture's own arguments, and each returns false.
        chatHandler = new GestureDetector(new GestureDetector.GestureAdapter() {

            @Override
            public boolean tap(float x, float y, int count, int button) {
                if (chatAreaActive()) {
                    // Each message cell is 100 wide and the strip is shifted by menuPos: x 250
                    // with menuPos -300 gives floor(550/100) = 5, then clamped to the category's
                    // last message.
                    int index = MathUtils.floor((Input.this.x - menuPos) / 100);
                    index = MathUtils.clamp(index, 0, o.chatR[o.chatCategory].length-1);
                    o.displayChatMessage(index);
                }

                // Tabs lie at y 100 and above while the strip needs y below 100, so one tap cannot
                // hit both.
                for (int i = 0; i < chatCategoryBounds.length; i++) {
                    if (chatCategoryBounds[i].contains(Input.this.x, Input.this.y)) {
                        setChatCategory(i);
                    }
                }

                return false;
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                if (chatAreaActive()) {
                    menuPos += deltaX / Tools.Sx;
                }
                return false;
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                if (chatAreaActive()) {
                    // Turns fling speed into a per-frame step: velocityX 700 with Tools.Sx 1 gives
                    // 20, which updateSwipe then decays.
                    flingVel = velocityX / 35 / Tools.Sx;
                }
                return false;
            }

            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                // Touching the strip stops a running fling so the list holds under the finger.
                if (chatAreaActive())
                    flingVel = 0;
                return false;
            }

        });

        //Movement buttons
        leftCirc.set(55, 50, 70);
        rightCirc.set(leftCirc.x + 150, 50, 70);
        upCirc.set(740, 50, 70);
        downCirc.set(upCirc.x - 150, 50, 70);

        for (int i = 0; i < chatCategoryBounds.length; i++) {
            chatCategoryBounds[i] = new Rectangle(20 + i * 120, 100, 106, 50);
        }

        for (int i = 0; i < 4; i++) buttons.add(new Button(game, o, this, i));

    }

    public void update(float x, float y, float delta) {
        // Stored in the inherited fields that chatAreaActive and the tap handler read.
        this.x = x; this.y = y;
        this.delta = delta;

        updateSwipe();

        for (Button button : buttons) {
            button.update(delta);
        }

    }

    void draw() {
        for (Button button : buttons) {
            button.draw();
        }
    }

    void resetPointers() {
        leftPointer = -1;
        rightPointer = -1;
        upPointer = -1;
        downPointer = -1;
    }

    protected void setChatCategory(int category) {
        // Clamps to a valid category and scrolls back to the start, since the old offset may
        // exceed the new list's length.
        o.chatCategory = MathUtils.clamp(category, 0, o.chatCatR.length-1);
        menuPos = 0;
        flingVel = 0;
    }

    boolean chatAreaActive() {
        // 145 is the value Shop's setUIVisible tweens the chat panel to, so the strip ignores
        // touches while the panel is sliding.
        return y < 100 && o.chatTween.getValue() == 145;
    }

    void updateSwipe() {
        // Momentum moves the strip only above 3.5 units per frame and shrinks 7% per call, not
        // scaled by delta; a fling of 20 drops below 3.5 after about 24 calls.
        if (flingVel > 3.5f || flingVel < -3.5f) {
            menuPos += flingVel;
        }

        flingVel *= 0.93f;
        // Hitting either end kills the fling. The far limit allows scrolling past 8 visible cells:
        // 12 messages give -400, and 8 or fewer pin the strip at 0.
        if (menuPos > 0) {
            menuPos = 0;
            flingVel = 0;
        } else if (menuPos < -(Math.max(o.chatR[o.chatCategory].length, 8) - 8) * 100) {
            menuPos = -(Math.max(o.chatR[o.chatCategory].length, 8) - 8) * 100;
            flingVel = 0;
        }
    }

    public void setActive(int handler) {
        System.out.println("Changing input handler");
        // Replaces the global input processor, so only one handler receives events at a time;
        // other values leave it unchanged.
        switch (handler) {
            case MOVEMENT:
                Gdx.input.setInputProcessor(movementHandler);
                break;
            case CHAT:
                Gdx.input.setInputProcessor(chatHandler);
                break;
            default: break;
        }
    }

    public void onPressedButton(int index) {
        // Forwards to every button whose index matches; the constructor creates four, passing 0 to
        // 3.
        for (Button button : buttons) {
            if (button.index == index) {
                button.onPressedButton();
            }
        }
    }
}
