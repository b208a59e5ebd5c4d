package com.taltator.addapptr;

/**
 * Sizes of placements. The extension sends ordinals, so the first four keep their positions.
 */
public enum PlacementSize {
    Banner320x53,
    Banner768x90,
    Banner300x250,
    Fullscreen,
    /**
     * Added last, so the earlier ordinals keep their positions. Rules name sizes by constant name.
     */
    Banner468x60
}
