/*
 * Draws a region at a base point with a breathing scale: update advances an angle by speed times
 * delta and sets each axis to 1 plus cosine or sine times its amplitude; by default only height
 * pulses, by 5%.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Game;

public class ScalableObject extends BaseClass {
	float posX, posY, scaleX = 1, scaleY = 1, deg, speed, scaleAmpX, scaleAmpY;
	public ScalableObject(Game game, float x, float y) {
		super(game);
		posX = x;
		posY = y;
		speed = 100;
		scaleAmpX = 0;
		scaleAmpY = 0.05f;
	}
	/**
	 * The first argument replaces speed outright in degrees per second.
	 */
	public void setExtras(float multSpeed, float ampX, float ampY){
		scaleAmpX = ampX;
		scaleAmpY = ampY;
		speed = multSpeed;
	}
	public void setX(float x){
		posX = x;
	}
	public void setY(float y){
		posY = y;
	}
	public void update(float delta){
		deg +=  speed * delta;
		scaleX = 1 + MathUtils.cosDeg(deg) * scaleAmpX;
		scaleY = 1 + MathUtils.sinDeg(deg) * scaleAmpY;
	}
	public void draw(TextureRegion r){
		// Scaled about the bottom centre; posX is the centre, posY the bottom edge.
		b.draw(r, posX - a.w(r) / 2 , posY, a.w(r) / 2, 0, a.w(r), a.h(r), scaleX, scaleY, 0);
	}
}
