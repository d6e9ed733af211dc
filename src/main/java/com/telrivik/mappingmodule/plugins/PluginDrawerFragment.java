/*
 * Shows a drawer of plugin toggle buttons that slides in from the right edge of its container,
 * with a tab that opens and closes it. onCreate picks the starting open or closed state from saved
 * instance state or a stored preference. onCreateView inflates the layout and applies the optional
 * theme, then registers listeners that each run once after layout: they size the tab, turn its
 * icon, and size and place the holder before filling it with buttons from the MapManager plugin
 * handler. openDrawer and closeDrawer animate the holder's left margin, and button clicks update
 * selection and send a local broadcast naming the chosen group and index.
 */
package com.telrivik.mappingmodule.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrivik.corelibrary.utilities.UnitConversionUtils;
import com.telrivik.mappingmodule.DrawerFragment;
import com.telrivik.mappingmodule.MapManager;
import com.telrivik.mappingmodule.R;

import java.util.ArrayList;
import java.util.List;

public class PluginDrawerFragment extends DrawerFragment {

    /**
     * Passed to the drawer listener on opening and closing, and reused as the log tag.
     */
    public static final String FRAG_TAG = "map-plugin-holder-fragment";
    private static final String LOG_TAG = FRAG_TAG;

    //preference key set once the user has closed the drawer; until then it starts open
    private static final String USER_LEARNT_DRAWER = "com.telrivik.mappingmodule.mapplugin.userlearntplugin";

    //user plugins
    private static final int PLUGIN_BUTTON_SIDE = 48;
    /**
     * Button side and spacer width are in dip and feed both the button sizing in populateGroup and
     * the width formula in getRequiredPluginHolderWidth, so changing one changes both.
     */
    private static final int PLUGIN_SPACER_WIDTH = 1;

    //state for if rotation of the tab icon is allowed
    private boolean mTabRotationAllowed;

    //layouts
    private ViewGroup mContainer;
    /**
     * mHolder is the sliding container whose left margin places the drawer, and the two group
     * layouts inside it receive the generated buttons.
     */
    private RelativeLayout mTouchableTab;
    private ImageView mVisibleTab;
    private LinearLayout mHolder;
    private LinearLayout mGroupOneHolder;
    private LinearLayout mGroupTwoHolder;

    //has the user closed the drawer before
    private boolean mUserLearntDraw;

    /**
     * Returns null when there is no plugin handler or its maximum group size is negative, so
     * callers must check the result; onCreateView and populateWithMapPlugins use the handler
     * without null checks.
     */
    public static PluginDrawerFragment newInstance(){
        PluginDrawerFragment fragment = null;
        if(MapManager.getInstance().getPluginHandler() != null &&
                MapManager.getInstance().getPluginHandler().getMaximumTogglablePluginsInOneGroup() >= 0){
            fragment = new PluginDrawerFragment();
        }
        return fragment;
    }

    /**
     * Saved as 0 for CLOSED and 1 for anything else.
     */
    private static final String PLUGIN_DRAWER_STATE = "plugin_drawer_state";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getActivity()
                .getSharedPreferences("private_mapping_preferences", Context.MODE_PRIVATE);
        mUserLearntDraw = prefs.getBoolean(USER_LEARNT_DRAWER, false);

        // A saved state wins; otherwise the drawer starts open until the user has closed it once,
        // after which it starts closed.
        if(savedInstanceState != null && savedInstanceState.containsKey(PLUGIN_DRAWER_STATE)){
            int stateInt = savedInstanceState.getInt(PLUGIN_DRAWER_STATE);
            if(stateInt == 0){
                this.mDrawerState = DrawerState.CLOSED;
            }else{
                this.mDrawerState = DrawerState.OPEN;
            }
        }else if(!mUserLearntDraw){
            this.mDrawerState = DrawerState.OPEN;
        }else {
            this.mDrawerState = DrawerState.CLOSED;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any state other than CLOSED is stored as 1 and comes back as OPEN in onCreate.
        if(mDrawerState == DrawerState.CLOSED){
            outState.putInt(PLUGIN_DRAWER_STATE, 0);
        }else{
            outState.putInt(PLUGIN_DRAWER_STATE, 1);
        }

    }

