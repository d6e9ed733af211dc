/*
 * Hosts a Google Maps MapView inside a fragment, feeds it locations that arrive as local
 * broadcasts, and lets the user pick a tile provider and toggle plugins. onCreateView inflates the
 * layout, builds the receiver and, if the arguments name a location action, registers for it.
 * onActivityCreated then checks Play Services, creates the map, applies the provider index saved
 * in shared preferences and shows the plugin drawer. The fragment is the map's LocationSource, so
 * the listener the map passes to activate is the one the receiver pushes each Location into.
 * Lifecycle calls are forwarded to the MapView whenever it exists, and onDestroy deactivates
 * plugins and unregisters the receiver.
 */
package com.telrivik.mappingmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrivik.mappingmodule.plugins.Plugin;
import com.telrivik.mappingmodule.plugins.PluginDrawerFragment;
import com.telrivik.mappingmodule.plugins.PluginHandler;
import com.telrivik.mappingmodule.providers.Provider;
import com.telrivik.mappingmodule.providers.ProviderListAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import java.util.List;

public class MapFragment extends Fragment implements LocationSource
{
	private static final String LOG_TAG = "map_fragment";
	private static final int RECOVER_GOOGLE_PLAY_SERVICES = 987;
	/**
	 * Argument key whose string value is the broadcast action that carries location updates; it is
	 * read once in onCreateView.
	 */
	private static final String LOCATION_BROADCAST_KEY = "gpssensor_location_received_notification";

	public static final String FRAG_TAG = "map_fragment_tag";
	/**
	 * Name of the private SharedPreferences file that holds the selected provider index and the
	 * last selected plugin group and index.
	 */
	public static final String MAPPING_PREFERENCES = "private_mapping_preferences";
	
	//Set to false to disable the map during development
	public static final boolean SHOW_MAP = true;
	
	/**
	 * Stays null when SHOW_MAP is false or Play Services are unavailable, so every lifecycle
	 * forward below and the receiver check it first.
	 */
	private MapView mMapView;
	/**
	 * Can be null even when the MapView exists, because getMap may fail; provider hooks,
	 * location-source setup and plugin activation are skipped in that case.
	 */
	private GoogleMap mGoogleMap;
	private ViewGroup mContainer;
	/**
	 * Matched by the receiver to tell location broadcasts from plugin-selection broadcasts; it is
	 * null until setLocationBroadcastAction runs.
	 */
	private String mLocationBroadcastAction;
	
	/**
	 * Set by the map through activate and cleared in deactivate; location broadcasts that arrive
	 * while it is null are dropped.
	 */
	private OnLocationChangedListener mLocationChangedListener;
	/**
	 * Provider last applied or chosen; its index in MapManager's list is written on save and used
	 * to mark the current row in the selection dialog.
	 */
	private Provider mCurrentProvider;
	
	/**
	 * A single receiver instance is registered for both the location action and the
	 * plugin-selected action, and is unregistered in onDestroy.
	 */
	private GoogleMappingReceiver mReceiver;

	//Provider selection
	private ImageButton mIBProviderSelection;
	
	// GM Error
	private LinearLayout mLLGMError;
	private TextView mTVGMErrorTitle;
	private TextView mTVGMErrorExplanation;
	private Button mBtnGMErrorAction;

