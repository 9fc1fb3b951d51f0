/* Stand-in for the Maps utility library (stubs/): clusters items on the GoogleMap stand-in. */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Groups the items into grid cells that shrink as the zoom grows, and hands the groups to its renderer. */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> { boolean onClusterItemClick(T item); }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) { this.renderer = renderer; }
    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> l) { itemClickListener = l; }
    public void addItem(T item) { items.add(item); }
    public void clearItems() { items.clear(); }
    public Collection<T> getItems() { return new ArrayList<>(items); }

    /**
     * Runs at once on the calling thread and buckets items into fixed lat/lng grid cells of
     * 360/2^(zoom+2) degrees, e.g. 22.5 at zoom 2; the library clusters on a background thread by
     * screen distance.
     */
    public void cluster() {
        double cell = 360 / Math.pow(2, map.getCameraPosition().zoom + 2);
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            String key = Math.floor(p.latitude / cell) + ":" + Math.floor(p.longitude / cell);
            List<T> list = cells.get(key);
            if (list == null) cells.put(key, list = new ArrayList<>());
            list.add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> group : cells.values()) clusters.add(new StaticCluster<>(group));
        renderer.render(clusters);
    }

    @Override
    public void onCameraIdle() { cluster(); }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;

        StaticCluster(List<T> items) { this.items = items; }

        @Override
        public LatLng getPosition() {
            double lat = 0, lon = 0;
            for (T t : items) { lat += t.getPosition().latitude; lon += t.getPosition().longitude; }
            return new LatLng(lat / items.size(), lon / items.size());
        }

        @Override public Collection<T> getItems() { return items; }
        @Override public int getSize() { return items.size(); }
    }
}