    /**
     * Holds the tab height in pixels; it is written only when absent, so the first computed height
     * stays stored.
     */
    public static final String TAB_HEIGHT_PREFERENCE = "tab_height_preference";
    /**
     * Tab heights in dip for one group and for two groups.
     */
    private static final int PLUGIN_TAB_HEIGHT_SINGLE_GROUP = 64;
    private static final int PLUGIN_TAB_HEIGHT_DOUBLE_GROUP = 120;
    /**
     * Width in dip of the tab, which is the part of the drawer left visible when closed; it is
     * also added into the holder width.
     */
    public static final int TOUCHABLE_TAB_WIDTH = 40;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The container is kept because the layout listeners and the open and close animations
        // size and place the holder from its width.
        View v = inflater.inflate(R.layout.mm_plugin_drawer_frag, container, false);
        mContainer = container;

        mVisibleTab = (ImageView) v.findViewById(R.id.mm_visible_plugin_tab_icon);
        mTouchableTab = (RelativeLayout) v.findViewById(R.id.map_plugin_tab);

        mGroupTwoHolder = (LinearLayout) v.findViewById(R.id.group_two);
        mGroupOneHolder = (LinearLayout) v.findViewById(R.id.group_one);
        mHolder = (LinearLayout) v.findViewById(R.id.map_plugin_holder_container);

        //SETTING THEME ELEMENTS
        PluginTheme customPluginTheme =
                MapManager.getInstance().getPluginHandler().getCustomTheme();

        // Without a theme the layout's own resources stay and icon rotation is allowed; with a
        // theme, each resource is applied only when it is non-null.
        if (customPluginTheme != null) {

            if (customPluginTheme.getGroupBackgroundResource() != null) {
                mGroupOneHolder.setBackgroundResource(customPluginTheme.getGroupBackgroundResource());
                mGroupTwoHolder.setBackgroundResource(customPluginTheme.getGroupBackgroundResource());
            }
            if (customPluginTheme.getDrawerBackgroundResource() != null) {
                v.findViewById(R.id.map_plugin_scroll_view).setBackgroundResource(customPluginTheme.getDrawerBackgroundResource());
            }
            if (customPluginTheme.getTabBackgroundResource() != null) {
                v.findViewById(R.id.mm_visible_plugin_tab).setBackgroundResource(customPluginTheme.getTabBackgroundResource());
            }
            if (customPluginTheme.getTabIconResource() != null) {
                mVisibleTab.setImageResource(customPluginTheme.getTabIconResource());
            }
            mTabRotationAllowed = customPluginTheme.isTabRotationAllowed();
        }else{
            mTabRotationAllowed = true;
        }

        // Only a count of exactly 1 hides group two and uses the shorter tab; any other count
        // keeps both holders and the 120 dip tab.
        int groupCount = MapManager.getInstance().getPluginHandler().getValidGroupCount();

        int tabHeightDP = PLUGIN_TAB_HEIGHT_DOUBLE_GROUP;

        if(groupCount == 1){
            //remove the second holder
            mGroupTwoHolder.setVisibility(View.GONE);

            //Remove the margin from the first holder to make it even with the tab
            mGroupOneHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Runs after the first layout pass, when the holder's LinearLayout params
                    // exist, and drops the bottom margin so the single group lines up with the
                    // tab.
                    LinearLayout.LayoutParams groupOneParams =
                            (LinearLayout.LayoutParams) mGroupOneHolder.getLayoutParams();

                    groupOneParams.bottomMargin = 0;
                    mGroupOneHolder.setLayoutParams(groupOneParams);

                    // Below Jelly Bean only the deprecated removal method exists; removing the
                    // listener makes the change happen on the first layout only, rather than on
                    // every layout pass.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        mGroupOneHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mGroupOneHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            tabHeightDP = PLUGIN_TAB_HEIGHT_SINGLE_GROUP;
        }

