/*
 * Draws one of four arrow buttons at its input circle and fades its alpha toward a target each
 * frame. update picks the target from the room's state, unless a press has raised it:
 * onPressedButton sets a higher target and increment, which holds until alpha reaches it.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

/**On-screen arrow button whose alpha reacts to presses**/
public class Button extends BaseClass {
	Highschool h;
	int index;
	TextureRegion texture;
	static final int LEFT = 0;
	static final int RIGHT = 1;
	static final int DOWN = 2;
	static final int UP = 3;
	float alpha, tarAlpha;
	boolean increment;//if the alpha is currently incremented due to button press
	Vector2 pos = new Vector2();
	public Button(Game g, Highschool h, Input input, int index) {
		super(g);
		this.h = h;
		this.index = index;
		
		// index picks both the circle and the texture in left, right, down, up order, matching the
		// constants above.
		Circle[] circ = {input.leftCirc, input.rightCirc, input.downCirc, input.upCirc};
		pos.set(circ[index].x, circ[index].y);
		texture = (new TextureRegion[] {a.moveLeftR, a.moveRightR, a.moveDownR, a.moveUpR}[index]);
	}
	public void update(float delta) {
		this.delta = delta;
		
		updateAlpha();

		// While increment is set, the press target is kept and the state-based target waits.
		if(!increment) {
			if(h.dancing) {
				tarAlpha = 0.7f;
			} else if(h.cannonFlying || h.inCannon || h.cupcakes.active) {
				tarAlpha = 0;
			} else tarAlpha = 0.4f;
		}
		
		// This runs after the press check, so the down arrow stays hidden outside dancing even
		// when pressed.
		if(index == DOWN && !h.dancing) tarAlpha = 0;
	}
	private void updateAlpha() {
		if(alpha <= tarAlpha) {
			// Alpha moves 2 units per second, so 0 to 0.4 takes 0.2 s; increment clears only when
			// the rise completes.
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
		float moveY = h.moveTween.getValue() - 145;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(texture, pos.x, pos.y + moveY);
		b.setColor(Color.WHITE);
	}
	/**Called when the button is pressed**/
	public void onPressedButton() {
		tarAlpha = h.dancing ? 1f : 0.8f;
		increment = true;
	}
}
