package com.telrivik.mappingmodule.plugins;

/**
 * Every resource is nullable, and null means the default theme value is used for that item.
 */
public abstract class PluginTheme {

    /**
     * Some of the objects instantiated on the plugins will require a background, with this you will be able to set the default background for the plugin
     */
    private Integer mGroupBackgroundResource;

    /**
     * The spacer is the divider between plugins, this is the colour resource which will change the background colour of the spacer
     */
    private Integer mSpacerColourResource;

    /**
     * The side drawers which contain the plugins will require a background colour, you may set that colour here.
     */
    private Integer mDrawerBackgroundResource;

    /**
     * The background of the tab used to pull open the drawers.
     */
    private Integer mTabBackgroundResource;

    /**
     * The tab used to pull open the drawers.
     */
    private Integer mTabIconResource;

    /**
     * Whether or not the tab may be rotated for right to left languages.
     */
    private boolean mTabRotationAllowed;

    /**
     * Construct a theme, if a value is set to null then the default MappingManager theme value will be used.
     * @param groupBackgroundResource The background for any group of plugins.
     * @param spacerColourResource The colour used for the spacer which separates items in a group and separates groups in the drawer layout.
     * @param drawerBackgroundResource The background of the drawer layout.
     * @param tabBackgroundResource The background of the tab used to pull open the drawers.
     * @param tabIconResource The icon of the tab used to pull open the drawers.
     * @param enableTabRotation Whether or not the tab may be rotated if the device has a right to left language.
     */
    public PluginTheme(Integer groupBackgroundResource, Integer spacerColourResource, Integer drawerBackgroundResource, Integer tabBackgroundResource, Integer tabIconResource, Boolean enableTabRotation){
        mGroupBackgroundResource = groupBackgroundResource;
        mSpacerColourResource = spacerColourResource;
        mDrawerBackgroundResource = drawerBackgroundResource;
        mTabBackgroundResource = tabBackgroundResource;
        mTabIconResource = tabIconResource;
        // A null rotation flag defaults to allowing rotation rather than forbidding it.
        if(enableTabRotation == null){
            mTabRotationAllowed = true;
        }
        else{
            mTabRotationAllowed = enableTabRotation;
        }
    }

    /**
     * Spacer colour is stored but has no getter here.
     */
    public Integer getGroupBackgroundResource() {
        return mGroupBackgroundResource;
    }

    public Integer getDrawerBackgroundResource() {
        return mDrawerBackgroundResource;
    }

    public Integer getTabBackgroundResource() {
        return mTabBackgroundResource;
    }

    public Integer getTabIconResource() {
        return mTabIconResource;
    }

    public boolean isTabRotationAllowed() {
        return mTabRotationAllowed;
    }
}
