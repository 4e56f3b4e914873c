/*
 * Resolves resources of the app's own package by name and type, then loads them. ContextHolder
 * must hold a context first.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.miniqb.basemodule.app.ContextHolder;

/** The app's own resources, looked up by name through ContextHolder's context. */
public class ResourceUtils {
    public static int getIdentifier(String name, String type) {
        Context context = ContextHolder.getContext();
        // Android returns 0 when no resource has this name and type, and the loaders below then
        // throw Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDimensionPixelSize(String name) {
        return ContextHolder.getContext().getResources().getDimensionPixelSize(getIdentifier(name, "dimen"));
    }

    public static Drawable getDrawable(String name) {
        return ContextHolder.getContext().getDrawable(getIdentifier(name, "drawable"));
    }

    public static int getColor(String name) {
        return ContextHolder.getContext().getColor(getIdentifier(name, "color"));
    }
}
