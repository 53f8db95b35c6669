/*
 * Touch buttons for the four on-screen controls. Each sits on its matching Input circle and is
 * drawn with an alpha that eases toward a target. Each frame, update picks a resting target; a
 * press raises it to 0.8 until that is reached, and draw tints the batch with the current alpha.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass {

    /**
     * These indices select both the circle in the constructor and the texture in setTextures, so
     * both array orders must match them.
     */
    static final int LEFT = 0, RIGHT = 1, PWR = 2, UP = 3;

    TextureRegion texture;
    float alpha, tarAlpha;
    Vector2 pos = new Vector2();
    boolean increment;
    FunRun funRun;

    int index;

    public Button(Game game, FunRun funRun, Input input, int index){
        super(game);
        this.funRun = funRun;
        this.index = index;
        Circle[] circs = {input.leftCirc, input.rightCirc, input.powerupCirc, input.upCirc};
        pos.set(circs[index].x, circs[index].y);
    }

    public void setTextures(){
        texture = (new TextureRegion[]{a.moveLeftR, a.moveRightR, funRun.powerupButtonR, a.moveUpR})[index];
    }

    public void update(float delta){
        this.delta = delta;
        updateAlpha();

        // While a press is still fading up, the resting target is left alone. The power button
        // rests at 0.1 with no powerup, at 0.6 while cyclePowerT runs, and at 1 otherwise.
        if(!increment){
            if(index == PWR){
                if(funRun.player.currentPowerup == -1)
                    tarAlpha = 0.1f;
                else if(funRun.player.cyclePowerT > 0)
                    tarAlpha = 0.6f;
                else
                    tarAlpha = 1;
            }else tarAlpha = .4f;
        }
    }

    private void updateAlpha(){
        // Alpha moves 2 units per second, so going from 0.4 to 0.8 takes 0.2 s. Reaching the
        // target from below ends the press.
        if(alpha <= tarAlpha){
            alpha += delta * 2;
            if(alpha >= tarAlpha){
                alpha = tarAlpha;
                increment = false;
            }
        }else if(alpha > tarAlpha){
            alpha -= delta * 2;
            if(alpha <= tarAlpha)
                alpha = tarAlpha;
        }
    }

    void draw(){
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(texture, pos.x, pos.y);
        b.setColor(Color.WHITE);
    }

    public void onPressedButton(){
        tarAlpha = .8f;
        increment = true;
    }
}
