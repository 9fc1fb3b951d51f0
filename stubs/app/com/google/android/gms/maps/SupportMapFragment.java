/* Stand-in for Google Maps (stubs/): Play services is not on these machines, so this keeps the map state the app sets and raises its listeners. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.List;

/** Hosts one GoogleMap and draws it plainly: a background by map type, the visible offline tile and the markers. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean ready;

    public SupportMapFragment() { }

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        MapView view = new MapView(inflater.getContext());
        map.onChange = view::invalidate;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isAdded()) return;
            ready = true;
            for (OnMapReadyCallback c : new ArrayList<>(pending)) c.onMapReady(map);
            pending.clear();
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready) new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        else pending.add(callback);
    }

    private class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) { super(context); }

        @Override
        protected void onDraw(Canvas canvas) {
            // Every map type but NONE gets the same green, and only the one tile under the camera
            // target is drawn, at the top-left corner; Google Maps draws each type's own map and
            // fills the view with tiles.
            canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NONE ? Color.LTGRAY : Color.rgb(200, 230, 201));
            for (TileOverlay o : map.getTileOverlays()) {
                if (!o.isVisible() || o.getTileProvider() == null) continue;
                int z = (int) map.getCameraPosition().zoom, n = 1 << z;
                double lat = Math.toRadians(map.getCameraPosition().target.latitude);
                int x = (int) ((map.getCameraPosition().target.longitude + 180) / 360 * n);
                int y = (int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
                Tile t = o.getTileProvider().getTile(x, y, z);
                if (t != null && t.data != null) {
                    Bitmap b = BitmapFactory.decodeByteArray(t.data, 0, t.data.length);
                    if (b != null) canvas.drawBitmap(b, 0, 0, paint);
                }
            }
            // Markers become red dots placed on a linear degrees-to-pixels scale, ignoring their
            // icons and the Mercator projection Google Maps uses.
            float cx = getWidth() / 2f, cy = getHeight() / 2f, scale = (float) Math.pow(2, map.getCameraPosition().zoom) * 256 / 360;
            for (Marker m : map.getMarkers()) {
                if (!m.isVisible() || m.getPosition() == null) continue;
                float x = cx + (float) (m.getPosition().longitude - map.getCameraPosition().target.longitude) * scale;
                float y = cy - (float) (m.getPosition().latitude - map.getCameraPosition().target.latitude) * scale;
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 12, paint);
            }
        }
    }
}
