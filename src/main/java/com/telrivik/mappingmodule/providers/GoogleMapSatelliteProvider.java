package com.telrivik.mappingmodule.providers;

import android.content.Context;

import com.telrivik.mappingmodule.R;
import com.google.android.gms.maps.GoogleMap;

/**
 * A provider which switches the map to the Google satellite map type.
 */
public class GoogleMapSatelliteProvider extends Provider {

    public GoogleMapSatelliteProvider(Context ctxt){
        // Built-in map type only: the null TileProvider means no overlay is created.
        super(ctxt.getString(R.string.mm_google_map_satellite_view), R.drawable.mm_ic_map_google_maps_satellite, null);
    }

    @Override
    public void providerSelected(Context ctxt, GoogleMap map) {
        // Must run first so overlays from other providers are removed.
        super.providerSelected(ctxt, map);
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }
}
