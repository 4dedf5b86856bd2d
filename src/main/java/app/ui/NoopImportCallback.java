/*
 * Converter listener that does nothing: the activity given to the constructor is dropped and every
 * converted idea is ignored.
 */
package app.ui;

import com.brirolia.mindly.highlights.MainActivity;

import app.common.ConverterListener;
import app.model.Idea;

public class NoopImportCallback implements ConverterListener {
    public NoopImportCallback(MainActivity mainActivity) {

    }

    @Override
    public void onConverted(Idea converted) {
    }
}
