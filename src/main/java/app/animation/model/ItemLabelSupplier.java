/*
 * Lazily builds the header view definition for one section, or returns null when the index is zero
 * or below. The title normally comes from the section's text. While a section edit is active, the
 * section being edited shows the in-progress title and every other section's header is disabled.
 */
package app.animation.model;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@SuppressWarnings("WeakerAccess")
public final class ItemLabelSupplier extends Lambda<SectionHeaderViewDef> implements Function0<SectionHeaderViewDef> {

    public final int index;
    public final IdeaListSection item;
    public final ListItemMarker selection;
    public final SectionEditor editing;

    /**
     * The index controls whether a header is produced; selection and editing decide its edit
     * state and title.
     */
    public ItemLabelSupplier(int index, IdeaListSection section, ListItemMarker selection, SectionEditor editing) {
        super(0);
        this.index = index;
        item = section;
        this.selection = selection;
        this.editing = editing;
    }

    @Override
    public SectionHeaderViewDef invoke() {
        EditState editState = EditState.enabled;
        String sectionTitle = "";
        // Index 0 and below get no header, so the first section is rendered without one.
        if (this.index <= 0) {
            return null;
        }
        // A null section text becomes an empty title rather than reaching the view definition.
        sectionTitle = this.item.text == null ? "" : this.item.text;

        SectionBeingEdited edited = this.selection instanceof SectionBeingEdited ? (SectionBeingEdited) this.selection : null;
        if (edited != null) {
            if (Intrinsics.areEqual(edited.sectionIdentifier, this.item.identifier)) {
                // Editing is shown only when no SectionEditor is active and the edit is not
                // ending; otherwise the state stays enabled, though the in-progress title is still
                // used.
                if (editing==null&&!edited.isEnding) {
                    editState = EditState.editing;
                }
                sectionTitle = edited.sectionTitle;
            }
            else {
                editState = EditState.disabled;
            }
        }

        return new SectionHeaderViewDef(this.item.identifier, sectionTitle, editState);
    }
}
