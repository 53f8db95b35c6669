/*
 * Keeps another player's yard state from its messages and advances it each frame. onMessage sets
 * walk, climb, jump, platform, skateboard, teeter seat, looks, name or chat according to the code.
 * update then moves the pet with the same ladder, gravity and ground rules the local player uses,
 * or pins it to a teeter sit point. Outdoor checks length and the sender index before passing a
 * message on.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.BaseClass;

/**
 * Another player in the yard, moved by its messages: it walks and climbs at the local speeds until
 * the stop message puts it where the sender is.
 */
public class Friend extends BaseClass {
	Outdoor o;
	Pet pet;
	Rectangle bounds = new Rectangle(0, Outdoor.GROUND, 60, 70);
	Skateboard skateboard;
	Ball ball;
	boolean active, onSkateboard, onGround, onPlatform, onLadder, onTeeter, teeterRight;
	float velY, walk, climb, bubbleT;
	int chatCategory, chatIndex;
	/**
	 * Empty until a NAME message arrives.
	 */
	String name = "";

	Friend(Game game, Outdoor o, int index) {
		super(game);
		this.o = o;
		pet = new Pet(game, false);
		pet.setSize(Outdoor.PET_SIZE);
		pet.setIdle();
		skateboard = new Skateboard(game, o, this);
		// Each friend has its own ball, kicked by codes 20 and 21.
		ball = new Ball(game, o, 300, 400, index, false);
	}

	/**
	 * The length a message of this code needs, {code, sender, args...}.
	 */
	static int length(int code) {
		switch (code) {
		case 10: case 11: case 31: case 32: case 53: case Outdoor.NAME: return 2;
		case 37: case 38: return 3;
		case 12: case 34: case 70: case 71: case Outdoor.JUMP_CODE: case Outdoor.CHAT: return 4;
		case 35: return 6;
		case 20: return 7;
		case 21: case Outdoor.LOOKS: return 9;
		default: return Integer.MAX_VALUE;
		}
	}

	void onMessage(int... msg) {
		// Every code except 53 marks the friend active; 53 marks it inactive.
		active = msg[0] != 53;
		switch (msg[0]) {
		case 10: case 11:
			walk = msg[0] == 10 ? -1 : 1;
			break;
		case 12:
			walk = 0;
			bounds.setPosition(msg[2], msg[3]);
			break;
		case 31: case 32:
			climb = msg[0] == 31 ? 1 : -1;
			break;
		case 34:
			climb = 0;
			bounds.setPosition(msg[2], msg[3]);
			break;
		case Outdoor.JUMP_CODE:
			bounds.setPosition(msg[2], msg[3]);
			velY = Outdoor.JUMP;
			onPlatform = onSkateboard = false;
			break;
		case 70: case 71:
			// 70 lands on a platform and 71 leaves it. Both stop vertical speed at the given
			// position.
			onPlatform = msg[0] == 70;
			velY = 0;
			bounds.setPosition(msg[2], msg[3]);
			break;
		case 35:
			bounds.setPosition(msg[2], msg[3]);
			onSkateboard = true;
			skateboard.moveFriend(msg[4], msg[5]);
			break;
		case 20:
			ball.friendKicked(msg[3], msg[4], msg[5], msg[6], false);
			break;
		case 21:
			bounds.setPosition(msg[3], msg[4]);
			ball.friendKicked(msg[5], msg[6], msg[7], msg[8], true);
			break;
		case 37: case 38:
			// msg[2] == 1 means the right seat.
			sit(msg[0] == 37, msg[2] == 1);
			break;
		case 53:
			if (onTeeter)
				sit(false, teeterRight);
			break;
		case Outdoor.LOOKS:
			pet.mood = MathUtils.clamp(msg[2], 0, 2);
			// Bit flags in the order sendIntro packs them. For example, msg[3] = 5 shows the shirt
			// and glasses.
			pet.shirtVisible = (msg[3] & 1) != 0;
			pet.hatVisible = (msg[3] & 2) != 0;
			pet.glassesVisible = (msg[3] & 4) != 0;
			pet.beardVisible = (msg[3] & 8) != 0;
			// Colours arrive as rgba8888 ints.
			pet.shirtColor.set(msg[4]);
			pet.hatColor.set(msg[5]);
			pet.glassesColor.set(msg[6]);
			pet.beardColor.set(msg[7]);
			pet.skinColor.set(msg[8]);
			break;
		case Outdoor.NAME:
			name = "";
			// One char per int after code and sender.
			for (int i = 2; i < msg.length; i++)
				name += (char) msg[i];
			break;
		case Outdoor.CHAT:
			// Clamped into chatR's ranges, because drawBubble indexes with these values.
			chatCategory = MathUtils.clamp(msg[2], 0, o.chatR.length - 1);
			chatIndex = MathUtils.clamp(msg[3], 0, o.chatR[chatCategory].length - 1);
			bubbleT = 3;
			break;
		}
	}

	void sit(boolean on, boolean right) {
		if (right)
			o.teeter.rightOccupied = on;
		else
			o.teeter.leftOccupied = on;
		onTeeter = on;
		teeterRight = right;
		if (!on)
			pet.spine.setRotation(0, "root");
	}

	/**
	 * On a disconnect: Teeter frees the seats itself.
	 */
	void reset() {
		active = onTeeter = onPlatform = onSkateboard = false;
		walk = climb = 0;
		// Straightens the pet after the teeter tilted it.
		pet.spine.setRotation(0, "root");
	}

	void update(float delta) {
		this.delta = delta;
		if (onTeeter) {
			Vector2 p = teeterRight ? o.teeter.rightSitPoint : o.teeter.leftSitPoint;
			// On the teeter, position and tilt come only from the teeter itself.
			bounds.setPosition(p.x - bounds.width / 2, p.y);
			pet.spine.setRotation(o.teeter.tween.getValue(), "root");
		} else {
			bounds.x = MathUtils.clamp(bounds.x + walk * Outdoor.WALK * delta, Outdoor.MIN_X, Outdoor.MAX_X - bounds.width);
			onLadder = o.onLadder(bounds);
			if (onLadder) {
				velY = 0;
				bounds.y = MathUtils.clamp(bounds.y + climb * Outdoor.CLIMB * delta, Outdoor.GROUND, Outdoor.LADDER_TOP);
			} else if (!onPlatform && !onSkateboard) {
				velY -= Outdoor.GRAVITY * delta;
				bounds.y += velY * delta;
			}
			onGround = bounds.y <= Outdoor.GROUND;
			if (onGround) {
				bounds.y = Outdoor.GROUND;
				velY = 0;
			}
		}
		skateboard.update(delta);
		ball.update(delta);
		bubbleT -= delta;
		// Walking does not animate while seated on the teeter.
		Outdoor.animate(pet, walk != 0 && !onTeeter || onLadder && climb != 0,
				!onGround && !onPlatform && !onSkateboard && !onLadder && !onTeeter);
	}

	void draw() {
		pet.draw(bounds.x + bounds.width / 2, bounds.y, delta);
		a.font.getData().setScale(0.3f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, name, bounds.x + bounds.width / 2 - 100, bounds.y + bounds.height + 25, 200, Align.center, false);
		o.drawBubble(chatCategory, chatIndex, bubbleT, bounds);
	}
}
