/*
 * Runs a rhythm game on one of several machines placed side by side, each offset by its index.
 * Standing within the machine's width and tapping multiFeatureCirc starts dancing (message 105),
 * and tapping it again stops (message 106). While active, arrow symbols scroll across the
 * machine's screen. Tapping an arrow button while a symbol is in the hit window judges it, and a
 * correct match pays 5 coins and plays a dance animation that is sent as message 107. draw clips
 * the symbols to the screen with a GL scissor rectangle.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;

/**Dance Dance Revolution clone**/
public class DanceMachine extends BaseClass {
	Highschool h;
	static final float WIDTH = 203;
	float posX;
	boolean active;
	float symbolCD, lineLight;
	Array<Symbol> symbols = new Array<Symbol>();
	Circle[] buttonBounds = new Circle[4];//left, right, down, up
	Color lineColor = new Color();
	Vector3 tmp = new Vector3();
	int index;
	public DanceMachine(Game g, Highschool h, int index) {
		super(g);
		
		this.index = index;
		this.h = h;
		// Machines are spaced WIDTH plus an 18-unit gap apart: index 0 sits at 1431 and index 1 at
		// 1652.
		posX = 1431 + (WIDTH + 18) * index;
		
		buttonBounds[0] = h.input.leftCirc;
		buttonBounds[1] = h.input.rightCirc;
		buttonBounds[2] = h.input.downCirc;
		buttonBounds[3] = h.input.upCirc;
	}
	public void update(float x, float y, boolean justTouched, float delta) {
		this.x = x;
		this.y = y;
		this.justTouched = justTouched;
		this.delta = delta;
		
		if(active) updateMachine();
		
		if(h.dancing && active && index == h.danceMachineIndex) {
			if(justTouched && h.multiFeatureCirc.contains(x, y)) {
				//stop dancing
				h.sendReliable(106, h.playerIndex, index);
				stopDancing();
			}
		} else if(!active && !h.cannonFlying && h.bounds.x + h.bounds.width/2 > posX && h.bounds.x + h.bounds.width/2 < posX + WIDTH) {
			h.canDance = true;
			
			if(justTouched && h.multiFeatureCirc.contains(x, y)) {
				h.sendReliable(105, h.playerIndex, index);
				
				h.dancing = true;
				h.danceMachineIndex = index;
				active = true;
				h.input.resetPointers();
				Gdx.input.setInputProcessor(null);
				g.pet.spine.setAnimation("dance_idle", true);
				// Centres the player on the machine at a fixed height.
				h.bounds.setPosition(posX + WIDTH/2 - h.bounds.width/2, 245);
			}
		}
	}
	void stopDancing() {
		active = false;
		h.dancing = false;
		h.interractCD = 0.5f;
		h.input.setActive(0);
		h.jump();
	}
	private void updateMachine() {
		//update symbols
		for(int i = symbols.size - 1; i >= 0; i--) {
			Symbol s = symbols.get(i);
			s.update();
			
			if(!s.active) symbols.removeIndex(i);
		}
		
		lineLight -= delta * 3;
		symbolCD -= delta;
		if(symbolCD < 0) {
			symbols.add(new Symbol());
			// The next symbol comes after 2.3 s, or after 0.7 s with a 20% chance; Math.max keeps
			// the gap at least 0.5 s.
			symbolCD = Math.max(0.5f, 2.3f - (MathUtils.randomBoolean(0.2f) ? 1.6f : 0));
		}
		
		if(justTouched && active && h.dancing && h.danceMachineIndex == index) {
			for(int i = 0; i < 4; i++) {
				if(buttonBounds[i].contains(x, y)) {
					h.input.onPressedButton(i);
					
					for(Symbol s : symbols) {
						// The hit window is symbolX from 29 to 89; the first unmatched symbol in
						// it is judged, and the return ends the tap, so a tap scores at most one
						// symbol.
						if(!s.matched && s.symbolX > 29 && s.symbolX < 89) {
							s.setMatched();
							s.setShrink();
							lineLight = 1.5f;
							// A wrong button still uses up the symbol and shrinks it, but flashes
							// the lines red with no coins.
							if(s.type == i) {
								lineColor.set(0x26f92fff);
								//pressed correctly
								g.addCoins(5);
								h.coinManager.addCoins(5, posX + WIDTH/2, 374);
								g.playSound(a.coinS);
								g.playSound(h.symbolSound[s.type]);
								
								//match dance animation to correct symbol
								int animNum = new int[] {2, 1, 3, 0}[s.type];
								
								h.sendReliable(107, h.playerIndex, animNum);
								g.pet.spine.setAnimation("dance" + animNum, false);
								g.pet.spine.addAnimation("dance_idle", true);
							} else {
								lineColor.set(0xfd2222ff);
								//pressed wrong button
							}
							return;
						}
					}
				}
			}
		}
	}
	public void draw() {
		b.draw(h.dancemachineR, posX, 151);
		
		if(active) {
			//black background
			b.draw(a.blackR, posX + 42, 343, 118, 62);
			
			//draw lines
			if(lineLight > 0) {
				b.setColor(lineColor);
				m.drawTexture(h.danceLineR, posX + WIDTH/2 - 30, 374, 1 + lineLight * 1.2f, 1 + lineLight * 0.1f, 0);
				m.drawTexture(h.danceLineR, posX + WIDTH/2 + 30, 374, 1 + lineLight * 1.2f, 1 + lineLight * 0.1f, 0);
				b.setColor(Color.WHITE);
			} else {
				m.drawTexture(h.danceLineR, posX + WIDTH/2 - 30, 374);
				m.drawTexture(h.danceLineR, posX + WIDTH/2 + 30, 374);
			}
			
			// Flushing here keeps earlier batched draws from being clipped, and the flush before
			// disabling makes the symbols draw inside the clip.
			b.flush();
			Gdx.gl.glEnable(Gdx.gl.GL_SCISSOR_TEST);
			tmp.set(posX + 42, 343, 0);
			tmp = h.cam.project(tmp, 0, 0, 800, 480);
			// The world corner is projected to the 800x480 view, then scaled by Tools.Sx and Sy to
			// real pixels; the 118x62 box is divided by zoom to match the camera.
			Gdx.gl.glScissor((int)(tmp.x * Tools.Sx), (int)(tmp.y * Tools.Sy), (int)(118 / h.cam.zoom * Tools.Sx), (int)(62 / h.cam.zoom * Tools.Sy));
			
			//black bar symbols
			for(Symbol s : symbols) s.draw(posX + 42, 374);
			
			//stop clipping
			b.flush();
			Gdx.gl.glDisable(Gdx.gl.GL_SCISSOR_TEST);
		}
	}
	class Symbol {
		float symbolX, size = 1;
		int type;
		boolean active = true, matched, shrink;
		public Symbol() {
			type = MathUtils.random(3);
			// Starts half its width left of the screen, so it slides in from the edge.
			symbolX = -a.w(h.danceArrowR[type]) / 2;
		}
		public void setMatched() {
			matched = true;
		}
		void setShrink() {
			shrink = true;
		}
		void update() {
			// Scrolls at 100 units per second until shrinking freezes it in place.
			if(!shrink) symbolX += delta * 100;
			if(symbolX > a.w(h.danceArrowR[type])/2 + 118) active = false;
			
			// Past 89 without a press it is marked matched, so it can no longer be scored.
			if(!matched && symbolX > 89) {
				matched = true;
			}
			
			if(shrink) {
				// A shrinking symbol disappears within 0.5 s.
				size -= delta * 2;
				if(size < 0) {
					size = 0;
					active = false;
				}
			}
		}
		void draw(float offsetX, float offsetY) {
			m.drawTexture(h.danceArrowR[type], symbolX + offsetX, offsetY, size * 0.95f, 0);
		}
	}
}
