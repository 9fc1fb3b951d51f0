/* Stand-in for the Maps utility library (stubs/): clusters items on the GoogleMap stand-in. */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Puts one marker per item, or one per cluster of at least four items. */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final List<Marker> shown = new ArrayList<>();
    private final Map<Marker, T> itemOf = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) { }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) { return cluster.getSize() >= 4; }

    public T getClusterItem(Marker marker) { return itemOf.get(marker); }

    /**
     * Removes every old marker and adds new ones at once, with no animation; cluster markers show
     * their size only as a title, not the numbered icon the library draws.
     */
    public void render(List<Cluster<T>> clusters) {
        for (Marker m : shown) m.remove();
        shown.clear();
        itemOf.clear();
        for (Cluster<T> c : clusters) {
            if (shouldRenderAsCluster(c)) {
                shown.add(map.addMarker(new MarkerOptions().position(c.getPosition()).title(String.valueOf(c.getSize()))));
                continue;
            }
            for (T item : c.getItems()) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle()).snippet(item.getSnippet());
                onBeforeClusterItemRendered(item, options);
                Marker m = map.addMarker(options);
                shown.add(m);
                itemOf.put(m, item);
            }
        }
    }
}
