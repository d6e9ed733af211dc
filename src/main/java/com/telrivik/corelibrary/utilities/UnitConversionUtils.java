package com.telrivik.corelibrary.utilities;

import android.content.Context;
import android.util.TypedValue;

public class UnitConversionUtils {

    /**
     * Boxed, so callers can take intValue() or pass it on where a float is wanted.
     */
    public static Float dipToPixels(Context ctxt, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctxt.getResources().getDisplayMetrics());
    }

    public static float pixelToDip(Context ctxt, float px) {
        return px / ctxt.getResources().getDisplayMetrics().density;
    }
}
