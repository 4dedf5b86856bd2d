/*
 * Exposes an observable scale, observable size animations and extra data.
 */
package app.ui.model.event;

import app.observe.Observable;

public interface StateSource {
    public Observable<Double> getScale();
    public Observable<Animation> getSizes();
    public ExtraData getExtra();
}
