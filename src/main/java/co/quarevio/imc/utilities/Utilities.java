package co.quarevio.imc.utilities;

import android.view.View;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.List;

public class Utilities {

    /**
     * The view's tag when it is of the given class, else null.
     */
    public static <T> T getTag(Class<T> clazz, View view) {
        Object tag = view.getTag();
        return clazz.isInstance(tag) ? clazz.cast(tag) : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] spreadList(List<T> list, Class<T> clazz) {
        return list.toArray((T[]) Array.newInstance(clazz, list.size()));
    }

    public static boolean isClassSerializable(Class<?> clazz) {
        return clazz != null && Serializable.class.isAssignableFrom(clazz);
    }

    /**
     * "SECURITY" gives "Security".
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * Ids for views built in code; they stay below the ids that aapt gives to resources.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
