/*
 * Drives one on-screen movement button, picked by index from the four Input circles and textures.
 * Its alpha eases toward a target: pressing lifts the target to 0.8, it then falls back to 0.4 at
 * rest, and update sets it to 0 when the move isn't possible. draw shifts the button by the
 * outdoor move tween.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass {
	final static int LEFT = 0, RIGHT = 1, DOWN = 2, UP = 3;
	Vector2 pos = new Vector2();
	TextureRegion texture;
	Outdoor outdoor;
	int index;
	float alpha, tarAlpha;
	boolean active, increment;
	
	public Button(Game game, Outdoor outdoor, Input input, int index) {
		super(game);
		this.outdoor = outdoor;
		this.index = index;
		Circle[] buttons = {input.leftCirc, input.rightCirc, input.downCirc, input.upCirc};
		pos.set(buttons[this.index].x, buttons[this.index].y);
		texture = (new TextureRegion[]{a.moveLeftR, a.moveRightR, a.moveDownR, a.moveUpR})[this.index];
	}
	
	public void update(float delta) {
		this.delta = delta;
		updateAlpha();
		// Once a press has reached 0.8, increment is clear, so the target drops back to 0.4. The
		// hiding rules below override this.
		if(!increment) tarAlpha = .4f;
		// hide buttons for moves that are not possible right now
		if(index == DOWN && (!outdoor.onLadder || outdoor.bounds.y <= 545 - 375)) tarAlpha = 0f;
		if(outdoor.onTeeter && (index == LEFT || index == RIGHT)) tarAlpha = 0f;
		// Up hides at the top of a ladder.
		if(index == UP && outdoor.onLadder && outdoor.bounds.y >= Outdoor.LADDER_TOP) tarAlpha = 0f;
	}
	
	private void updateAlpha() {
		if(alpha <= tarAlpha) {
			// Alpha moves 2 per second, so going from 0.4 to 0.8 takes 0.2 s.
			alpha += delta * 2;
			if(alpha >= tarAlpha) {
				alpha = tarAlpha;
				increment = false;
			}
		} else if(alpha > tarAlpha) {
			alpha -= delta * 2;
			if(alpha <= tarAlpha) alpha = tarAlpha;
		}
	}
	
	void draw() {
		// Buttons follow the tween value, offset by 145.
		float offsetY = outdoor.moveTween.getValue() - 145;
		b.setColor(1,1,1, alpha);
		m.drawTexture(texture, pos.x, pos.y + offsetY);
		b.setColor(Color.WHITE);
	}
	
	public void onPressedButton() {
		tarAlpha = .8f;
		increment = true;
	}
	
}
