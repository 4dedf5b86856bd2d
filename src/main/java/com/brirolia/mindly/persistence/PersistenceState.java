package com.brirolia.mindly.persistence;

import app.common.BooleanCallback;
import app.common.FileCallback;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.model.Idea;
import app.model.ImageKey;
import app.persistence.DocumentBundle;
import app.persistence.DocumentSummary;
import app.persistence.IdeaDocument;
import app.persistence.IndexDocument;

import java.io.InputStream;

/**
 * Base class of the persistence states.
 *
 */
public abstract class PersistenceState {

    /**
     * Create a document for the given idea
     * The new document is saved and then handed to the listener.
     *
     */
    public abstract void createDocument(Idea idea, LocalizationListener listener);

    /**
     * Update/save the given document
     */
    public abstract void updateDocument(IdeaDocument document, BooleanCallback callback);

    /**
     * Fetch a document and hand it to the listener.
     * @param fileURL   The URL.fullPath() String of the Idea document
     * @param listener  A listener to get called when active State has retrieved the file.
     *                   Null will be sent back if no file could be read.
     */
    public abstract void fetchDocument(String fileURL, LocalizationListener listener);

    /**
     * Delete a document
     */
    public abstract void deleteDocument(String fileURL, BooleanCallback callback);

    /**
     * Load from a DocumentBundle the contents of the Index Document
     */
    public abstract void loadIndexDocument(DocumentBundle data);

    /**
     * Perform any setup necessary to enable the Persistence layer to
     * perform its tasks (Called upon state changes)
     */
    public void enterState() {
        // Reads and writes made through enterState, cleanupState and isActive all hold this
        // instance's lock, so a change on one thread is seen by isActive on another. Subclasses
        // must call super to keep this flag correct.
        synchronized (this) {
            active = true;
        }
    }

    /**
     * Perform any state clean-up which would be recommended when the
     * Persistence layer is no longer needed (Called upon state changes)
     */
    public void cleanupState() {
        // After this, isActive returns false, and any pending callbacks that check it stop their
        // work.
        synchronized (this) {
            active = false;
        }
    }
    /**
     * Starts as false until enterState runs.
     */
    public boolean active;
    /**
     * Check if this state is still active, this is used for example to verify
     * if index document load was not cancelled by a state change
     */
    public boolean isActive() {
        // Logs only when the state is inactive, and returns the flag under the same lock that
        // enterState and cleanupState use.
        synchronized (this) {
            if (!active) Logger2.buffer.log("PersistenceState", "This state " + getClass().getName() + " is not active. Most probably caller will now cancel operation.");
            return active;
        }
    }

    public abstract void provideAttachment2(final ImageKey key, final FileCallback callback);
    public abstract void storeAttachment2(final ImageKey key, final InputStream inputStream, final BooleanCallback callback);

    public interface StateCallback {
        void onStatusChanged(PersistenceState state, SyncState status);
        void onDocumentExists(PersistenceState state, String fileUrl);
        void onProxyDocument(PersistenceState state, DocumentSummary proxy);
        void onIndexDocument(PersistenceState state, IndexDocument index);
        void proxyDeleted(PersistenceState state, String fileUrl);
    }
    
    public enum SyncState {

        INITIAL,
        
        OFFLINE,
        
        CREDENTIALS_ERROR,
        
        ONLINE,
        
        SYNC,
  
        IDLE ;
    }
    
    
}
