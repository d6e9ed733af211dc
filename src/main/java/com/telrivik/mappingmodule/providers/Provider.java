package com.telrivik.mappingmodule.providers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.NumberPicker;

import com.telrivik.mappingmodule.MapManager;
import com.telrivik.mappingmodule.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;

import java.util.List;

/**
 * A class for providing the architecture around providerSelected rendering of tiles. In order to allow for both online and offline tile rendering we have created this class to wrap around the Tileprovider class. It allows for easy scalability and convience.
 */
public abstract class Provider {

    private String mName;
    private TileProvider mProvider;
    private TileOverlay mOverlay;
    public static final String PROVIDER_TILE_CACHE_SIZE = "com.telrivik.mappingmodule.providers.Provider.providertilecachesize";
    public static final String PROVIDER_SELECTED = "com.telrivik.mappingmodule.providers.Provider.providerselected";

    private Integer mIconResourceID;

    /**
     * provider is null for built-in map types; iconResourceID may be null, meaning no icon.
     */
    public Provider(String name, Integer iconResourceID, TileProvider provider){
        mName = name;
        mProvider = provider;
        mIconResourceID = iconResourceID;
    }

    public String getName() {
        return mName;
    }

    public TileProvider getTileProvider() {
        return mProvider;
    }

    public void setTileOverlay(TileOverlay overlay){
        mOverlay = overlay;
    }

    public TileOverlay getTileOverlay(){
        return mOverlay;
    }

    /**
     * This method will allow for you to carry through any selection events which occur within the Provider view.
     * @param ctxt Your context
     * @param map The map view
     */
    public void providerSelected(Context ctxt, GoogleMap map){

        // The dialog is shown only while no cache size has been stored; the picker offers 1 to 5.
        if(MapManager.getInstance().isTileCachingEnabled()){

            SharedPreferences prefs = ctxt.getSharedPreferences("private_mapping_preferences", Context.MODE_PRIVATE);
            if(!prefs.contains(PROVIDER_TILE_CACHE_SIZE)){
                AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
                builder.setTitle(ctxt.getString(R.string.mm_tile_cache_alert_title));

                final NumberPicker picker = new NumberPicker(ctxt);
                picker.setMinValue(1);
                picker.setMaxValue(5);
                builder.setView(picker);
                builder.setPositiveButton(ctxt.getString(R.string.ca_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected value is only logged, so the preference stays unset and the
                        // dialog appears again on the next selection.
                        Log.d("Provider", "Value selected: " + picker.getValue());
                    }
                });
                builder.setNegativeButton(ctxt.getString(R.string.ca_cancel), null);
                builder.show();
            }
        }

        List<Provider> providers = MapManager.getInstance().getProviders();


        // Overlays from every provider, including this one, are removed and cleared, so subclasses
        // add their own overlay after calling this.
        for(Provider provider : providers){
            if(provider.getTileOverlay() != null){
                provider.getTileOverlay().remove();
                provider.setTileOverlay(null);
            }
        }
    }

    public Drawable getIcon(Context ctxt){
        // A null resource gives a null drawable instead of a lookup.
        return mIconResourceID != null ? ctxt.getResources().getDrawable(mIconResourceID) : null;
    }

    public Integer getIconResource(){
        return mIconResourceID;
    }
}
