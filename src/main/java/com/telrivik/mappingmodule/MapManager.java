/*
 * Holds process-wide mapping configuration in one lazily created instance: the tile providers, the
 * store handler, the plugin handler, two feature flags and an arbitrary focus object. Callers
 * configure it through the setters, and MapFragment reads the providers and plugin handler from
 * it. Both flags depend on the store handler, so setMappingStoreHandler must be called before they
 * are enabled.
 */
package com.telrivik.mappingmodule;

import android.util.Log;

import com.telrivik.mappingmodule.plugins.PluginHandler;
import com.telrivik.mappingmodule.providers.Provider;
import com.telrivik.mappingmodule.providers.tilestorage.MappingStoreHandler;

import java.util.ArrayList;
import java.util.List;

public class MapManager
{
	private static MapManager singleton;
	/**
	 * Null until the first addProvider call, so getProviders returns null before then.
	 */
	private List<Provider> mProviders;
	private boolean mTileCachingEnabled;
	private boolean mFavouriteMapsEnabled;
	
	private MappingStoreHandler mMappingStoreHandler;
	private PluginHandler mPluginHandler;
	
	private Object mCurrentFocus;

	/**
	 * Synchronized so two threads calling it at the same time cannot create two instances.
	 */
	public synchronized static MapManager getInstance()
	{
		if(singleton == null)
		{
			singleton = new MapManager();
		}
		return singleton;
	}

	private MapManager()
	{
	}

	/**
	 * If you have a custom map you wish to add to the possible maps.
	 */
	public void addProvider(Provider provider)
	{
		if(mProviders == null)
		{
			mProviders = new ArrayList<Provider>();
		}
		// The order of addition defines the index that MapFragment saves as the selected provider;
		// adding the same provider twice keeps both entries.
		mProviders.add(provider);
	}

	public void setMappingStoreHandler(MappingStoreHandler mappingStoreHandler)
	{
		this.mMappingStoreHandler = mappingStoreHandler;
	}
	
	public MappingStoreHandler getMappingStoreHandler()
	{
		return mMappingStoreHandler;
	}
	
	public void setFavouriteMapsEnabled(boolean favouriteMapsEnabled)
	{
		// Enabling without a store handler is refused: the flag stays false and an error is
		// logged. Disabling always succeeds.
		if(favouriteMapsEnabled && mMappingStoreHandler == null)
		{
			Log.e("MapManager", "Mapping Store Handler must be set before enabling Favourite Maps.");
			this.mFavouriteMapsEnabled = false;
		}
		else
		{
			this.mFavouriteMapsEnabled = favouriteMapsEnabled;
		}
	}
	
	public void setTileCachingEnabled(boolean cachingEnabled)
	{
		if(cachingEnabled && mMappingStoreHandler == null)
		{
			Log.e("MapManager", "Mapping Store Handler must be set before enabling Custom Map Tile Caching.");
			this.mTileCachingEnabled = false;
		}
		else
		{
			this.mTileCachingEnabled = cachingEnabled;
		}
	}
	
	public boolean isTileCachingEnabled()
	{
		return mTileCachingEnabled;
	}

	public boolean isFavouriteMapsEnabled()
	{
		return mFavouriteMapsEnabled;
	}

	/**
	 * Returns the available map providers.
	 */
	public List<Provider> getProviders()
	{
		// Returns the field itself, so callers see and can change the same list.
		return mProviders;
	}
	
	public PluginHandler getPluginHandler()
	{
		return mPluginHandler;
	}
	
	public Object getCurrentFocus()
	{
		return mCurrentFocus;
	}
	
	/**
	 * Used to localise the current map to the object provided, such as a building or area.
	 * @param object the object the map is focused on
	 */
	public void setCurrentFocus(Object object)
	{
		mCurrentFocus = object;
	}
	
	public void setPluginHandler(PluginHandler pluginHandler)
	{
		mPluginHandler = pluginHandler;
	}
}
