/*
 * Turns touches into race controls: four circles in an 800 by 480 virtual screen, each with a
 * Button drawn over it. The InputAdapter maps touches into that space. Left and right touches send
 * message codes 84, 85 and 86 with the player index and position, the same codes
 * Dummy.onPvPMessage maps to startMoving and stopMoving; up and powerup call the player directly.
 * It tracks which pointer holds each direction, so lifting or sliding that finger ends or switches
 * movement. postConstruct must run before draw so the buttons have textures.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Input extends BaseClass {

    Array<Button> buttons = new Array<Button>();
    FunRun funRun;
    Player player;
    /**
     * Pointer ids holding each direction, or -1 when none does.
     */
    int leftPointer = -1, rightPointer = -1;

    Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), powerupCirc = new Circle();

    Input(Game game, FunRun funRun){
        super(game);

        this.funRun = funRun;
        player = funRun.player;
        // Left and right centres are 150 apart with radius 70, so they never overlap. Up and
        // powerup centres are about 125 apart and do overlap, and touchDown gives up the priority.
        leftCirc.set(55, 50, 70);
        rightCirc.set(leftCirc.x + 150, 50, 70);
        upCirc.set(740, 50, 70);
        powerupCirc.set(upCirc.x + 10, 175, 70);

        for(int i = 0; i < 4; i++)
            buttons.add(new Button(game, funRun, this, i));
    }

    public void postConstruct(){
        for(int i = 0; i < 4; i++)
            buttons.get(i).setTextures();
    }

    public void update(float x, float y, float delta){

        this.x = x;
        this.y = y;
        this.delta = delta;

        for(Button b : buttons)
            b.update(delta);
    }

    void draw(){
        // The controls disappear once the local player is in the goal.
        if(!funRun.player.inGoal)
            for(Button b : buttons)
                b.draw();
    }

    InputAdapter movementHandler = new InputAdapter() {
        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            // Converts screen pixels to the 800 by 480 space with y flipped: on a 1600 by 960
            // screen a touch at (100, 900) becomes (50, 30), inside the left circle.
            float touchX = x * 800 / Gdx.graphics.getWidth();
            float touchY = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();
            if(leftCirc.contains(touchX, touchY)){
                leftPointer = pointer;
                funRun.sendUnreliableMessage(84, player.index, (int)player.bounds.x, (int)player.bounds.y);
            }
            if(rightCirc.contains(touchX, touchY)){
                rightPointer = pointer;
                funRun.sendUnreliableMessage(85, player.index, (int)player.bounds.x, (int)player.bounds.y);
            }
            if(upCirc.contains(touchX, touchY)){
                buttons.get(Button.UP).onPressedButton();
                player.jump();
            }else if(powerupCirc.contains(touchX, touchY)){
                buttons.get(Button.PWR).onPressedButton();
                player.usePowerup();
            }
            return true;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            // Only the finger that started a direction sends the stop code 86; other fingers
            // lifting send nothing.
            if(leftPointer == pointer){
                leftPointer = -1;
                funRun.sendUnreliableMessage(86, player.index, (int)player.bounds.x, (int)player.bounds.y);
            }
            if(rightPointer == pointer){
                rightPointer = -1;
                funRun.sendUnreliableMessage(86, player.index, (int)player.bounds.x, (int)player.bounds.y);
            }
            return true;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            x = x * 800 / Gdx.graphics.getWidth();
            y = (Gdx.graphics.getHeight() - y) * 480 / Gdx.graphics.getHeight();
            // Sliding the held finger into the opposite circle sends a stop and then a start in
            // the new direction. Leaving a circle without reaching the other changes nothing.
            if(pointer == rightPointer){
                if(leftCirc.contains(x, y)){
                    leftPointer = pointer;
                    rightPointer = -1;
                    funRun.sendUnreliableMessage(86, player.index, (int)player.bounds.x, (int)player.bounds.y);
                    funRun.sendUnreliableMessage(84, player.index, (int)player.bounds.x, (int)player.bounds.y);
                }
            }else if(pointer == leftPointer){
                if(rightCirc.contains(x, y)){
                    rightPointer = pointer;
                    leftPointer = -1;
                    funRun.sendUnreliableMessage(86, player.index, (int)player.bounds.x, (int)player.bounds.y);
                    funRun.sendUnreliableMessage(85, player.index, (int)player.bounds.x, (int)player.bounds.y);
                }
            }
            return true;
        }
    };

    void resetPointers(){
        rightPointer = -1;
        leftPointer = -1;
    }

    public void enable(){
        Gdx.input.setInputProcessor(movementHandler);
    }

    public void disable(){
        // Pointers are forgotten so ids from before disabling cannot match later touches.
        Gdx.input.setInputProcessor(null);
        resetPointers();
    }
}
