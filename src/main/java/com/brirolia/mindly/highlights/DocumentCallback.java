package com.brirolia.mindly.highlights;

import app.persistence.SearchRequest;

/**
 * Search listener bound to the fragment that started the search.
 */
public class DocumentCallback implements SearchRequest.SearchListener
{
    public final SearchViewFragment fragment;

    public DocumentCallback(SearchViewFragment fragment) {
        this.fragment = fragment;
    }
}
