package app.observe;

import i.p;
import i.u.b.l_2;
import i.u.c.j_2;

public final class ObserverRegistration<T> {
    public final l_2<T, p> callback;

    public ObserverRegistration(l_2<? super T, p> callback) {
        super();
        j_2.e(callback, "callback");
        this.callback = (l_2) callback;
    }

    public int hashCode() {
        l_2 callback = this.callback;
        return callback != null ? callback.hashCode() : 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("ObserverRegistration(callback=");
        builder.append(this.callback);
        builder.append(")");

        return builder.toString();
    }

    /**
     * Equality and hash depend only on the callback, so two registrations of one callback are
     * equal, though Observable keeps both under separate ids.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ObserverRegistration) {
                ObserverRegistration registration = (ObserverRegistration) other;
                if (j_2.b(this.callback, registration.callback)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
