/*
 * A lazily created singleton that reads the bundled emoji list once and groups its entries into
 * icons by category. The constructor opens the raw resource as UTF-8 and hands it to
 * parseEmojiList. A read failure is logged and rethrown unchecked, so getInstance fails rather
 * than returning a partial collection. categories keeps category names in file order, and
 * iconsByCategory holds each category's icons in file order.
 */
package app.model;

import app.common.Logger2;
import app.ui.Settings2;

import com.brirolia.mindly.huawei.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class IconImageCollection {
    public static IconImageCollection instance;
    public ArrayList<String> categories;
    public HashMap<String, ArrayList<IconImage>> iconsByCategory;
    /**
     * Synchronized so that concurrent first calls build only one collection.
     */
    public static synchronized IconImageCollection getInstance() {
        if (instance == null) {
            instance = new IconImageCollection();
        }
        return instance;
    }
    public IconImageCollection() {
        super();
        Logger2.buffer.add("IconImageCollection", ">>IconImageCollection: will now read emoji list");

        this.iconsByCategory = new HashMap<String, ArrayList<IconImage>>();
        this.categories = new ArrayList<String>();
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            stream = Settings2.context.getResources().openRawResource(R.raw.emoji_list);
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            this.parseEmojiList(reader);
        } catch (IOException e) {
            Logger2.logException("IconImageCollection", "COULD NOT READ ICON FILES - throwing exception", e);
            throw new RuntimeException(e);
        } finally {
            // close the reader, or the bare stream if the reader was never created
            Closeable closeable = reader != null ? reader : stream;
            // Closing the BufferedReader also closes the stream beneath it; any error raised by
            // close is ignored.
            if (closeable != null) try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
        Logger2.buffer.add("IconImageCollection", "<<IconImageCollection: done with reading emoji list");
    }
    /**
     * A line starting with "#" names the category for the entries that follow; entries before any
     * header fall under "UNKNOWN". A category's list is stored only when the next header or the
     * end of input arrives, and only if it is non-empty, so a header with no entries is not
     * recorded. A repeated header replaces the earlier list in the map and adds the name to
     * categories a second time.
     */
    public final void parseEmojiList (BufferedReader reader) throws IOException {
        ArrayList<IconImage> categoryIcons = new ArrayList<IconImage>();
        String category = "UNKNOWN";

        String line;
        while ((line = reader.readLine()) != null) {
            // This line can be either a category name (starting with a hash) or a ';'-separated emoji entry
            if (line.startsWith("#")) {
                if (categoryIcons.size() > 0) {
                    this.iconsByCategory.put(category, categoryIcons);
                    this.categories.add(category);
                    categoryIcons = new ArrayList<IconImage>();
                }
                category = line.substring(1).trim();
            } else {
                // The limit of 5 keeps any further ';' inside the fifth part. "a;b;c" gives three
                // parts and is skipped, while "a;b;c;d" is accepted with symbol "a" and name "b".
                String[] parts = line.split(";", 5);
                if (parts.length < 4) {
                    // skip malformed lines
                    continue;
                }
                String symbol = parts[0];
                String name = parts[1];
                categoryIcons.add(new IconImage(name, category, symbol));
            }
        }
        // Stores the last category, which no later header flushes.
        if (categoryIcons.size() > 0) {
            this.iconsByCategory.put(category, categoryIcons);
            this.categories.add(category);
        }
    }
}
