/*
 * Represents one emoji icon, identified by category and symbol, whose picture comes from a bundled
 * SVG asset and is rendered to bitmaps on demand. The SVG is parsed once and kept, the
 * default-size bitmap is cached, and equality ignores the emoji name. For storage, writeTo emits
 * name, category and symbol as JSON. readFrom maps those fields back to the shared instance held
 * by IconImageCollection rather than creating a new object.
 */
package app.model;

import app.common.Logger2;
import app.ui.Settings2;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.caverock.androidsvg.SVG;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class IconImage {
    public String emojiName;
    public String category;
    public String symbol;
    public Bitmap icon;
    public Bitmap scaledBitmap;
    public Bitmap thumbnailBitmap;
    public SVG svg;

    public IconImage(String emojiName, String category, String symbol) {
        this.emojiName = emojiName;
        this.category = category;
        this.symbol = symbol;
    }

    /**
     * Renders at 28 dp on the first call and returns the cached bitmap after that.
     */
    public Bitmap getDefaultBitmap() {
        if (this.icon == null) {
            this.icon = this.renderBitmap(28);
        }
        return this.icon;
    }

    /**
     * The output is a square whose side is the given dp size converted to pixels, cleared to
     * transparent before the SVG is drawn onto it.
     */
    public Bitmap renderBitmap (int dpSize) {
        int pxSize = Settings2.dpToPxScaled(dpSize);
        if (this.svg == null) {
            try {
                // The asset path drops the first three characters of the emoji name. Any load
                // failure is rethrown unchecked, so a name shorter than three characters fails
                // here as well.
                String path = "twemoji/" + this.emojiName.substring(3) + ".svg";
                AssetManager manager = Settings2.context.getAssets();
                this.svg = SVG.getFromAsset(manager, path);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pxSize, pxSize, Bitmap.Config.ARGB_8888);
        // The bitmap is tagged with the display's density, so it is treated as being at that
        // density when drawn.
        bitmap.setDensity(Settings2.displayMetrics.densityDpi);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        this.svg.renderToCanvas(canvas);
        return bitmap;
    }

    public void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("name").value(this.emojiName);
        writer.name("category").value(this.category);
        writer.name("symbol").value(this.symbol);
        writer.endObject();
    }
    public static IconImage readFrom(JsonReader reader) throws JSONException, IOException {
        reader.beginObject();
        String category = null;
        String symbol = null;

        while (reader.hasNext()) {
            String fieldName = reader.nextName();
            if (fieldName.equalsIgnoreCase("name")) {
                // the name is not needed for the lookup below
                if (!reader.peek().equals(JsonToken.NULL)) reader.nextString();
                else reader.nextNull();
            } else if (fieldName.equalsIgnoreCase("category")) {
                // Trimmed so that a category with surrounding spaces still matches the
                // collection's keys, which are trimmed when parsed.
                category = reader.nextString().trim();
            } else if (fieldName.equalsIgnoreCase("symbol")) {
                symbol = reader.nextString();
            } else if (fieldName.equalsIgnoreCase("@class")) {
                reader.skipValue(); // ignore this name and value, we know this is an IconImage
            } else {
                Logger2.logWarning("IconImage", "--readFrom: Will skip value for unknown field '" + fieldName + "'");
                reader.skipValue(); // unknown field, ignore this name and value
            }
        }
        reader.endObject();

        ArrayList<IconImage> list = IconImageCollection.getInstance().iconsByCategory.get(category);
        if (list != null) {
            int i = list.indexOf(new IconImage(null, category, symbol));
            if (i >= 0) return list.get(i);

        }
        return null;
    }

    /**
     * emojiName plays no part, so two icons with the same category and symbol are equal whatever
     * their names.
     */
    @Override
    public boolean equals(Object another) {
        if (another == null) return false;
        if (!(another instanceof IconImage)) return false;
        IconImage icon = (IconImage)another;
        return icon.symbol.equals(this.symbol) && icon.category.equals(this.category);
    }
    /**
     * The sum of the two field hashes, consistent with equals.
     */
    @Override
    public int hashCode() {
        return this.symbol.hashCode() + this.category.hashCode();
    }
}
