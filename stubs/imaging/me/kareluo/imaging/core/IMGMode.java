// Stand-in for me.kareluo.imaging: the editing modes.
package me.kareluo.imaging.core;

public enum IMGMode {
    NONE,
    DOODLE,
    MOSAIC,
    CLIP
}
