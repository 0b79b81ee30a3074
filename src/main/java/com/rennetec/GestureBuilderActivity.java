package com.rennetec;

import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Environment;

import java.io.File;

/**
 * Holds the gesture library kept in the file "gestures" in external storage. Nothing opens it as
 * a screen: CreateGestureActivity only saves its store.
 */
public class GestureBuilderActivity {

	private static GestureLibrary sStore;

	public static GestureLibrary getStore() {
		if (sStore == null) {
			sStore = GestureLibraries.fromFile(new File(Environment.getExternalStorageDirectory(), "gestures"));
			sStore.load();
		}
		return sStore;
	}
}
