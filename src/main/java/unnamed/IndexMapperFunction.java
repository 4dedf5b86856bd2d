/*
 * Turns an index into a lookup result through the object in target: kind 0 calls findItem on an
 * ItemIndexLookup, kind 1 calls findDock on a DockIndexLookup, and other kinds throw. Any Number
 * is accepted and narrowed with intValue.
 */
package unnamed;

import app.animation.model.DockIndexLookup;
import app.animation.model.ItemIndexLookup;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IndexMapperFunction extends Lambda implements Function1 {
	public final int kind;
	public final Object target;

	@Override
	public final Object invoke(Object index) {
		int kind = this.kind;
		if (kind != 0) {
			if (kind != 1) {
				throw null;
			}
			int position = ((Number) index).intValue();
			return ((DockIndexLookup) target).findDock(position);
		}
		int position = ((Number) index).intValue();
		return ((ItemIndexLookup) target).findItem(position);
	}

	public IndexMapperFunction(int kind, Object target) {
		super(1);
		this.kind = kind;
		this.target = target;
	}
}
