/*
 * Plain record of a ski area's name, comment, uuid and parent area id.
 */
package com.telrivik.android.resortmanager;

public class SkiArea {

    public String mName;
    public String mComment;

    public String uuid;

    public long mParentSkiAreaID;
}
