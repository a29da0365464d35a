package net.elbenia.sermonnet.utils;

/**
 * MainActivity keeps one; the screens use the theme's fonts.
 */
public class FontManager {
}
