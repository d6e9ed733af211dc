/*
 * Stand-in for the Facebook Android SDK 3.x OpenGraphObject, not the real SDK: an object to be
 * posted, kept as plain properties.
 */
package com.facebook.model;

import java.util.List;

public interface OpenGraphObject extends GraphObject {

    public void setTitle(String title);

    public void setUrl(String url);

    public void setDescription(String description);

    public void setImageUrls(List<String> urls);

    public void setData(GraphObject data);

    public static final class Factory {

        public static OpenGraphObject createForPost(String type) {
            OpenGraphObject object = GraphObject.Factory.create(OpenGraphObject.class);
            object.setProperty("type", type);
            return object;
        }
    }
}
