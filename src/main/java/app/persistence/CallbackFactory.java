/*
 * Keeps a PersistenceController in its public store field for other code to read.
 */
package app.persistence;

import app.common.Placeholder;

public class CallbackFactory implements Placeholder {
    public final PersistenceController store;

    public CallbackFactory(PersistenceController store) {
        this.store = store;
    }
}
