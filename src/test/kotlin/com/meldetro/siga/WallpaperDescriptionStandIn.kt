// Stand-in for android.app.wallpaper.WallpaperDescription (API 36): Robolectric 4.18.1's ShadowWallpaperManager names it, SDK 35's android-all lacks it.
package android.app.wallpaper

class WallpaperDescription
