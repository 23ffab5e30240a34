// Stand-in for android.support.multidex.MultiDex (support library, not on Maven Central): a JVM
// host has no dex limit, so install does nothing.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
