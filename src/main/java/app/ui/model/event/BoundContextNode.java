/*
 * ContextBinder that always yields one fixed GContext. bind returns the held context only when the
 * requested component key equals its component key and the state key equals its store's key. Any
 * other pair goes to failWithMessage, so callers never receive a different context. Equality and
 * hashing depend only on the wrapped context.
 */
package app.ui.model.event;

import app.view.compat.ViewCompatHelpers;

import java.util.Objects;

public final class BoundContextNode implements ContextBinder {
    public final GContext ctx;

    public BoundContextNode(GContext ctx) {
        super();
        this.ctx = ctx;
    }

    @Override
    public GContext bind(String componentKey, String stateKey) {
        if (Objects.equals(componentKey, ctx.componentKey)
            && Objects.equals(stateKey, ctx.store.key)) {
            return ctx;
        }
        ViewCompatHelpers.failWithMessage("Rebinding is only allowed for same component and state");
        // If failWithMessage returns, throw null raises a NullPointerException, so the method
        // never ends without a result.
        throw null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof BoundContextNode) {
            BoundContextNode that = (BoundContextNode) other;
            if (Objects.equals(ctx, that.ctx)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ctx != null ? ctx.hashCode() : 0;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("GBoundContextNode(ctx=").append(ctx).append(")").toString();
    }
}
