/*
 * Keeps four pet needs (hunger, hygiene, sleep, fitness) as values from 0 to 1, along with
 * experience and level, and draws the stat bars and the experience bar. The constructor builds a
 * looped spline path and its particles, then loadData restores saved state and applies the minutes
 * that passed while the game was closed. Each frame, update advances a seconds counter: every game
 * minute adds to the per-stat minute counters, and statUpdate turns each whole tick period into a
 * 0.05 loss through modifyStat. Raising a stat with modifyStat builds up experience, which
 * updateExperience animates into the bar and turns into level-ups. Hidden or shown state is driven
 * by toggle's tween, and draw offsets every element by its value.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.FlyingObject;
import com.fenlavex.utils.Tweenable;

import java.util.Arrays;
import java.util.Calendar;

public class Stats extends BaseClass {
    /**
     * The four indices address stat, mins, statFrontLight and TICKS_STAT. Each TICKS value is the
     * number of minutes per 0.05 loss, so hunger drains from full to empty in 20 steps of 28,
     * which is 560 minutes.
     */
    public static final int
        HUNGER = 0,
        HYGIENE = 1,
        SLEEP = 2,
        FITNESS = 3,
        TICKS_HUNGER = 28,
        TICKS_HYGIENE = 35,
        TICKS_SLEEP = 38,
        TICKS_FITNESS = 45;

    /**
     * Bar i is centred at STAT_CENTER_X + STAT_GAP * i, so fitness (i = 3) sits at 428.80.
     */
    static final float
        STAT_CENTER_X = 149.80f,
        STAT_CENTER_Y = 85.81f,
        STAT_GAP = 93f;

    /**
     * GAP is the spline-parameter spacing between neighbouring particles. The first particle has
     * size START_SCL and each later one is GROWTH smaller. INITIAL_TARGET_EXP is the first level's
     * goal and also the baseline for fill-speed scaling.
     */
    static final float
        GAP = 0.01f,
        START_SCL = 1f,
        GROWTH = 0.012f,
        INITIAL_TARGET_EXP = 1100f;

    /**
     * Each of the two trails gets this many particles, so the constructor makes 80; the last ones
     * have size 1 - 39 * 0.012 = 0.532.
     */
    static final int PARTICLES = 40;
    static final boolean REVERSE_PATH = true;

    public static final int[] TICKS_STAT = {TICKS_HUNGER, TICKS_HYGIENE, TICKS_SLEEP, TICKS_FITNESS};

    public int level;
    public float[] stat;
    public boolean tweenActive, statsVisible = true;
    public float tweenY;

    /**
     * Minutes counted toward the next decay step per stat; statUpdate reduces each below its
     * TICKS_STAT entry.
     */
    int[] mins;
    float[] statFrontLight;
    ShapeRenderer renderer;

    Vector2[] nodes;
    CatmullRomSpline<Vector2> myCatmull;
    Array<StatParticle> statParticles;
    Array<FlyingObject> flyingStars;
    String birth;
    Tweenable tween;
    /**
     * experience is the real total and displayExperience is the bar's animated value that trails
     * it. counter holds seconds toward the next game minute, and accum holds fractional progress
     * toward the next experience point.
     */
    float syncTrail0 = -1f,
        syncTrail1 = -1f,
        experience,
        displayExperience,
        targetExperience = INITIAL_TARGET_EXP,
        counter,
        accum,
        pulseDeg,
        delta;

    /**
     * starF counts the frames until the next flying star; time_elapsed holds the offline minutes
     * found by loadData.
     */
    int starF, time_elapsed;

    Stats(Game game) {
        super(game);
        stat = new float[4];
        mins = new int[4];
        statFrontLight = new float[4];
        tween = new Tweenable();
        renderer = new ShapeRenderer();
        flyingStars = new Array<FlyingObject>();
        statParticles = new Array<StatParticle>();

        nodes = new Vector2[]{
            new Vector2(143f, 60f),
            new Vector2(158f, 44f),
            new Vector2(206f, 44f),
            new Vector2(222f, 60f),
            new Vector2(222f, 110f),
            new Vector2(206f, 123f),
            new Vector2(158f, 123f),
            new Vector2(143f, 110f)
        };
        // Swaps index i with length - i - 1 across the first half (4 swaps for 8 nodes), which
        // reverses the direction the loop is traversed.
        if (REVERSE_PATH){
            for (int i = 0; i < nodes.length / 2; i++) {
                Vector2 temp = nodes[i]; //swap nodes
                nodes[i] = nodes[nodes.length - i - 1];
                nodes[nodes.length - i - 1] = temp;
            }
        }
        // The true flag closes the spline, so parameter values wrap from the last node back to the
        // first.
        myCatmull = new CatmullRomSpline<Vector2>(nodes, true);

        float time = 0;
        float size = START_SCL;
        // The second trail starts half a loop ahead, so its times run 0.5 to 0.89 while the first
        // trail's run 0 to 0.39.
        for (int i = 0; i < PARTICLES; i++){
            statParticles.add(new StatParticle(time, size, 0));
            statParticles.add(new StatParticle(0.5f + time, size, 1));
            time += GAP;
            size -= GROWTH;
        }
        loadData();
    }

    public void loadData(){
        // The lastTimePlayed key is written only by saveData, so its absence marks a first run;
        // fitness starts at 0.8 while the other stats keep their default of 0.
        if (!prefs.contains("lastTimePlayed")){
            stat[FITNESS] = 0.8f;
            level = 1;
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, hence the + 1.
            birth = cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR);
            prefs.putString("birth", birth);
        } else{
            experience = prefs.getFloat("experience");
            targetExperience = prefs.getFloat("targetExperience");
            displayExperience = prefs.getFloat("displayExperience");
            level = prefs.getInteger("level");
            birth = prefs.getString("birth");

            // Both values are whole minutes since the epoch; a negative gap, such as after the
            // clock was set back, is treated as zero.
            time_elapsed = (int)(System.currentTimeMillis() / (1000 * 60) - prefs.getLong("lastTimePlayed"));
            if (time_elapsed < 0) time_elapsed = 0;

            for (int i = 0; i < 4; i++){
                // Offline minutes are added to every counter so that the statUpdate call below
                // applies all missed decay at once; for example, 10 + 100 = 110 hunger minutes
                // becomes 3 steps (-0.15) with 26 minutes left over.
                mins[i] = prefs.getInteger("mins" + i) + time_elapsed;
                stat[i] = prefs.getFloat("stat" + i);
            }
        }
        statUpdate();
        updatePetAppearence();
    }

    /**
     * With all stats at zero, updatePetAppearence sets mood to 0 and makes the pet fat.
     */
    public void bottomStats(){
        Arrays.fill(stat, 0f);
        updatePetAppearence();
        g.pet.setDirt(stat[HYGIENE]);
    }

    public void saveData(){
        prefs.putLong("lastTimePlayed", System.currentTimeMillis() / (1000 * 60));
        prefs.putFloat("experience", experience);
        prefs.putFloat("targetExperience", targetExperience);
        prefs.putFloat("displayExperience", displayExperience);
        prefs.putInteger("level", level);
        prefs.putString("birth", birth);
        for (int i = 0; i < 4; i++){
            prefs.putInteger("mins" + i, mins[i]);
            prefs.putFloat("stat" + i, stat[i]);
        }
    }

    /**
     * delta is stored first because secCounter, updateExperience and the particles read the field.
     * Stars are walked backwards so that removeIndex does not skip the next one.
     */
    public void update(float delta){
        this.delta = delta;
        secCounter();
        updateExperience();
        for (int i = flyingStars.size - 1; i >= 0; i--){
            FlyingObject star = flyingStars.get(i);
            star.update(delta);
            if (!star.active) flyingStars.removeIndex(i);
        }
    }

    private void updateStatFrontClr(){
        for (int i = 0; i < statFrontLight.length; i++){
            // The light rises for the stat whose index equals the current room, or the destination
            // room while a room change is under way, at 1 per second, and falls for the others.
            if ((!g.mainRoom.changingRoom && g.mainRoom.room == i) ||
                    (g.mainRoom.changingRoom && g.mainRoom.newRoom == i))
                statFrontLight[i] += delta * 1f;
            else statFrontLight[i] -= delta * 1f;

            statFrontLight[i] = MathUtils.clamp(statFrontLight[i], 0f, 1f);
        }
    }

    void updateExperience(){
        //update experience gain in upper bar with flying star animations
        if (g.app == null && !g.appTransition.active() && !g.showRatePrompt && !g.menuWindowOpen() &&
                g.menu.appWindowTween.getValue() == 0 && statsVisible && g.iapTween.getValue() == 0 && g.settingsTween.getValue() == 0){
            if (displayExperience < experience){
                // distScl is the fraction still left to fill, floored at 0.1, so filling slows
                // near the goal. For example, display 0 of experience 100 gives exp 500, while
                // display 95 gives exp 50. Scaling by target / 1100 keeps the fill time similar as
                // targets grow.
                float distScl = Math.max(0.1f, 1f - displayExperience / experience),
                exp = 500f * distScl;

                displayExperience += delta * exp * (targetExperience / INITIAL_TARGET_EXP);
                // This clamps overshoot from a large delta.
                if (displayExperience > experience) displayExperience = experience;


                if (--starF <= 0) {
                    // For exp 500, 5.5 / 500 floors to 0 and is clamped to 1, so a star is
                    // launched on the next frame.
                    starF = MathUtils.clamp(MathUtils.floor(5.5f / exp), 1, 40);
                    // The third argument follows the fill ratio, from 12 at empty to 462 at full.
                    flyingStars.add(new FlyingObject(g, a.starR, MathUtils.floor(12f + displayExperience / targetExperience * 450f), MathUtils.random(7, 20), MathUtils.random(0.5f, 1f), 1.5f, true, MathUtils.clamp(exp * 0.5f, 0.05f, 1f)));
                }
            }

            // Surplus experience carries into the next level. The target grows by 700 per level:
            // 1100, then 1800, then 2500.
            if (displayExperience >= targetExperience){
                experience -= targetExperience;
                if (experience < 0) experience = 0;
                displayExperience = 0;
                level++;
                g.createBreadcrumbs();

                if (level == 3) com.sendAnalyticsData("Reached_3", null, null);
                if (level == 5) com.sendAnalyticsData("Reached_5", null, null);
                if (level == 8) com.sendAnalyticsData("Reached_8", null, null);

                if (level >= 5) g.unlockAchievement("YOUR_ACHIEVEMENT_ID");
                targetExperience += 700;

                // Queues the level-up screen; while that transition is active, the check above
                // pauses further filling.
                g.appToLoad = g.levelUp;
                g.appTransition.start(Game.MAIN_TO_APP);
            }
        }
    }

    void updatePetAppearence(){
        if (g.pet != null) {
            // The sum of the stats divided by 1.7 is clamped and floored, giving mood 0 below 1.7,
            // mood 1 up to 3.4, and mood 2 above that; a sum of 2.0 gives 1.18, which is mood 1.
            g.pet.mood = MathUtils.floor(MathUtils.clamp((stat[HUNGER] + stat[HYGIENE] + stat[SLEEP] + stat[FITNESS]) / 1.7f, 0f, 2f));
            g.pet.setFat(stat[FITNESS] < 0.5f);
            g.pet.setDirt(stat[HYGIENE]);
        }
    }

    /**
     * Subtracting 60 keeps the leftover fraction. Only indices 0 to 2 advance here, so the fitness
     * counter grows only from the offline minutes added in loadData.
     */
    public void secCounter(){
        counter += delta;
        if (counter >= 60){
            counter -= 60;
            for (int i = 0; i < 3; i++) mins[i]++;
            statUpdate();
        }
    }

    public void draw(float delta){
        // The tween runs from 0 to 1, so every element shifts by up to 140 units.
        tweenY = tween.getValue() * 140f;

        drawHighlightParticles(tweenY);

        for (int i = 0; i < 4; i++){
            // The 0.1 floor keeps a sliver of bar drawn even when a stat is empty.
            float lineRatio = MathUtils.clamp(stat[i], 0.1f, 1f),
                lineLength = lineRatio * a.statBarT.getHeight();
            // The negated, rounded length is used as the source height and also shifts the draw y,
            // so the strip drawn tracks the stat.
            int lineClipY = -MathUtils.round(lineLength);
            float statX = STAT_CENTER_X + STAT_GAP * i;

            // pulseDeg is shared and advanced once per bar, so it turns 480 degrees per second in
            // total.
            pulseDeg += 120 * delta;
            // Stats at or below 0.2 pulse between scale 0.94 and 1.00, with each bar 60 degrees
            // out of phase.
            float pulseScl = stat[i] > 0.2f ? 1f : (MathUtils.sinDeg(pulseDeg + i * 60) * 0.03f + 0.97f);


            m.drawTexture(a.statsBkR, statX, STAT_CENTER_Y - tweenY);
            b.draw(a.statBarT, statX - a.statBarT.getWidth() / 2f, STAT_CENTER_Y - lineClipY - a.statBarT.getHeight() / 2f - tweenY, 0, a.statBarT.getHeight(), a.statBarT.getWidth(), lineClipY);

            if (lineLength < a.statBarT.getHeight()) {
                // cos(asin(x)) equals sqrt(1 - x²) with x = 2 * stat - 1 floored at -0.8, so the
                // stroke is widest at stat 0.5 (width 1) and is 0.6 at stat 0.1 or 0.9.
                double angle = Math.cos(Math.asin(Math.max(stat[i] * 2 - 1, -0.8f)));
                m.drawTexture(a.statsStrokeR,statX, STAT_CENTER_Y - a.statBarT.getHeight() / 2f - lineClipY - a.h(a.statsStrokeR) / 2f - tweenY, (float)angle, 1f, 0);
            }
            m.drawTexture(a.statR[i], statX, STAT_CENTER_Y - tweenY, pulseScl, 0);
            m.drawTexture(a.statsFrontR, statX, STAT_CENTER_Y - tweenY);
        }

        drawExperience();
    }

    private void drawHighlightParticles(float tweenY){
        float diff = Math.abs(g.mainRoom.roomTween.getValue()),
            scl = 1f;
        // The scale falls from 1 to 0 as roomTween's magnitude goes from 0 to 0.5, then rises back
        // to 1 by 1. The room chosen switches from the current one to the new one at the halfway
        // point.
        if (diff > 0 && diff < 0.5f) scl = 1f - diff * 2f;
        else if (diff >= 0.5f) scl = (diff - 0.5f) * 2f;
        float offset = 0;
        Color clr = getColor(0);
        // Offsets are multiples of STAT_GAP, so the highlight lands on the stat that matches the
        // room; any other room keeps stat 0.
        if ((diff < 0.5f && g.mainRoom.room == MainRoom.BATHROOM) || (diff >= 0.5f && g.mainRoom.newRoom == MainRoom.BATHROOM)) {
            offset = 93;
            clr = getColor(1);
        }
        else if ((diff < 0.5f && g.mainRoom.room == MainRoom.BEDROOM) || (diff >= 0.5f && g.mainRoom.newRoom == MainRoom.BEDROOM)) {
            offset = 186;
            clr = getColor(2);
        }
        else if ((diff < 0.5f && g.mainRoom.room == MainRoom.GYM) || (diff >= 0.5f && g.mainRoom.newRoom == MainRoom.GYM)) {
            offset = 279;
            clr = getColor(3);
        }
        g.circleTrailParticles.render(delta, STAT_CENTER_X + offset, STAT_CENTER_Y - tweenY, 37f, scl, false, false, 1f, clr);
    }

    private Color getColor(int trail){
        // A trail turns white once its stat is above 0.7.
        return stat[trail] > 0.7f ? Color.WHITE : Colors.MOY_PURPLE_LIGHT;
    }

    /**
     * Re-spaces the trail's particles that are smaller than size 1, placing them GAP apart
     * starting at time + GAP, in list order.
     */
    private void syncTrail(int trail, float time){
        float spacing = GAP;
        for (int i = 0; i < statParticles.size; i++){
            StatParticle sp = statParticles.get(i);
            if (sp.trail == trail && sp.size < 1){
                sp.time = time + spacing;
                spacing += GAP;
            }
        }
    }

    void drawExperience(){
        //draw experience bar
        float length = a.w(a.expBarR) * (displayExperience / targetExperience);
        length = MathUtils.floor(length);
        b.draw(a.expBkR, 0, 0 - tweenY);
        b.draw(a.expBarR, 10, 8.29f - tweenY, length, a.h(a.expBarR));
        for (FlyingObject star : flyingStars) star.draw();
    }

    void statUpdate(){
        for (int i = 0; i < 4; i++){
            if (mins[i] >= TICKS_STAT[i]){
                // For example, 70 hygiene minutes gives loop 2, leaves 0 minutes, and applies
                // -0.10.
                int loop = mins[i] / TICKS_STAT[i];
                mins[i] %= TICKS_STAT[i];
                modifyStat(i, loop * -0.05f);
            }
        }
    }

    public void modifyStat(int stat, float incr) {
        //modify stat and gain experience if stat is increased
        this.stat[stat] += incr;
        this.stat[stat] = MathUtils.clamp(this.stat[stat], 0f, 1f);
        // Experience builds up only from increases that leave the stat below 1; each call adds
        // incr * 60 to accum, so 0.01 adds 0.6. Once accum passes 1 it resets to 0, dropping the
        // surplus, and grants one point.
        if (this.stat[stat] < 1f && incr > 0){
            accum += incr * 60f;
            if (accum > 1) {
                accum = 0;
                addExperience(1);
            }
        }
        if (stat == HYGIENE)
            g.pet.setDirt(this.stat[stat]);
        updatePetAppearence();
    }

    public void setNotification(){
        float lowest = 999999;
        int index = -1;

        for (int i = 0; i < 4; i++){
            // Estimates the minutes until a stat reaches zero; hunger at 0.5 is 10 steps × 28 =
            // 280. This ignores each stat's current mins progress, and ties keep the lower index.
            float stat = this.stat[i] / 0.05f * TICKS_STAT[i];
            if (stat < lowest){
               lowest = stat;
               index = i;
            }
        }
        int ticks = MathUtils.ceil(lowest);
        // The delay is never set below 30; index selects the message text.
        if (ticks <= 30) ticks = 30;

        g.communicator.setNotification("Moy", g.name + " " + Language.NOTIFICATION[index], ticks, index);
    }

    public void addExperience(int val){
        experience += val;
    }

    public void toggle(){
        // Calls are ignored while the tween runs. The tween heads to 1 when visible and 0 when
        // hidden, and statsVisible flips only on completion, so during the animation it still
        // holds the old value.
        if (tweenActive) return;
        tweenActive = true;
        Tween.to(tween, 0, 0.5f)
            .target(statsVisible ? 1f : 0f)
            .delay(0)
            .ease(TweenEquations.easeInOutCubic)
            .setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    tweenActive = false;
                    statsVisible = !statsVisible;
                }
            })
        .start(m.tweenManager);
    }

    //--------------- INNER CLASSES ----------------------------------//
    class StatParticle {
        /**
         * time is the particle's spline parameter from 0 to 1; out is reused, first for the
         * derivative and then for the position.
         */
        float time, size, sizeDeg, sizeMult, speed = 0.1f;
        Vector2 out = new Vector2();
        int trail;

        StatParticle(float time, float size, int trail){
            this.trail = trail;
            this.size = Math.min(size, 1);
            this.time = time;
            sizeMult = MathUtils.random(0.5f, 1.5f);
        }

        void update(){
            sizeDeg += delta * 200 * sizeMult;

            // The speed is reset to 10 on every update, replacing the field's initial value.
            speed = 10f;

            myCatmull.derivativeAt(out, time);
            // Dividing by the derivative's length keeps motion at about 10 units per second along
            // the curve, however far apart the nodes are.
            time += delta * speed / out.len();

            if (time >= 1){
                time -= 1;

                // Only a particle whose size is exactly 1, the first one of each trail, records
                // its wrapped time in syncTrail0 or syncTrail1.
                if (size == 1) {
                    if (trail == 0) syncTrail0 = time;
                    else if (trail == 1) syncTrail1 = time;
                }
            }
            myCatmull.valueAt(out, time);
        }

        void draw(){
            float diff = Math.abs(g.mainRoom.roomTween.getValue()),
                scl = 1f;
            if (diff > 0 && diff < 0.5f) scl = 1f - diff * 2f;
            else if (diff >= 0.5f) scl = (diff - 0.5f) * 2f;
            float offset = 0;
            // The trail shifts 120 units left for the kitchen and right for the bedroom; the drawn
            // scale is size * 0.3 times the room-change fade.
            if ((diff < 0.5f && g.mainRoom.room == MainRoom.KITCHEN) || (diff >= 0.5f && g.mainRoom.newRoom == MainRoom.KITCHEN)) offset = -120;
            else if ((diff < 0.5f && g.mainRoom.room == MainRoom.BEDROOM) || (diff >= 0.5f && g.mainRoom.newRoom == MainRoom.BEDROOM)) offset = 120;

            m.drawTexture(a.statsParticleR, out.x + offset, out.y - tweenY, (size * 0.3f) * scl, 0);
        }
    }
}
