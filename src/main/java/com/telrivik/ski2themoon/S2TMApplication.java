/*
 * Serves as the Application object: it stores itself in a static field when constructed, so
 * getContext can hand out the application context from anywhere. onCreate then sets up the
 * app-wide singletons in sequence: activity manager, activity recorder with this app's
 * notification builder, Ski2TheMoon, the map manager's plugin handler and four Google map
 * providers, and finally leaderboards. onTerminate only tears down the recorder.
 */
package com.telrivik.ski2themoon;

import android.app.Application;
import android.content.Context;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.mappingmodule.MapManager;
import com.telrivik.mappingmodule.providers.GoogleMapHybridProvider;
import com.telrivik.mappingmodule.providers.GoogleMapSatelliteProvider;
import com.telrivik.mappingmodule.providers.GoogleMapStandardProvider;
import com.telrivik.mappingmodule.providers.GoogleMapTerrainProvider;
import com.telrivik.ski2themoon.leaderboards.LeaderboardsManager;
import com.telrivik.ski2themoon.mapping.S2TMPluginHandler;

public class S2TMApplication extends Application {

	private static S2TMApplication mInstance;
	/**
	 * Assigned in the constructor, which runs before onCreate, so getContext returns null only
	 * before the application object exists.
	 */
	public S2TMApplication() {
		mInstance = this;
	}
	
	public static Context getContext() {
		return mInstance;
	}
	
    @Override
    public void onCreate() {
    	super.onCreate();

    	// Set up before the recorder, because the notification builder handed to it queries
    	// ActivityManager for ski results when it builds a notification.
    	ActivityManager.getInstance().init(getApplicationContext());

    	ActivityRecorder.getInstance().init(getApplicationContext(), new S2TMNotificationBuilder());
    	
    	Ski2TheMoon.getInstance().init(getApplicationContext());
    	
    	//set up the map manager
    	MapManager.getInstance().setPluginHandler(new S2TMPluginHandler(this));
    	MapManager.getInstance().addProvider(new GoogleMapStandardProvider(this));
    	MapManager.getInstance().addProvider(new GoogleMapSatelliteProvider(this));
    	MapManager.getInstance().addProvider(new GoogleMapHybridProvider(this));
    	MapManager.getInstance().addProvider(new GoogleMapTerrainProvider(this));

        LeaderboardsManager.getInstance().init(this);
    }
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    	
    	// Android calls onTerminate only in emulated process environments, so on real devices the
    	// recorder is not destroyed through this path.
    	ActivityRecorder.getInstance().destroy();
    }
}