	/**
	 * Dispatches on the intent action: locations go to the map's listener, and plugin selections
	 * are saved to preferences and then flip the chosen plugin's state.
	 */
	public class GoogleMappingReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// equals(null) is false, so when no location action was set, only plugin broadcasts
			// are handled here.
			if(intent.getAction().equals(mLocationBroadcastAction))
			{
				// The Location is expected under the "location" extra.
				Location loc = intent.getParcelableExtra("location");
				// Requires both a created map and an active listener, so updates that arrive
				// before activate or after deactivate are discarded.
				if(mMapView != null && mLocationChangedListener != null)
				{
					mLocationChangedListener.onLocationChanged(loc);
				}
			}
			else if(intent.getAction().equals(Plugin.MAP_PLUGIN_SELECTED))
			{
				// Missing extras default to group 0, index 0.
				int mapPluginGroup = intent.getIntExtra(Plugin.MAP_PLUGIN_SELECTED_GROUP, 0);
				int mapPluginIndex = intent.getIntExtra(Plugin.MAP_PLUGIN_SELECTED_INDEX, 0);
				
				//Storing new data to the shared preferences
				SharedPreferences prefs = context.getSharedPreferences(MAPPING_PREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt(Plugin.MAP_PLUGIN_SELECTED_GROUP, mapPluginGroup);
				edit.putInt(Plugin.MAP_PLUGIN_SELECTED_INDEX, mapPluginIndex);
				// commit writes synchronously, so the stored selection is already saved before the
				// plugin is toggled below.
				edit.commit();

				//Toggling the selected plugin's state
				Plugin plugin = MapManager.getInstance().getPluginHandler().getMapPlugin(mapPluginGroup, mapPluginIndex);
				if(plugin.isEnabled())
				{
					//If the plugin is enabled already, disable it
					plugin.setEnabled(false, getActivity());
				}
				else
				{
					//If the plugin isn't enabled, enable and set to active
					plugin.setEnabled(true, getActivity());
					
					//Ensures the plugin is active on the current map
					plugin.setActive(true, getActivity(), mGoogleMap);
				}
			}
		}
	}
	
	/**
	 * Returns true only when Play Services report SUCCESS. Otherwise it hides the provider button,
	 * fills the error panel and returns false. It uses views found in onCreateView, so it must run
	 * after that, as it does from onActivityCreated.
	 */
	public boolean areGoogleMapsAvailable(Context ctxt)
	{
		// Check whether Google Play services is available.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctxt);
		if (status == ConnectionResult.SUCCESS)
		{
			return true;
		}
		else
		{
			mIBProviderSelection.setVisibility(View.GONE);
			// Recoverable errors get an action button that opens the store entry for Play
			// Services; other errors only show an explanation and hide the button.
			if (GooglePlayServicesUtil.isUserRecoverableError(status))
			{
				mLLGMError.setVisibility(View.VISIBLE);
				mTVGMErrorTitle.setText("Google Maps Unavailable");
				mTVGMErrorExplanation.setText("To be able to use the maps, a sufficient version Google Play Services needs to be installed on your device. After installing or updating, this application may need restarting either via a Force Stop or restarting your device.");
				mBtnGMErrorAction.setText("Install/Update Google Play Services");
				mBtnGMErrorAction.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Launch the market and allow the user to update services if they wish to.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
						// If no app handles the market: scheme, startActivity throws
						// ActivityNotFoundException, and a dialog offers the store app's page over
						// http instead.
						try
						{
							startActivity(intent);
						}
						catch (ActivityNotFoundException anfe)
						{
							anfe.printStackTrace();
							new AlertDialog.Builder(ctxt)
							.setTitle("Google Play Store Required")
							.setMessage("Downloading Google Play Services requires Google Play Store on your device. Please install this to then be able to update/install Google Play Services.")
							.setPositiveButton("Install", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.android.vending"));
									startActivity(storeIntent);
								}
							})
							.setNegativeButton("Later", null).create().show();
						}
					}
				});
			}
			else
			{
				// Not recoverable: the error is logged and the message is shown without any
				// action.
				Log.e(LOG_TAG, "Cannot use GooglePlayServices on this device");
				mLLGMError.setVisibility(View.VISIBLE);
				mTVGMErrorTitle.setText("Google Maps Unavailable");
				mTVGMErrorExplanation.setText("Unfortunately you cannot run Google Maps on your device. The reason for this could be because you aren't running a high enough Android version or you have an incorrect version of Open GL ES on your device. For more information, please feel free to contact us.");
				mBtnGMErrorAction.setVisibility(View.GONE);
			}
			return false;
		}
	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// parent itself.
		View v = inflater.inflate(R.layout.mm_map_frag, parentViewGroup, false);
		// Created before setLocationBroadcastAction below, because that method registers this
		// instance.
		mReceiver = new GoogleMappingReceiver();

		// Its id is later the target for adding the plugin drawer child fragment.
		mContainer = (RelativeLayout) v.findViewById(R.id.map_fragment_container);

		Bundle args = getArguments();
		String locationBroadcastAction = null;
		// Only a non-null string under LOCATION_BROADCAST_KEY registers for locations; without
		// such an argument, no location broadcasts reach the map.
		if(args != null)
		{
			if(args.containsKey(LOCATION_BROADCAST_KEY))
			{
				locationBroadcastAction = args.getString(LOCATION_BROADCAST_KEY);
			}
		}
		if(locationBroadcastAction != null)
		{
			setLocationBroadcastAction(locationBroadcastAction);
		}

		//Provider Selection
		mIBProviderSelection = (ImageButton) v.findViewById(R.id.mf_btn_provider_selection);
		mIBProviderSelection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				showProviderSelectionDialog();
			}
		});

		//Google Maps failure display and communication options - for recovering from error
		mLLGMError = (LinearLayout) v.findViewById(R.id.ll_mf_gmerror);
		mTVGMErrorTitle = (TextView) v.findViewById(R.id.tv_mf_gmtitle);
		mTVGMErrorExplanation = (TextView) v.findViewById(R.id.tv_mf_gmexplanation);
		mBtnGMErrorAction = (Button) v.findViewById(R.id.btn_mf_gmaction);
		
		return v;
	}
	
	/**
	 * Records the action the receiver matches and registers mReceiver for it with the local
	 * broadcast manager. It uses mReceiver and getActivity(), so it belongs after onCreateView
	 * while the fragment is attached.
	 */
	public void setLocationBroadcastAction(String action)
	{
		this.mLocationBroadcastAction = action;
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(action));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// SHOW_MAP is a compile-time constant; when it is false, no map, provider or plugin setup
		// runs.
		if(SHOW_MAP)
		{
			if(areGoogleMapsAvailable(getActivity()))
			{
				mMapView = (MapView) getView().findViewById(R.id.map_view);
				// The MapView must get onCreate with the saved state before use; the later
				// lifecycle callbacks forward to it in turn.
				mMapView.onCreate(savedInstanceState);

				mGoogleMap = mMapView.getMap(); //can return null if not enough data for map to be loaded
				// Initialises the Maps API so that factory classes such as CameraUpdateFactory can
				// be used.
				MapsInitializer.initialize(getActivity());
				// Without a map yet the screen shows no map, so its set-up is skipped.
				if(mGoogleMap != null)
				{
					// Makes this fragment the location source, so the map calls activate with its
					// listener and the my-location layer draws the broadcast positions.
					mGoogleMap.setLocationSource(this);
					mGoogleMap.setMyLocationEnabled(true);
					mGoogleMap.getUiSettings().setCompassEnabled(true);
					mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
				}
				
				SharedPreferences prefs = getActivity().getSharedPreferences(MAPPING_PREFERENCES, Context.MODE_PRIVATE);
				// Index of the last chosen provider, or 0 if none was saved. MapManager must
				// already hold a provider at that index, because getProviders stays null until
				// addProvider is first called.
				int pos = prefs.getInt(Provider.PROVIDER_SELECTED, 0);

				List<Provider> providers = MapManager.getInstance().getProviders();
				Provider p = providers.get(pos);
				// Without a map, the provider is still recorded as current, but its
				// providerSelected hook is not called.
				if(mGoogleMap != null)
				{
					p.providerSelected(getActivity(), mGoogleMap);
				}
				mCurrentProvider = p;
				
				// Reached only after Play Services passed, so enabled plugins can be activated on
				// mGoogleMap when it exists.
				displayPluginDrawer();
			}
		}
	}
	
	/**
	 * Adds the plugin drawer as a child fragment and activates enabled plugins. An existing drawer
	 * is first looked up by tag, so a recreated fragment reuses it instead of adding a second one.
	 */
	public void displayPluginDrawer()
	{
		//Attempting to load existing
		FragmentManager manager = getChildFragmentManager();
		PluginDrawerFragment pluginDrawer = (PluginDrawerFragment) manager.findFragmentByTag(PluginDrawerFragment.FRAG_TAG);
		
		PluginHandler pluginHandler = MapManager.getInstance().getPluginHandler();
		
		// The drawer and the plugin-selected registration exist only when some plugin can be
		// toggled.
		if(pluginHandler != null && pluginHandler.areAnyPluginsTogglable())
		{
			if(pluginDrawer == null)
			{
				pluginDrawer = PluginDrawerFragment.newInstance();
			}
			// If no drawer could be made, the method returns before registering the receiver and
			// before activating plugins.
			if(pluginDrawer == null)
			{
				return;
			}
			//Listen for when we want to enable/disable plugins
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(Plugin.MAP_PLUGIN_SELECTED));
	
			//Add the PluginDrawerFragment if it isn't already added
			if(!pluginDrawer.isAdded())
			{
				// Added into mContainer under FRAG_TAG, so the findFragmentByTag lookup above
				// finds it next time.
				FragmentTransaction ft = manager.beginTransaction();
				ft.add(mContainer.getId(), pluginDrawer, PluginDrawerFragment.FRAG_TAG).commit();
			}
		}
		
		//Auto activate any enabled plugins when there is a map for them to draw on
		if(pluginHandler != null && mGoogleMap != null)
		{
			// Runs even when no plugin is togglable, as long as both a handler and a map exist.
			MapManager.getInstance().getPluginHandler().activateEnabledPlugins(getActivity(), mGoogleMap);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resume and pause are forwarded only when the MapView was created after the Play Services
		// check.
		if(mMapView != null)
		{
			mMapView.onResume();
		}
	}

	@Override
	public void onPause()
	{
		// Paused before super.onPause, the reverse of the order used in onResume.
		if(mMapView != null)
		{
			mMapView.onPause();
		}
		
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// Plugins are deactivated before the receiver is removed and the MapView is destroyed.
		if(MapManager.getInstance().getPluginHandler() != null)
		{
			MapManager.getInstance().getPluginHandler().deactivateEnabledPlugins(getActivity());
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		mReceiver = null;

		if(mMapView != null)
		{
			mMapView.onDestroy();
		}

		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(mMapView != null)
		{
			mMapView.onSaveInstanceState(outState);
		}
		// Stores the current provider's index; indexOf gives -1 when mCurrentProvider is null or
		// not in the list.
		outState.putInt(Provider.PROVIDER_SELECTED, MapManager.getInstance().getProviders().indexOf(mCurrentProvider));
	}

	@Override
	public void onLowMemory()
	{
		if(mMapView != null)
		{
			mMapView.onLowMemory();
		}
		super.onLowMemory();
	}

	@Override
	public void activate(OnLocationChangedListener listener)
	{
		// Called by the map after setLocationSource; the receiver then passes each broadcast
		// Location to this listener.
		mLocationChangedListener = listener;
	}

	@Override
	public void deactivate()
	{
		mLocationChangedListener = null;
	}

	/**
	 * Sets the map provider to the one sent as parameter
	 */
	public void providerSelected(Provider provider)
	{
		//Saving selection into shared prefs
		SharedPreferences prefs = getActivity().getSharedPreferences(MAPPING_PREFERENCES, Context.MODE_PRIVATE);
		// The stored value is the provider's index in MapManager's list, under the same key
		// onActivityCreated reads at start, so the list order must match between runs.
		SharedPreferences.Editor edit = prefs.edit();
		List<Provider> providers = MapManager.getInstance().getProviders();
		edit.putInt(Provider.PROVIDER_SELECTED, providers.indexOf(provider));
		edit.commit();
		// As at start, the provider's hook runs only when a map exists, but the provider always
		// becomes current.
		if(mGoogleMap != null)
		{
			provider.providerSelected(getActivity(), mGoogleMap);
		}
		mCurrentProvider = provider;
	}

	
	/**
	 * Shows dialog for user to select map provider
	 */
	public void showProviderSelectionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		List<Provider> providers = MapManager.getInstance().getProviders();		
		
		// Final so the click handler can skip the current provider. For example, with providers
		// [A, B, C] and B current, this is 1: tapping row 1 does nothing and tapping row 2 calls
		// providerSelected(C). If none is current, it is -1 and every row counts as a change.
		final int currentProvider = providers.indexOf(mCurrentProvider);
		ProviderListAdapter adapter = new ProviderListAdapter(getActivity(), providers);
		
		builder.setNegativeButton(getString(R.string.ca_cancel), null);
		// The handler looks up the tapped position in the same provider list that the adapter was
		// built from.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int position)
			{
				if(position != currentProvider)
				{
					List<Provider> providers = MapManager.getInstance().getProviders();		
					providerSelected(providers.get(position));
				}
				
			}
		});
		builder.create().show();
	}
}