        SharedPreferences prefs = getActivity().
                getSharedPreferences("private_mapping_preferences", Context.MODE_PRIVATE);
        // Because of this check, a later change in group count does not update the stored height.
        if(!prefs.contains(TAB_HEIGHT_PREFERENCE)){
            prefs.edit()
                    .putInt(TAB_HEIGHT_PREFERENCE,
                            UnitConversionUtils.dipToPixels(getActivity(), tabHeightDP).intValue())
                    .commit();
        }
        //Turn the tab icon to the open position if the drawer starts open
        if(mTabRotationAllowed) {
            mVisibleTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    // Done after layout because rotateTabIconToOpen pivots on the icon's measured
                    // size, which is zero before measuring; a duration of 0 snaps the icon to the
                    // open angle.
                    if(mDrawerState == DrawerState.OPEN){
                        rotateTabIconToOpen(true, 0);
                    }

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        mVisibleTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mVisibleTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        // Computed here and captured by the layout listener below, which forces the tab to this
        // height.
        int usableTabHeight = UnitConversionUtils.dipToPixels(getActivity(), tabHeightDP).intValue();

        //set the tab to open/close the plugin holder

        mTouchableTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state; toggleDrawer opens when it is CLOSED and closes
                // otherwise.
                toggleDrawer(mDrawerState);
            }
        });

        mTouchableTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                LinearLayout.LayoutParams tabParams =
                        (LinearLayout.LayoutParams) mTouchableTab.getLayoutParams();

                // Overrides whatever height the inflated layout gave the tab.
                tabParams.height = usableTabHeight;

                mTouchableTab.setLayoutParams(tabParams);

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    mTouchableTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mTouchableTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        Log.d(LOG_TAG, "onCreateView called");

        //SIZE AND POSITION THE PLUGIN CONTAINER FROM THE CONTAINER WIDTH

        mHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // If the fragment is detached, nothing is done and the listener stays registered,
                // so the work retries on the next layout.
                if (getActivity() != null) {

                    // The holder may use at most two thirds of the container width, with integer
                    // division first: a 1000 px container gives 333 * 2 = 666 px, converted to
                    // dip.
                    float maximumHolderWidthDip = UnitConversionUtils.pixelToDip(getActivity(),
                            Integer.valueOf((mContainer.getWidth() / 3)*2).floatValue()
                    );

                    int maxPluginCountInGroup =
                            MapManager.getInstance().getPluginHandler().
                                    getMaximumTogglablePluginsInOneGroup();

                    int requiredPluginHolderWidthDip =
                            getRequiredPluginHolderWidth(maxPluginCountInGroup);

                    // Clamps the width: with 5 plugins the formula gives 5*48 + 4*1 + 16 + 40 =
                    // 300 dip, and if the maximum is 240.7 dip the width becomes 240.
                    if(requiredPluginHolderWidthDip >= maximumHolderWidthDip){
                        requiredPluginHolderWidthDip = Double.valueOf(Math.floor(maximumHolderWidthDip)).intValue();
                    }

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder.getLayoutParams();
                    params.width = UnitConversionUtils.dipToPixels(getActivity(),
                            requiredPluginHolderWidthDip).intValue();

                    //Position the drawer correctly if needs to be closed
                    if (mDrawerState == DrawerState.CLOSED) {
                        // Closed: the margin leaves only the tab width inside the container and
                        // the rest of the holder lies past the right edge. Open: the holder's
                        // right edge meets the container's.
                        params.leftMargin = mContainer.getWidth() - UnitConversionUtils
                                .dipToPixels(getActivity(), TOUCHABLE_TAB_WIDTH)
                                .intValue();
                    }
                    else {
                        params.leftMargin = mContainer.getWidth() - params.width;
                    }

                    mHolder.setLayoutParams(params);

                    // Buttons are added only here, after sizing; since the listener removes itself
                    // right after, the groups are filled once per view.
                    populateWithMapPlugins();

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        mHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            }
        });

        return v;
    }

    @Override
    public void toggleDrawer(DrawerState state) {
        // With a given state, CLOSED leads to opening and any other value leads to closing.
        if(state == null){
            //without a given state, act on the current drawer state
            if(mDrawerState == DrawerState.CLOSED){
                closeDrawer();
            }else{
                openDrawer();
            }
        }else if(state == DrawerState.CLOSED){ //open if  current state is closed
            openDrawer();
        }else{
            closeDrawer();
        }
    }

    @Override
    public void openDrawer() {
        // mListener and mDrawerState are held by DrawerFragment; the listener is told before the
        // slide starts.
        super.openDrawer();

        if (mListener != null) {
            mListener.drawerOpening(FRAG_TAG);
        }

        // The target uses the holder's laid-out width, so it matches the width set by the layout
        // listener in onCreateView.
        final int newLeftMargin = mContainer.getWidth() - mHolder.getWidth();

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder.getLayoutParams();
        final int originalLeftMargin = params.leftMargin;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Moves the margin linearly by interpolated time: from 1000 to 700 px, time 0.5
                // gives 1000 - 300 * 0.5 = 850.
                params.leftMargin = (int) (originalLeftMargin -
                        ((originalLeftMargin - newLeftMargin) * interpolatedTime));
                mHolder.setLayoutParams(params);

            }
        };


        //Animate the opening of the container
        a.setDuration(400);
        // Together with the 400 ms duration, this sets the pace of the slide.
        a.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon turns only after the slide ends, over 150 ms.
                if(mTabRotationAllowed) {
                    rotateTabIconToOpen(true, 150);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mHolder.startAnimation(a);
    }

    @Override
    public void closeDrawer() {
        super.closeDrawer();

        if (mListener != null) {
            mListener.drawerClosing(FRAG_TAG);
        }

        //remember that the user has closed the drawer, so it starts closed from now on

        if(!mUserLearntDraw){
            // The write happens on the first close only; the cached field stops later closes from
            // writing it again, and commit writes synchronously.
            SharedPreferences prefs = getActivity().
                    getSharedPreferences("private_mapping_preferences", Context.MODE_PRIVATE);
            prefs.edit().putBoolean(USER_LEARNT_DRAWER,true).commit();
            mUserLearntDraw = true;
        }

        // The closed target uses the tab's measured pixel width, so the drawer comes to rest with
        // just the tab showing.
        final int newLeftMargin = mContainer.getWidth() - mTouchableTab.getWidth();

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder.getLayoutParams();
        final int originalLeftMargin = params.leftMargin;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Same linear step in the other direction: from 700 to 1000 px, time 0.5 gives 700
                // + 300 * 0.5 = 850.
                params.leftMargin = (int) (originalLeftMargin +
                        ((newLeftMargin - originalLeftMargin) * interpolatedTime));

                mHolder.setLayoutParams(params);

            }
        };

        //Animate the closing of the container
        a.setDuration(400);
        // Same timing as opening, so both slides take 400 ms.
        a.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Turns the icon back to 0 degrees after the slide ends.
                if(mTabRotationAllowed) {
                    rotateTabIconToOpen(false, 150);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mHolder.startAnimation(a);
    }

    /**
     * Turns the icon about its centre from 0 to -180 degrees to open, or from -180 to 0 to close;
     * fillAfter keeps the final angle after the animation ends, and a duration of 0 applies it at
     * once.
     */
    private void rotateTabIconToOpen(boolean open, long duration){

        float startDegrees = 0;
        float finishDegrees = 0;

        if(open){
            finishDegrees = -180;
        }else{
            startDegrees = -180;
        }

        RotateAnimation anim =
                new RotateAnimation(startDegrees, finishDegrees,
                        mVisibleTab.getMeasuredWidth()/2,
                        mVisibleTab.getMeasuredHeight()/2);
        anim.setDuration(duration);
        anim.setFillAfter(true);

        mVisibleTab.startAnimation(anim);

    }

    /**
     * Width in dip of the buttons, the spacers between them, 16 dip of padding and the tab: 3
     * plugins give 3*48 + 2*1 + 16 + 40 = 202 dip; 0 plugins gives 0 - 1 + 16 + 40 = 55.
     */
    public static int getRequiredPluginHolderWidth(int maxPluginNumber){
        return (maxPluginNumber * PLUGIN_BUTTON_SIDE) + // width of plugins
                (maxPluginNumber - 1) * PLUGIN_SPACER_WIDTH + //width of view spacers
                        16 + //padding for layout plus a bit more
                        TOUCHABLE_TAB_WIDTH;
    }

    /**
     * These lifecycle overrides only log before or after calling the superclass.
     */
    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume Called");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause Called");
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(LOG_TAG, "onAttach Called");
    }

    @Override
    public void onDetach() {
        Log.d(LOG_TAG, "onDetach Called");
        super.onDetach();
    }

    /**
     * Group one is numbered 1 and group two 2; a null or empty group is skipped, but the number
     * still advances, so group two keeps number 2 even when group one is empty.
     */
    public void populateWithMapPlugins(){
        List<List<Plugin>> groups = new ArrayList<List<Plugin>>();
        groups.add(MapManager.getInstance().getPluginHandler().getGroupOneTogglablePlugins());
        groups.add(MapManager.getInstance().getPluginHandler().getGroupTwoTogglablePlugins());

        int groupNumber = 1;

        for (List<Plugin> group : groups){
            if(group != null && group.size() > 0){
                populateGroup(groupNumber, group);
            }

            groupNumber++;
        }
    }


    /**
     *
     * @param groupNumber - the number of the plugin group, so when a selection occurs the correct group handles it
     * @param group - the group to populate the view with
     */
    public void populateGroup(final int groupNumber, List<Plugin> group){

        // A null or empty group adds nothing to the layout.
        if(group == null || group.size() == 0){
            return;
        }

        LinearLayout currentLayout;

        // Any group number other than 1 goes to the second holder.
        if(groupNumber == 1){
            currentLayout = mGroupOneHolder;
        }else{
            currentLayout = mGroupTwoHolder;
        }

        // lastPlugin is the plugin count and currentPlugin a 1-based position, used both to skip
        // the spacer after the last button and to build the broadcast index.
        final int lastPlugin = group.size();
        int currentPlugin = 0;

        for(final Plugin plugin : group){

            currentPlugin++;

            ImageButton button = new ImageButton(getActivity());
            button.setBackgroundResource(plugin.mIcon.mBackgroundID);
            button.setImageResource(plugin.mIcon.mIconID);
            // The initial selected state mirrors whether the plugin is enabled when the buttons
            // are built.
            if(plugin.isEnabled()){
                button.setSelected(true);
            }
            // The button is added before its params are read, because adding it gives it the
            // holder's LinearLayout params; a new view has none before that.
            currentLayout.addView(button);


            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.width = UnitConversionUtils.dipToPixels(getActivity(), PLUGIN_BUTTON_SIDE).intValue();
            params.height= UnitConversionUtils.dipToPixels(getActivity(), PLUGIN_BUTTON_SIDE).intValue();
            button.setLayoutParams(params);

            // Counts plugins only, not spacers, so it matches the plugin's place in the list the
            // group came from.
            final int currentPluginIndex = currentPlugin;

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping an enabled plugin deselects and disables it directly; tapping a
                    // disabled one only changes selection and broadcasts, without calling
                    // setEnabled here.
                    if(plugin.isEnabled()){
                        v.setSelected(false);
                        plugin.setEnabled(false, getActivity());
                    }else{
                        v.setSelected(true);

                        if(groupNumber == 1 && MapManager.getInstance().getPluginHandler().isGroupOneSingleSelection()){
                            // With single selection, every other child of the group is deselected,
                            // spacers included, so only the tapped button stays selected.
                            for(int i = 0; i < mGroupOneHolder.getChildCount(); i++){
                                View child = mGroupOneHolder.getChildAt(i);
                                if(child != v){
                                    child.setSelected(false);
                                }
                            }
                        }else if(groupNumber == 2 && MapManager.getInstance().getPluginHandler().isGroupTwoSingleSelection()){
                            for(int i = 0; i < mGroupTwoHolder.getChildCount(); i++){
                                View child = mGroupTwoHolder.getChildAt(i);
                                if(child != v){
                                    child.setSelected(false);
                                }
                            }

                        }

                        // The index is 0-based: the third button of group two sends group 2 and
                        // index 2.
                        Intent intent = new Intent(Plugin.MAP_PLUGIN_SELECTED);
                        intent.putExtra(Plugin.MAP_PLUGIN_SELECTED_GROUP, groupNumber);
                        intent.putExtra(Plugin.MAP_PLUGIN_SELECTED_INDEX, currentPluginIndex - 1);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }
            });

            //create the space between views unless it is the last/only view
            if(currentPlugin != lastPlugin){
                // n buttons get n - 1 spacers, the same count as in the width formula.
                View spacer = new View(getActivity());
                spacer.setBackgroundColor(0x000000ff);
                currentLayout.addView(spacer);

                LinearLayout.LayoutParams spacerParams = (LinearLayout.LayoutParams) spacer.getLayoutParams();
                int spacerWidth =
                        UnitConversionUtils.dipToPixels(getActivity(),
                                PLUGIN_SPACER_WIDTH)
                        .intValue();
                spacerParams.width = spacerWidth;
                // The spacer fills the group's height between two buttons.
                spacerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                spacer.setLayoutParams(spacerParams);
            }
        }
    }
}
