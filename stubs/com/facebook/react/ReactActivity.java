package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for React Native's ReactActivity: it shows the main component's name and the text of the
 * JS bundle it would run.
 */
public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    /** The bundle's path; null means the shipped asset index.android.bundle. */
    protected String getJSBundleFile() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String file = getJSBundleFile();
        try (InputStream in = file == null ? getAssets().open("index.android.bundle") : new FileInputStream(file)) {
            text.setText(getMainComponentName() + "\n" + new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            text.setText(e.toString());
        }
        setContentView(text);
    }
}
