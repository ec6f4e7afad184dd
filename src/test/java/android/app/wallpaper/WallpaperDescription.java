// Empty stand-in for an API 36 class that Robolectric 4.18.1's wallpaper shadow names and SDK 35's
// android-all lacks. It only lets WallpaperManager load under the test host.
package android.app.wallpaper;

/**
 * Declares no members of its own; only the type name needs resolving.
 */
public class WallpaperDescription {
}
