package com.telrivik.ski2themoon.mapping;

import android.content.Context;

import com.telrivik.mappingmodule.plugins.PluginHandler;

/**
 * Overriding class of the PluginHandler to add the Ski2theMoon specific mapping plugins.
 */
public class S2TMPluginHandler extends PluginHandler {

    public S2TMPluginHandler(Context ctxt) {
        super(false, false, null);

        // Add custom mapping plugins
        addDefaultPlugin(new LiveActivityDisplayPlugin(ctxt, true));
        // The boolean is the default-enabled flag given to each plugin: the live display is on by
        // default, the history display is not.
        addDefaultPlugin(new HistoryActivityDisplayPlugin(ctxt, false));
    }
}
