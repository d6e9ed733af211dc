/*
 * Stand-in for the Facebook Android SDK 3.x OpenGraphAction, not the real SDK: an action to be
 * posted, kept as plain properties.
 */
package com.facebook.model;

import java.util.List;

public interface OpenGraphAction extends GraphObject {

    public void setType(String type);

    public void setMessage(String message);

    public void setImageUrls(List<String> urls);

    public void setExplicitlyShared(boolean explicitlyShared);
}
