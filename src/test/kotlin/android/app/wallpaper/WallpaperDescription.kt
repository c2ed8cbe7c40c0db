/*
 * Stands in for android.app.wallpaper.WallpaperDescription (API 36), which Robolectric 4.18.1's
 * ShadowWallpaperManager names in its method signatures: on SDK 35 that class is missing, so
 * WallpaperManager could not even be loaded in the tests. Never used beyond being loadable.
 */
package android.app.wallpaper

/**
 * Declared in the platform's own package, so the name in the shadow's signatures resolves to this
 * class when classes load.
 */
class WallpaperDescription
