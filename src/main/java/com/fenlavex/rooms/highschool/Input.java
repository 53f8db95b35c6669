/*
 * Turns touches on the left, right and up circles into movement in Highschool. touchDown converts
 * screen pixels to 800x480 hud space and records which pointer holds left or right, and touchUp
 * clears that pointer and sends STOP with the player's position. Highschool.update reads
 * leftPointer and rightPointer every frame to set the walk direction. The four Buttons are updated
 * and drawn with it.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.multiplayer.HighschoolEncoding;

/**
 * The movement buttons: left and right walk while held, up jumps. While dancing no processor is set
 * and DanceMachine reads the same circles as its arrows.
 */
public class Input extends BaseClass {
	/**
	 * -1 means not held. The fields start at 0, which is a real pointer id, so resetPointers must
	 * run before use.
	 */
	int leftPointer, rightPointer;
	Circle leftCirc = new Circle(55, 50, 70), rightCirc = new Circle(205, 50, 70), downCirc = new Circle(590, 50, 70),
			upCirc = new Circle(740, 50, 70);
	Array<Button> buttons = new Array<Button>();
	InputAdapter movementHandler;

	Input(Game game, final Highschool h) {
		super(game);
		movementHandler = new InputAdapter() {
			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				// For example, on a 1600x960 screen a touch at (200, 900) maps to (100, 30), which
				// is inside leftCirc.
				float x = screenX * 800f / Gdx.graphics.getWidth();
				float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
				if (leftCirc.contains(x, y)) {
					leftPointer = pointer;
					h.sendUnreliable(HighschoolEncoding.LEFT, h.playerIndex);
				}
				if (rightCirc.contains(x, y)) {
					rightPointer = pointer;
					h.sendUnreliable(HighschoolEncoding.RIGHT, h.playerIndex);
				}
				// A jump is allowed only from the floor.
				if (upCirc.contains(x, y) && h.bounds.y <= Highschool.GROUND) {
					onPressedButton(Button.UP);
					h.jump();
				}
				return true;
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer, int button) {
				if (leftPointer == pointer || rightPointer == pointer)
					h.sendUnreliable(HighschoolEncoding.STOP, h.playerIndex, (int) h.bounds.x, (int) h.bounds.y);
				if (leftPointer == pointer)
					leftPointer = -1;
				if (rightPointer == pointer)
					rightPointer = -1;
				return true;
			}
		};
		for (int i = 0; i < 4; i++)
			buttons.add(new Button(game, h, this, i));
	}

	void update(float delta) {
		for (Button button : buttons)
			button.update(delta);
	}

	void draw() {
		for (Button button : buttons)
			button.draw();
	}

	void resetPointers() {
		leftPointer = rightPointer = -1;
	}

	/**
	 * 0 sets the movement buttons as the input processor.
	 */
	void setActive(int handler) {
		// Any other value leaves the processor as it is.
		if (handler == 0)
			Gdx.input.setInputProcessor(movementHandler);
	}

	void onPressedButton(int index) {
		buttons.get(index).onPressedButton();
	}
}
