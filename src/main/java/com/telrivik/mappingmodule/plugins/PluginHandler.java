package com.telrivik.mappingmodule.plugins;

import android.content.Context;

import com.telrivik.mappingmodule.MapManager;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will handle all mapping plugins, once the plugins are added they will be added to the drawers on the right and left side of the map view.
 */
public class PluginHandler implements Plugin.MapPluginListener {

    /**
     * This is a list which will be put under the first collapsable menu on the right side of the map view
     */
    private List<Plugin> mGroupOne;
    /**
     * This is a list which will be put under the second collapsable menu on the right side of the map view
     */
    private List<Plugin> mGroupTwo;
    /**
     * This is a list of plugins which will be added to the map in addition to the plugins in the above lists, these plugins will not be able to be toggled by the user.
     */
    private List<Plugin> mDefaultPlugins;
    /**
     * This will determine whether or not group one will allow multiple plugins to be activated at once
     */
    private boolean mGroupOneSingleSelection;
    /**
     * This will determine whether or not group two will allow multiple plugins to be activated at once
     */
    private boolean mGroupTwoSingleSelection;
    /**
     * This is a theme which may be applied to overwrite the default theme utilised by the MappingManager plugins
     */
    private PluginTheme mCustomTheme;

    /**
     * Create a new PluginHandler
     * @param groupOneSingleSelection Whether only one plugin of the first group may be enabled at a time
     * @param groupTwoSingleSelection Whether only one plugin of the second group may be enabled at a time
     * @param customTheme A theme used for the plugins, null if you'd rather use the default theme
     */
    public PluginHandler(boolean groupOneSingleSelection, boolean groupTwoSingleSelection, PluginTheme customTheme){
        mGroupOneSingleSelection = groupOneSingleSelection;
        mGroupTwoSingleSelection = groupTwoSingleSelection;
        mCustomTheme = customTheme;
    }

    /**
     * Get the custom theme which may be used to override default values
     *
     * @return This is a theme which may be applied to overwrite the default theme utilised by the MappingManager plugins
     */
    public PluginTheme getCustomTheme() {
        return mCustomTheme;
    }

    /**
     * The plugin to add to the default list, these are plugins which will run in addition to the others and the user may not toggle them so they are altogether too forced into adding them to the map
     * @param plugin The plugin to add to the map
     */
    public void addDefaultPlugin(Plugin plugin){

        // The list is created lazily, so getDefaultPlugins returns null until the first default
        // plugin is added.
        if(mDefaultPlugins == null){
            mDefaultPlugins = new ArrayList<Plugin>();
        }
        // Registering this handler as listener lets pluginEnabled enforce single selection; the
        // same applies to every add method below.
        plugin.setListener(this);
        mDefaultPlugins.add(plugin);
    }

    /**
     * Only the two toggle groups are checked; default plugins never count, even if they report
     * themselves as togglable.
     */
    public boolean areAnyPluginsTogglable() {
        if(mGroupOne != null){
            for(Plugin plugin : mGroupOne){
                if(plugin.isUserTogglable()){
                    return true;
                }
            }
        }
        if(mGroupTwo != null){
            for(Plugin plugin : mGroupTwo){
                if(plugin.isUserTogglable()){
                    return true;
                }
            }
        }
        return false;
    }

    public List<Plugin> getDefaultPlugins(){
        return mDefaultPlugins;
    }
    /**
     * The plugin to add to the first list of collapsable items, these plugins will be toggled on when the user checks them in the menu
     * @param togglablePlugin The toggable plugin to add to the map
     */
    public void addGroupOneTogglablePlugin(Plugin togglablePlugin){

        if(mGroupOne == null){
            mGroupOne = new ArrayList<Plugin>();
        }
        togglablePlugin.setListener(this);
        mGroupOne.add(togglablePlugin);
    }
    /**
     * The plugin to add to the first list of collapsable items, these plugins will be toggled on when the user checks them in the menu
     * @param togglablePlugin The toggable plugin to add to the map
     */
    public void addGroupOneTogglablePlugin(Plugin togglablePlugin, int position){

        if(mGroupOne == null){
            mGroupOne = new ArrayList<Plugin>();
        }
        togglablePlugin.setListener(this);
        // Position follows List.add rules: 0 to current size, otherwise IndexOutOfBoundsException.
        // On a fresh list only 0 is valid.
        mGroupOne.add(position, togglablePlugin);
    }

    /**
     * The plugin to add to the second list of collapsable items, these plugins will be toggled on when the user checks them in the menu
     * @param togglablePlugin The toggable plugin to add to the map
     */
    public void addGroupTwoTogglablePlugin(Plugin togglablePlugin){

        if(mGroupTwo == null){
            mGroupTwo = new ArrayList<Plugin>();
        }

        togglablePlugin.setListener(this);
        mGroupTwo.add(togglablePlugin);
    }

    /**
     * The plugin to add to the second list of collapsable items, these plugins will be toggled on when the user checks them in the menu
     * @param togglablePlugin The toggable plugin to add to the map
     */
    public void addGroupTwoTogglablePlugin(Plugin togglablePlugin, int position){

        if(mGroupTwo == null){
            mGroupTwo = new ArrayList<Plugin>();
        }

        togglablePlugin.setListener(this);
        // Same position rule as group one: 0 to current size inclusive.
        mGroupTwo.add(position, togglablePlugin);
    }

