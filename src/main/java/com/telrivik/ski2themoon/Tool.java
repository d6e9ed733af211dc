/*
 * Declares a named, described action run with a Context and an index.
 */
package com.telrivik.ski2themoon;

import android.content.Context;

public interface Tool {
    public void run(final Context ctxt, int index);
    public String name();
    public String description();
}
