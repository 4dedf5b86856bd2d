/*
 * Callback that receives the Idea produced by a conversion.
 */
package app.common;

import app.model.Idea;

public interface ConverterListener {
    public void onConverted(Idea result);
}
