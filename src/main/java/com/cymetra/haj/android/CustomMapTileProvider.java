/*
 * Serves Google Maps tiles from image files stored under the app's external files folder, keyed by
 * zoom, column and row. Each request maps straight to one file path. A missing file or any read
 * error gives NO_TILE, so the map leaves that tile empty instead of failing.
 */
package com.cymetra.haj.android;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Offline map tiles from getExternalFilesDir(null)/tiles/z/x/y.png, 256 px each. */
public class CustomMapTileProvider implements TileProvider {
    private static final int TILE_SIZE = 256;
    /**
     * Root folder of the tile tree, fixed when the provider is built.
     */
    private final File tiles;

    public CustomMapTileProvider(Context context, Resources resources) {
        tiles = new File(context.getExternalFilesDir(null), "tiles");
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // E.g. x 5, y 9, zoom 14 reads tiles/14/5/9.png.
        File file = new File(tiles, zoom + "/" + x + "/" + y + ".png");
        if (!file.isFile()) return NO_TILE;
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the whole file, so each tile is handed to the map as one byte
            // array.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) read += in.read(data, read, data.length - read);
            return new Tile(TILE_SIZE, TILE_SIZE, data);
        } catch (Exception e) {
            return NO_TILE;
        }
    }
}
