package com.dravalix;

import android.content.Context;

/**
 * Looks up resource ids by name, so the plug-in needs no generated R class.
 */
class RUtils {

	static int string(Context context, String name) {
		// Returns 0 when the app package has no string with that name.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
