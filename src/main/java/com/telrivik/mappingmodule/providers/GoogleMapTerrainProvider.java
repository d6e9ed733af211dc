package com.telrivik.mappingmodule.providers;

import android.content.Context;

import com.telrivik.mappingmodule.R;
import com.google.android.gms.maps.GoogleMap;

/**
 * A provider which switches the map to the Google terrain map type.
 */
public class GoogleMapTerrainProvider extends Provider{

    public GoogleMapTerrainProvider(Context ctxt){
        // The null TileProvider means selection only switches the map type.
        super(ctxt.getString(R.string.mm_google_map_terrain_view), R.drawable.mm_ic_map_google_map_terrain, null);
    }

    @Override
    public void providerSelected(Context ctxt, GoogleMap map) {
        // Overlays from previously selected providers are removed before the terrain type is set.
        super.providerSelected(ctxt, map);
        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }
}
