/*
 * Maps a numeric item type onto the matching field of the inherited game state g, so shop code can
 * ask by type which index is current, whether an item is equipped, and where a chosen color goes.
 * It also holds fixed hit shapes indexed by pet size. Clothing types run 0 shirt, 1 hat, 2
 * glasses, 3 pupils, 4 skin, 5 beard, matching the CLOTHES rows in Level and Prices. Aquarium
 * types run 0 left, 1 right, 2 sand, 3 fish, matching their AQUARIUM rows.
 */
package com.fenlavex.utils.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Helper extends BaseClass {

    public Helper(Game game) {
        super(game);
    }

    /**
     * Pet outline for size 0 as x,y vertex pairs; sizes 0 to 4 have four vertices and size 5 has
     * six. Each is one shared mutable Polygon, so moving or scaling it changes it for every user.
     */
    public static Polygon PET_SIZE_0 = new Polygon(new float[] {196, 205, 280, 206, 261, 290, 211, 289});

    public static Polygon PET_SIZE_1 = new Polygon(new float[] {188, 209, 286, 210, 269, 306, 208, 310});

    public static Polygon PET_SIZE_2 = new Polygon(new float[] {180, 210, 296, 210, 270, 328, 200, 322});

    public static Polygon PET_SIZE_3 = new Polygon(new float[] {173, 215, 305, 212, 283, 343, 209, 345});

    public static Polygon PET_SIZE_4 = new Polygon(new float[] {166, 216, 313, 210, 283, 355, 190, 357});

    public static Polygon PET_SIZE_5 = new Polygon(new float[] {156, 220, 244, 206, 327, 221, 291, 373, 238, 387, 182, 363});

    /**
     * Mouth hit circle for size 0; all six share x 240 and radius 45, and only the centre y
     * differs, ranging from 231 to 260.
     */
    public static Circle MOUTH_BOUNDS_0 = new Circle(240, 231, 45);

    public static Circle MOUTH_BOUNDS_1 = new Circle(240, 238, 45);

    public static Circle MOUTH_BOUNDS_2 = new Circle(240, 243, 45);

    public static Circle MOUTH_BOUNDS_3 = new Circle(240, 251, 45);

    public static Circle MOUTH_BOUNDS_4 = new Circle(240, 250, 45);

    public static Circle MOUTH_BOUNDS_5 = new Circle(240, 260, 45);

    /**
     * Both lookup arrays are indexed by pet size 0 to 5, and any other size throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Circle[] MOUTH_BOUNDS = new Circle[] {MOUTH_BOUNDS_0, MOUTH_BOUNDS_1, MOUTH_BOUNDS_2, MOUTH_BOUNDS_3, MOUTH_BOUNDS_4, MOUTH_BOUNDS_5};

    public static Polygon[] PET_BOUNDS = new Polygon[] {PET_SIZE_0, PET_SIZE_1, PET_SIZE_2, PET_SIZE_3, PET_SIZE_4, PET_SIZE_5};

    /**
     * Shirt, hat, glasses and beard also need their visibility flag, so a hidden item at the
     * matching index reports false. Pupils and skin have no flag and match on index alone. Unknown
     * types give false.
     */
    public boolean isItemEquipped(int type, int index) {
        switch (type) {
            case 0:
                return g.pet.shirt == index && g.pet.shirtVisible;
            case 1:
                return g.pet.hat == index && g.pet.hatVisible;
            case 2:
                return g.pet.glasses == index && g.pet.glassesVisible;
            case 3:
                return g.pet.pupils == index;
            case 4:
                return g.pet.skin == index;
            case 5:
                return g.pet.beard == index && g.pet.beardVisible;
        }

        return false;
    }

    /**
     * Pupils (3) and unknown types yield null, so callers must check before indexing.
     */
    public int[] getColoredItemsArray(int type) {
        switch (type) {
            case 0:
                return Colored.SHIRT;
            case 1:
                return Colored.HAT;
            case 2:
                return Colored.GLASSES;
            case 4:
                return Colored.SKIN;
            case 5:
                return Colored.BEARD;
        }

        return null;
    }

    /**
     * Pupils (3) and unknown types are ignored without error.
     */
    public void setItemColor(int type, Color color) {
        switch (type) {
            case 0:
                g.pet.shirtColor = color;
                break;
            case 1:
                g.pet.hatColor = color;
                break;
            case 2:
                g.pet.glassesColor = color;
                break;
            case 4:
                g.pet.skinColor = color;
                break;
            case 5:
                g.pet.beardColor = color;
                break;
        }
    }

    /**
     * Unknown types return 0, which looks the same as a real item at index 0.
     */
    public int getMoyItemIndex(int type) {
        switch (type) {
            case 0:
                return g.pet.shirt;
            case 1:
                return g.pet.hat;
            case 2:
                return g.pet.glasses;
            case 3:
                return g.pet.pupils;
            case 4:
                return g.pet.skin;
            case 5:
                return g.pet.beard;
        }

        return 0;
    }

    public int getAquariumIndex(int type) {
        switch (type) {
            case 0:
                return g.aquarium.left;
            case 1:
                return g.aquarium.right;
            case 2:
                return g.aquarium.sand;
            case 3:
                return g.aquarium.shopFishType;

        }

        return 0;
    }

    /**
     * Only types 0 to 2 are compared. Fish (3) and unknown types always give false, although
     * getAquariumIndex does report a fish type.
     */
    public boolean isAquariumItemEquipped(int type, int index) {
        switch (type) {
            case 0:
                return g.aquarium.left == index;
            case 1:
                return g.aquarium.right == index;
            case 2:
                return g.aquarium.sand == index;
        }

        return false;
    }

}
