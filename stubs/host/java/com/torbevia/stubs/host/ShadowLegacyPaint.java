// Part of the stand-in for the host's PdfDocument, which Robolectric can't run: in the LEGACY
// graphics mode Robolectric's Paint keeps its colour, size and style in its shadow, and neither
// `new Paint(paint)` (text size, alignment, typeface) nor `paint.set(paint)` copies them all. Text
// layouts draw with such a copy (StaticLayout draws with `workPaint.set(paint)`), so their text
// would reach the PDF page's canvas without colour or size. This shadow copies every setting; in
// the NATIVE graphics mode Robolectric's own native Paint is kept.
// Registered for every test run in src/test/resources/robolectric.properties.
package com.torbevia.stubs.host;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@Implements(value = Paint.class, shadowPicker = ShadowLegacyPaint.Picker.class)
public class ShadowLegacyPaint extends ShadowPaint {
    /** This shadow in the LEGACY graphics mode, Robolectric's native Paint in the NATIVE one. */
    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowLegacyPaint.class, ShadowNativePaint.class);
        }
    }

    @RealObject
    private Paint realPaint;

    @Override
    @Implementation
    protected void __constructor__(Paint paint) {
        super.__constructor__(paint);
        copySettings(paint);
    }

    @Implementation
    protected void set(Paint source) {
        if (source == realPaint)
            return;
        ReflectionHelpers.callInstanceMethod(Paint.class, realPaint, "setClassVariablesFrom", ClassParameter.from(Paint.class, source));
        copySettings(source);
    }

    private void copySettings(Paint source) {
        ShadowPaint from = Shadow.extract(source);
        try {
            for (Field field : ShadowPaint.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(RealObject.class))
                    continue;
                field.setAccessible(true);
                field.set(this, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
