/*
 * Holds the sync state for one Dropbox folder: status flags, an index entry, a map of document id
 * to DocumentInfo, pending work and local file sets. Only the format version, the index and the
 * document map are saved; readFrom and writeTo move them through a UTF-8 JSON object using
 * parseState and writeJson. Flags, task lists and file sets live only in memory. The copy
 * constructor duplicates the containers so a copy can be edited without changing the source's
 * collections.
 */
package com.brirolia.mindly.dropbox;

import app.common.Logger2;
import app.dropbox.sync.DocumentInfo;
import app.dropbox.sync.FileInfo;
import app.dropbox.sync.VoidBackgroundTask;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;

public class DropboxFolderManagerState 
{
	public boolean active = true;
	public boolean verified;
	public boolean locked;
	public boolean loaded;
	public boolean changed;
	public boolean stale;
	public boolean ready;
	public boolean paused;
	public boolean deleted;
	
	public String formatVersion = "1";
	/**
	 * Starts as an entry with an empty file info, so index is non-null unless it is replaced.
	 */
	public DocumentInfo index = new DocumentInfo(FileInfo.EMPTY, null, null);
	public HashMap<String, DocumentInfo> documents = new HashMap<String, DocumentInfo>();
	public HashSet<String> pendingIds = new HashSet<String>();
	public ArrayList<String> pendingPaths = new ArrayList<String>();
	public ArrayList<VoidBackgroundTask> uploads = new ArrayList<VoidBackgroundTask>();
	public ArrayList<VoidBackgroundTask> downloads = new ArrayList<VoidBackgroundTask>();
	public AttachmentSyncState syncState = AttachmentSyncState.NeedsSync;

	public HashSet<String> ignoredNames = new HashSet<String>();
	public HashSet<File> localFiles = new HashSet<File>();
	public HashSet<File> staleFiles = new HashSet<File>();
	public HashSet<File> newFiles = new HashSet<File>();

	/**
	 * Reads one JSON object; key matching ignores case, and any key other than documents, index or
	 * fileFormatVersion is logged and skipped. Fields not in the JSON keep their defaults.
	 */
	public static DropboxFolderManagerState parseState(JsonReader jsonReader) throws JSONException, IOException {
		DropboxFolderManagerState state = new DropboxFolderManagerState();

		state.documents = new HashMap<String, DocumentInfo>();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String fieldName = jsonReader.nextName();
			if (fieldName.equalsIgnoreCase("documents")) {
				jsonReader.beginObject();
				while (jsonReader.hasNext()) {
					// Each member name of the documents object is a document id, and its value is
					// parsed by DocumentInfo.readFrom; a repeated id keeps the last value.
					String documentId = jsonReader.nextName();
					DocumentInfo info = DocumentInfo.readFrom(jsonReader);
					state.documents.put(documentId, info);
				}
				jsonReader.endObject();
			}
			else {
				if (fieldName.equalsIgnoreCase("index")) {
					state.index = DocumentInfo.readFrom(jsonReader);
				}
				else {
					if (fieldName.equalsIgnoreCase("fileFormatVersion")) {
						state.formatVersion = jsonReader.nextString();
					}
					else {
						Logger2.logWarning("DropboxFolderManagerState", "--readFrom: Will skip value for unknown field '" + fieldName + "'");
						jsonReader.skipValue();
					}
				}
			}
		}
		jsonReader.endObject();
		return state;
	}

	public static DropboxFolderManagerState readFrom(InputStream inputStream) throws JSONException, IOException 
	{
		Logger2.buffer.log("DropboxFolderManagerState", ">>readFrom: Starting reading stream");
		// Closes the stream itself if the reader could not be created, otherwise the reader
		Closeable closeable = inputStream;
		DropboxFolderManagerState state;

		try {
			// Once the reader exists, closing it also closes the wrapped stream, which is why
			// closeable is switched to it.
			JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
			closeable = jsonReader;
			state = DropboxFolderManagerState.parseState(jsonReader);
		}
    	finally
    	{
	    	try{
	    		// Close errors are ignored; an exception from parsing still propagates after the
	    		// close.
	    		closeable.close();
        	}
        	catch(Exception e) {}
    	}
		Logger2.buffer.log("DropboxFolderManagerState", "<<readFrom: Finished reading stream");
		return state;
	}
	public void writeJson(JsonWriter jsonWriter) throws JSONException, IOException
	{
		jsonWriter.beginObject();
		jsonWriter.name("fileFormatVersion").value(this.formatVersion);
		// The index key is written only when index is non-null; parseState then leaves the default
		// index in place.
		if (this.index != null) {
			jsonWriter.name("index");
			this.index.writeTo(jsonWriter);
		}
		jsonWriter.name("documents");
		jsonWriter.beginObject();
		for (Map.Entry<String, DocumentInfo> e : this.documents.entrySet()) {
			DocumentInfo doc = (DocumentInfo)e.getValue();
			// Documents with no input, current or output version are left out, so a write then
			// read drops them from the map.
			boolean hasVersions = doc.input != null || doc.current != null || doc.output != null;
			if (hasVersions) {
				jsonWriter.name((String)e.getKey());
				doc.writeTo(jsonWriter);
			}
		}
		jsonWriter.endObject();
		jsonWriter.endObject();
	}
	public void writeTo(OutputStream outputStream) throws JSONException, IOException
	{
		Logger2.buffer.log("DropboxFolderManagerState", ">>writeTo");
		// Tracks the outermost stream created so far, so that it is the one closed
		Closeable closeable = null;
    	try
    	{
    		BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream, 8192);
    		closeable = bufferedOutput;
    		OutputStreamWriter disp = new OutputStreamWriter(bufferedOutput, "UTF-8");
    		closeable = disp;
    		BufferedWriter buffered = new BufferedWriter(disp, 8192);
    		closeable = buffered;
    		JsonWriter jsonWriter = new JsonWriter(buffered);
    		closeable = jsonWriter;
    		this.writeJson(jsonWriter);
			// Flushing before the finally block pushes the buffered JSON to the stream while write
			// errors can still be thrown.
			jsonWriter.flush();
    	}
    	finally
    	{
    		if (closeable != null) {
	    		try
	        	{
		    		closeable.close();
	        	}
	    		catch(Exception e) {}
    		}
    		Logger2.buffer.log("DropboxFolderManagerState", "<<writeTo");
    	}
	}

	/**
	 * Containers are new, but the DocumentInfo objects, tasks and index are shared with the
	 * source. loaded and changed are not copied and start false.
	 */
	public DropboxFolderManagerState(DropboxFolderManagerState source) {
		this.active = source.active;
		this.verified = source.verified;
		this.paused = source.paused;
		this.deleted = source.deleted;
		this.ready = source.ready;
		this.stale = source.stale;
		this.locked = source.locked;

		this.syncState = source.syncState;
		this.formatVersion = source.formatVersion;
		this.index = source.index;
		this.documents = new HashMap<String, DocumentInfo>(source.documents);
		this.pendingIds = new HashSet<String>(source.pendingIds);
		this.pendingPaths = new ArrayList<String>(source.pendingPaths);
		this.uploads = new ArrayList<VoidBackgroundTask>(source.uploads);
		this.downloads = new ArrayList<VoidBackgroundTask>(source.downloads);
		this.ignoredNames = new HashSet<String>(source.ignoredNames);
		this.localFiles = new HashSet<File>(source.localFiles);
		this.staleFiles = new HashSet<File>(source.staleFiles);
		this.newFiles = new HashSet<File>(source.newFiles);
	}
	public DropboxFolderManagerState() { }
	public void reset() {}
}
