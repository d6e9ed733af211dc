package com.telrivik.mappingmodule.providers;

import android.content.Context;

import com.telrivik.mappingmodule.R;
import com.google.android.gms.maps.GoogleMap;

/**
 * A provider which switches the map to the Google normal map type.
 */
public class GoogleMapStandardProvider extends Provider {

    public GoogleMapStandardProvider(Context ctxt){
        // The null TileProvider marks this as a built-in map type, not a tile overlay.
        super(ctxt.getString(R.string.mm_google_map_standard_view), R.drawable.mm_ic_map_google_maps_standard, null);
    }

    @Override
    public void providerSelected(Context ctxt, GoogleMap map) {
        // Clears overlays from all providers before switching to the normal type.
        super.providerSelected(ctxt, map);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }
}
