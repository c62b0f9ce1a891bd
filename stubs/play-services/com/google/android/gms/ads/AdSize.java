// Stand-in for Google Play services ads (not served by any registry here): the banner size the
// app asks for. Shows and loads nothing.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
