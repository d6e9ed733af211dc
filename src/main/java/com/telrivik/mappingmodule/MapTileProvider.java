/*
 * Base class for URL-based Google Maps tile sources, each with a display name and a tile size.
 */
package com.telrivik.mappingmodule;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.URL;

public abstract class MapTileProvider extends UrlTileProvider
{
	private String mName;
	
	public MapTileProvider(String name, int width, int height)
	{
		super(width, height);
		this.mName = name;
	}
	
	public String getName()
	{
		return mName;
	}

	/**
	 * Subclasses turn tile x, y and zoom z into a URL.
	 */
	@Override
	public abstract URL getTileUrl(int x, int y, int z);
}
