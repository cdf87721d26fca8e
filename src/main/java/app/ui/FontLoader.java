/*
 * Turns font file paths into a Typeface. On API 29 and later it builds a family from the base
 * file, chains each fallback file in array order and ends with the system sans-serif. Earlier
 * versions load only the legacy file and keep the result in a static map keyed by path, so
 * repeated calls with the same path return the same object.
 */
package app.ui;

import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.os.Build;

import java.io.File;
import java.util.HashMap;

public final class FontLoader {
    /**
     * Only the pre-29 branch reads or writes this map; the map is a plain HashMap shared by all
     * callers.
     */
    public static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    // Build custom typeface with fallbacks
    public static Typeface loadTypeface(String legacyPath, String base, String[] fallbacks) {
        Typeface typeface = null;
        if (Build.VERSION.SDK_INT >= 29) {
            File baseFile = new File(base);
            FontFamily family = null;
            try {
                family = new FontFamily.Builder(new Font.Builder(baseFile).build()).build();
            } catch (Exception e) {
            }
            // Without the base font there is no typeface to build; the caller keeps its own.
            if (family == null) {
                return null;
            }
            Typeface.CustomFallbackBuilder fallBuilder = new Typeface.CustomFallbackBuilder(family);
            // Glyphs missing from the base are looked up in the fallback families in the order
            // they are added, and only then in the system font.
            for (String fallback : fallbacks) {
                File fallbackFile = new File(fallback);
                // a fallback that fails to load leaves the previous family in place
                try {
                    family = new FontFamily.Builder(new Font.Builder(fallbackFile).build()).build();
                } catch (Exception e) {
                }
                fallBuilder.addCustomFallback(family);
            }
            fallBuilder.setSystemFallback("sans-serif");
            typeface = fallBuilder.build();
        } else {
            if (typefaceCache.containsKey(legacyPath)) {
                typeface = typefaceCache.get(legacyPath);
            } else {
                // Whatever createFromFile returns is cached under this path, so later calls with
                // the same path never reload the file.
                typeface = Typeface.createFromFile(legacyPath);
                typefaceCache.put(legacyPath, typeface);
            }
        }
        return typeface;
    }
}
