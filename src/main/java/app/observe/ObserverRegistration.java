package app.observe;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps one observer callback, which the constructor requires to be non-null. Equality, hashing
 * and toString go through the callback alone, so two registrations of the same function object are
 * equal, and toString reads ObserverRegistration(callback=…). Observable keys registrations by id,
 * so equal registrations can still coexist there.
 */
public final class ObserverRegistration<T> {
    public final Function1<T, Unit> callback;

    public ObserverRegistration(Function1<? super T, Unit> callback) {
        super();
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = (Function1) callback;
    }

    public int hashCode() {
        Function1 callback = this.callback;
        return callback != null ? callback.hashCode() : 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("ObserverRegistration(callback=");
        builder.append(this.callback);
        builder.append(")");

        return builder.toString();
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ObserverRegistration) {
                ObserverRegistration registration = (ObserverRegistration) other;
                if (Intrinsics.areEqual(this.callback, registration.callback)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
