// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.bitmap.callback;

/** Where a loaded bitmap came from; this stand-in has no cache, so always the URI. */
public enum BitmapLoadFrom { URI }
