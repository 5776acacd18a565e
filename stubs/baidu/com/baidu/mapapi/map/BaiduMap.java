/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi; a native map renderer no registry
 * serves): a plain view that shows the markers placed on it, no map tiles.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private MapStatus mapStatus;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** Shows a marker's icon on the view; the map is centred on the status target. */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        if (options instanceof MarkerOptions && ((MarkerOptions) options).icon != null) {
            ImageView marker = new ImageView(view.getContext());
            marker.setImageResource(((MarkerOptions) options).icon.resourceId);
            view.addView(marker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
