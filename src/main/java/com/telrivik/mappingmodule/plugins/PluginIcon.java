package com.telrivik.mappingmodule.plugins;

/**
 * This class will store the layer icon ID and the selected layered icon ID, this will be used under a
 * mapping plugin for the user to click to either enable or disable the plugin on the map
 */
public class PluginIcon {
    /**
     * This is the icon ID which will be displayed in the plugin section when the user activates the plugin and will be removed when the user deactivates the plugin
     */
    public int mIconID;
    /**
     * This is the icon ID which will be displayed when the plugin is added to the map
     */
    public int mBackgroundID;

    /**
     * This will create a plugin icon with the selected and deselected icons
     * @param iconID This is the icon ID which will be displayed in the plugin section when the user activates the plugin and will be removed when the user deactivates the plugin
     * @param backgroundID This is the icon ID which will be displayed when the plugin is added to the map
     */
    public PluginIcon(int iconID, int backgroundID){
        // Both values are stored as given with no check; they are exposed as public mutable
        // fields.
        mIconID = iconID;
        mBackgroundID = backgroundID;
    }
}
