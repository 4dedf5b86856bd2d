package app.observe;

import app.ui.model.event.Animation;
import app.ui.model.event.ExtraData;
import app.ui.model.event.StateSource;
import app.view.animation.ViewRegistry;

/**
 * Groups shared state channels: getSizes returns an Animation observable, getScale a Double
 * observable, and getExtra a ViewRegistry typed as ExtraData. Each is created once per instance,
 * and the getters always return those same objects.
 */
public final class AppObservables implements StateSource {


    public final ExtraData extra = new ViewRegistry();
    public final Observable<Animation> stateObservers = new Observable();
    public final Observable<Double> doubleObservers = new Observable();


    public Observable<Double> getScale() {
        return this.doubleObservers;
    }

    public ExtraData getExtra() {
        return this.extra;
    }

    public Observable<Animation> getSizes() {
        return this.stateObservers;
    }
}