    /**
     * These are the plugins which are added to the first group of collapsable items in the list of plugins, you can toggle them on when a user checks them through the menu which we have provided for them
     * @return A collection of togglable plugins which are a part of the first group of plugins
     */
    public List<Plugin> getGroupOneTogglablePlugins(){
        // May return null when nothing was added to group one; callers must check.
        return mGroupOne;
    }

    /**
     * These are the plugins which are added to the second group of collapsable items in the list of plugins, you can toggle them on when a user checks them through the menu which we have provided for them
     * @return A collection of togglable plugins which are a part of the second group of plugins
     */
    public List<Plugin> getGroupTwoTogglablePlugins(){
        return mGroupTwo;
    }

    /**
     * You will retrieve the total amount of togglable plugins added
     * @return The amount of togglable plugins added
     */
    public int getTotalTogglablePluginCount(){
        int count = 0;
        if(mGroupOne != null){
            count += mGroupOne.size();
        }
        if(mGroupTwo != null){
            count += mGroupTwo.size();
        }
        return count;
    }

    /**
     * You will retrieve the total amount of togglable plugin groups which contain at least one togglable plugin
     * @return The total togglable plugin groups
     */
    public int getValidGroupCount(){
        // A group counts only if it exists and is non-empty, so an emptied list is treated like a
        // missing one. Example: sizes 3 and 0 give 1.
        if(mGroupOne != null && mGroupOne.size() > 0 && mGroupTwo != null && mGroupTwo.size() > 0){
            return 2;
        }
        else if((mGroupOne != null && mGroupOne.size() > 0) || (mGroupTwo != null && mGroupTwo.size() > 0)){
            return 1;
        }
        else{
            return 0;
        }
    }

    /**
     * You will retrieve the most amount of togglable plugins added to any of the groups
     * @return The most amount of togglable plugins added to any group
     */
    public int getMaximumTogglablePluginsInOneGroup(){
        // A null group counts as size 0. Example: group one null, group two with 4 gives 4.
        if(mGroupOne == null){
            return mGroupTwo == null ? 0 : mGroupTwo.size();
        }
        else{
            return mGroupTwo == null ? mGroupOne.size() : Math.max(mGroupOne.size(),mGroupTwo.size());
        }
    }

    @Override
    public void pluginEnabled(Plugin enabledPlugin, Context ctxt) {
        // Group one is checked first, so a plugin added to both groups is handled only by group
        // one's rule.
        List<Plugin> groupToChange = null;
        // Nothing happens when the plugin's group allows multiple selection or when it is a
        // default plugin.
        if(mGroupOne != null && mGroupOne.contains(enabledPlugin) && mGroupOneSingleSelection){
            groupToChange = mGroupOne;
        }
        else if(mGroupTwo != null && mGroupTwo.contains(enabledPlugin) && mGroupTwoSingleSelection){
            groupToChange = mGroupTwo;
        }

        if(groupToChange != null){
            for(Plugin plugin : groupToChange){
                // Identity comparison so only the newly enabled instance stays on; every other
                // plugin in the group is switched off.
                if(plugin != enabledPlugin){
                    plugin.setEnabled(false, ctxt);
                }
            }
        }

    }

    /**
     * Group number 1 selects group one and any other value selects group two. It reads through the
     * MapManager singleton's handler, not this instance.
     */
    public Plugin getMapPlugin(int groupNumber, int childIndex){
        return groupNumber == 1 ? MapManager.getInstance().getPluginHandler().getGroupOneTogglablePlugins().get(childIndex) : MapManager.getInstance().getPluginHandler().getGroupTwoTogglablePlugins().get(childIndex);
    }

    /**
     * Only plugins already marked enabled are activated; default plugins are included here.
     */
    public void activateEnabledPlugins(Context ctxt, GoogleMap map){

        if(mGroupOne != null) {
            for (Plugin plugin : mGroupOne) {
                if(plugin.isEnabled()) {
                    plugin.setActive(true, ctxt, map);
                }
            }
        }
        if(mGroupTwo != null) {
            for (Plugin plugin : mGroupTwo) {
                if(plugin.isEnabled()) {
                    plugin.setActive(true, ctxt, map);
                }
            }
        }
        if(mDefaultPlugins != null){
            for(Plugin plugin : mDefaultPlugins){
                if(plugin.isEnabled()){
                    plugin.setActive(true, ctxt, map);
                }
            }
        }
    }
    /**
     * Default plugins are not deactivated here, unlike in activateEnabledPlugins; the map argument
     * is passed as null.
     */
    public void deactivateEnabledPlugins(Context ctxt){

        if(mGroupOne != null) {
            for (Plugin plugin : mGroupOne) {
                if(plugin.isActive()) {
                    plugin.setActive(false, ctxt, null);
                }
            }
        }
        if(mGroupTwo != null) {
            for (Plugin plugin : mGroupTwo) {
                if(plugin.isActive()) {
                    plugin.setActive(false, ctxt, null);
                }
            }
        }
    }

    public boolean isGroupOneSingleSelection() {
        return mGroupOneSingleSelection;
    }

    public boolean isGroupTwoSingleSelection() {
        return mGroupTwoSingleSelection;
    }

}
