/*
 * Abstract base for rows in an idea list: subclasses supply docking mode, the DocumentSummary
 * shown, and their IdeaView and SmallDockView; only the string key is stored here.
 */
package com.brirolia.mindly.base;

import app.persistence.DocumentSummary;

import android.content.Context;

public abstract class IdeaListViewItem extends CompositeView {

    public IdeaListViewItem(final Context c) {
        super(c);
    }

    public abstract void setDockingMode(boolean dockingMode);
    public abstract DocumentSummary getIdeaProxy();
    public abstract void setIdeaProxy(DocumentSummary i);
    public abstract IdeaView getIdeaView();
    public abstract SmallDockView getDockView();
    public String key;

    public void setKey(final String string) {
        key = string;
    }

}
