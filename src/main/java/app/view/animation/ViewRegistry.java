/*
 * ExtraData that maps key paths to GView objects, kept in insertion order by a LinkedHashMap.
 */
package app.view.animation;

import app.observe.KeyPath;
import app.ui.model.event.ExtraData;

import com.brirolia.mindly.library.generated.GView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ViewRegistry implements ExtraData {

    public Map<KeyPath, GView> views = new LinkedHashMap<>();
}
