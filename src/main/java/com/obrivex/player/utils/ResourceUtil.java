/*
 * Resolves resource ids by name at run time against the calling app's package. The typed getters
 * ask Resources.getIdentifier and get 0 when nothing matches. The styleable getters instead search
 * the generated R class by reflection, because styleable entries are fields of R.styleable rather
 * than resources the table can name.
 */
package com.obrivex.player.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 
 * 资源 工厂
 * 
 */
public class ResourceUtil {

    /**
     * Example: getLayoutId(ctx, "activity_main") returns the same int as R.layout.activity_main in
     * the host package, or 0 if that name is absent.
     */
    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getAnimId(Context context, String anim) {
        return context.getResources().getIdentifier(anim, "anim", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawable) {
        return context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
    }

    public static int getId(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String color) {
        return context.getResources().getIdentifier(color, "color", context.getPackageName());
    }

    public static int getAttritId(Context context, String attrit) {
        return context.getResources().getIdentifier(attrit, "attr", context.getPackageName());
    }

    public static int getDimenId(Context context, String dimen) {
        return context.getResources().getIdentifier(dimen, "dimen", context.getPackageName());
    }

    // Looks up a field of the app's generated R class by reflection
    private static Object getResourceId(Context context, String resName, String resType) {
        Object res = null;
        String packageName = context.getPackageName();
        String rClassName = packageName + ".R";
        try {
            Class rClass = Class.forName(rClassName);
            Class[] resourceClasses = rClass.getClasses();
            int classCount = resourceClasses.length;

            for (int i = 0; i < classCount; ++i) {
                Class typeClass = resourceClasses[i];
                String typeName = typeClass.getSimpleName();
                // Only the first nested class whose simple name equals resType is searched; the
                // outer break ends the scan even when no field in it matched.
                if (typeName.equals(resType)) {
                    Field[] fields = typeClass.getFields();
                    int fieldCount = fields.length;
                    for (int j = 0; j < fieldCount; ++j) {
                        Field field = fields[j];
                        String name = field.getName();
                        if (name.equals(resName)) {
                            System.out.println(name);
                            // Fields of R are static, so the instance argument is null; the value
                            // is an Integer for a single attribute index or an int[] for a whole
                            // attribute set.
                            res = field.get(null);
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // A missing R class or any reflection failure is only printed, and null is returned.
            e.printStackTrace();
        }
        return res;
    }

    public static int getStyleable(Context context, String name) {
        // The name must be an int field of R.styleable; a null result makes this unboxing throw
        // NullPointerException.
        return ((Integer) getResourceId(context, name, "styleable")).intValue();
    }

    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) getResourceId(context, name, "styleable");
    }

}
