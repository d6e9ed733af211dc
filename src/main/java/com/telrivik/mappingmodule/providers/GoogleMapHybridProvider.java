package com.telrivik.mappingmodule.providers;

import android.content.Context;

import com.telrivik.mappingmodule.R;
import com.google.android.gms.maps.GoogleMap;

/**
 * A provider which switches the map to the Google hybrid map type.
 */
public class GoogleMapHybridProvider extends Provider {

    public GoogleMapHybridProvider(Context ctxt){
        // No TileProvider is passed, so this provider only changes the map type and adds no
        // overlay.
        super(ctxt.getString(R.string.mm_google_map_hybrid_view), R.drawable.mm_ic_map_google_maps_hybrid, null);
    }

    @Override
    public void providerSelected(Context ctxt, GoogleMap map) {
        // The superclass call removes any custom tile overlays before the map type changes.
        super.providerSelected(ctxt, map);
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }
}
