package com.lordarex.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Finds the SDK's resources by their names, "R.type.name", in the app that links the SDK.
 */
public class ResourceUtils {

    /** 0 when there is no such resource. */
    public static int getResourceID(Context context, String key) {
        String[] parts = key.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getString(Context context, String key) {
        return context.getString(getResourceID(context, key));
    }

    public static View getView(Activity activity, String key) {
        return activity.findViewById(getResourceID(activity, key));
    }

    public static View getViewByParent(View parent, String key) {
        return parent.findViewById(getResourceID(parent.getContext(), key));
    }

    /** Shows the string named by key, or key itself when it names none (a server's message). */
    public static void showTip(Context context, String key) {
        int id = key == null || !key.startsWith("R.string.") ? 0 : getResourceID(context, key);
        Toast.makeText(context, id == 0 ? key : context.getString(id), Toast.LENGTH_SHORT).show();
    }

    public static Properties getProperties(Context context, String key) throws IOException {
        Properties properties = new Properties();
        InputStream in = context.getResources().openRawResource(getResourceID(context, key));
        try {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
        return properties;
    }
}
