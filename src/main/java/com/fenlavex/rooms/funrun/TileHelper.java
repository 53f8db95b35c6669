package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Reads the map's ground layer at world positions. Outside the map there is no tile, so nothing
 * is blocked there.
 */
public class TileHelper {

    TiledMapTileLayer layer;

    TileHelper(TiledMapTileLayer layer){
        this.layer = layer;
    }

    public boolean tileContainsProperty(float x, float y, String property){
        TiledMapTileLayer.Cell cell = layer.getCell(getTileXFromPosX(x), getTileYFromPosY(y));
        return cell != null && cell.getTile().getProperties().containsKey(property);
    }

    public int getTileXFromPosX(float x){
        return MathUtils.floor(x / layer.getTileWidth());
    }

    public int getTileYFromPosY(float y){
        return MathUtils.floor(y / layer.getTileHeight());
    }
}
