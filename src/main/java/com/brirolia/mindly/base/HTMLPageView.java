/*
 * Lets the user find a web page and hand its URL back to a listener, with a title bar, a search
 * row and a web view stacked top to bottom. Each edit of the field runs ensureActionButtonState,
 * which sorts the text into a SearchFieldState. updateView then sets the action button, clear
 * button and progress bar from that state and the WebViewState. The action button, or enter for
 * search and visit, starts a search, visits through loadURL, returns the URL to the listener, or
 * passes a PR code on. The web view client marks finished pages Ready and keeps the field text in
 * step with the loaded URL.
 */
package com.brirolia.mindly.base;

import app.animation.CloseBar;
import app.animation.RoundedButton;
import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.SvgIcon;
import app.ui.ButtonPressListener;
import app.ui.Settings2;

import app.text.Strings;

import android.content.Context;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.huawei.R;
import com.brirolia.mindly.util.CustomFont;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class HTMLPageView extends CompositeView implements CloseBar.CloseBarDelegate {
    /**
     * URL of the page loaded or being loaded; null while blank or after the error page.
     * ensureActionButtonState compares it with the field text to choose between CanVisit and
     * CanAdd.
     */
    public String currentURL;
    /**
     * Mirrors the search field's focus; while true the clear button shows and the progress bar
     * stays hidden.
     */
    public boolean searchFocused;
    /**
     * Last vertical scroll offset reported by the web view.
     */
    public int scrollTop = 0;
    public CloseBar titleBar;
    public SearchFieldView searchView;
    public PageWebView webView;
    /**
     * Weakly held, so this view does not keep its listener alive; onCloseRequested sets it to
     * null, so a second close does nothing.
     */
    public WeakReference<PageViewListener> listener;
    /**
     * True when the constructor got a non-null link title; it switches the title and the CanAdd
     * label from Add to Change.
     */
    public boolean editingLink;
    public SearchFieldState searchFieldState;
    public WebViewState webViewState;

    public final static int NONE = 0;

    /**
     * What the action button does for the current text: Empty hides the buttons, CanVisit loads
     * the text, CanAdd returns the loaded URL, CanSearch runs a web search, CanClaimPRCode passes
     * the text to onPRCodeClaimed.
     */
    public enum SearchFieldState {
        Empty,
        CanVisit,
        CanAdd,
        CanSearch,
        CanClaimPRCode,
    }

    /**
     * Blank until loadURL gets a non-null URL, then Loading until onPageFinished makes it Ready;
     * loadURL(null) returns it to Blank.
     */
    public enum WebViewState {
        Blank,
        Loading,
        Ready,
    }

    public class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String s = Strings.concat(">>shouldOverrideUrlLoading: url=", url);
            Logger2.buffer.logError("HTMLPageView", s);
            // Returning false lets the web view load each link itself, so links followed inside
            // the page stay in this view.
            return false;
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            String s = Strings.concat(">>onLoadResource: url", url);
            Logger2.buffer.logError("HTMLPageView", s);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String s = ">>onPageFinished: url=" + url +
                    " current state=" + webViewState +
                    " current mCurrentWebViewUserURL=" + currentURL;

            Logger2.buffer.logError("HTMLPageView", s);
            // Finishes while Blank are ignored, so the about:blank page loaded by loadURL(null)
            // leaves the emptied field and its Empty state alone.
            if (webViewState != WebViewState.Blank) {
                // The error page becomes Ready, clears currentURL and keeps the field text as it
                // was, so the state stays CanVisit.
                if (url.equals("file:///android_asset/missing.html")) {
                    currentURL = null;
                    webViewState = WebViewState.Ready;
                    ensureActionButtonState();
                    updateView();
                    return;
                }

                currentURL = url;

                // Set before the field text changes, because setText fires the text watcher, whose
                // ensureActionButtonState call must already see Ready and the new currentURL to
                // offer CanAdd.
                webViewState = WebViewState.Ready;

                if (!url.equals(searchView.searchField.getText().toString())) {
                    // about:blank shows as an empty field, giving Empty; left as text it would not
                    // match the URL pattern and would offer a search for it.
                    if ("about:blank".equals(url)) {
                        searchView.searchField.setText("");
                    } else {
                        searchView.searchField.setText(url);
                    }
                }
                // Still needed when the text already matched, since the state set during Loading
                // was CanVisit and only now can become CanAdd.
                ensureActionButtonState();
                updateView();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String s = Strings.concat(">>onPageStarted: url", url);
            Logger2.buffer.logError("HTMLPageView", s);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String s = ">>onReceivedError: errorCode=" + errorCode +
                    " description=" + description +
                    " failingURL=" + failingUrl;
            Logger2.buffer.logError("HTMLPageView", s);
            // Every load error swaps in the bundled missing.html page, whose finish the first
            // check in onPageFinished catches.
            webView.loadUrl("file:///android_asset/missing.html");
        }
    }

    /**
     * onURLSelected gets null when the view is closed without a choice.
     */
    public interface PageViewListener {
        void onURLSelected(String url);

        void onPRCodeClaimed(String pRCode);
    }

    public class PageWebView extends WebView {
        public PageWebView() {
            super(HTMLPageView.this.getContext());
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            String s = Strings.concatWithInts(">>onScrollChanged: top=", t, " oldTop=", oldt);
            Logger2.buffer.logError("HTMLPageView", s);

            scrollTop = t;
            super.onScrollChanged(l, t, oldl, oldt);

        }
    }

    /**
     * Row with a white rounded container behind the text field, a clear button inside the
     * container's right end, the action button to its right and a progress spinner on the clear
     * button's spot.
     */
    public class SearchFieldView extends CompositeView implements RoundedButton.Listener, ButtonPressListener {
        public CompositeView containerView;
        public EditText searchField;
        public CustomButton clearButton;
        public RoundedButton actionButton;
        public ProgressBar progressBar;

        public SearchFieldView() {
            super(Settings2.context);
            setBackgroundColor(ColorPalette.GRAY_93.color);

            float rcSearchField = Settings2.dpToPxScaled(13);

            // RoundRectShape takes an x and y radius for each of four corners, hence eight equal
            // values; 13dp on the 26dp-high container makes the ends fully round.
            float[] outerRadii = new float[]{rcSearchField, rcSearchField, rcSearchField, rcSearchField, rcSearchField, rcSearchField, rcSearchField, rcSearchField};
            this.containerView = new CompositeView(getContext());
            ShapeDrawable containerDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
            containerDrawable.getPaint().setColor(Color.WHITE);
            containerView.setBackground(containerDrawable);
            addView(containerView);

            int insetSF = Settings2.dpToPxScaled(12);
            LayoutInflater li = (LayoutInflater) Settings2.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.searchField = (EditText) li.inflate(R.layout.edittext, null);
            this.searchField.setCursorVisible(true);
            this.searchField.setBackgroundColor(Color.TRANSPARENT);
            this.searchField.setTextColor(Color.BLACK);
            this.searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(15));
            this.searchField.setMaxLines(1);
            this.searchField.setSingleLine();
            this.searchField.setHint(Settings2.localize("WebSearchField:Placeholder", "Search or type an address"));

            this.searchField.setPadding(insetSF, 0, insetSF, 0);
            this.searchField.addTextChangedListener(new SearchFieldTextWatcher());
            this.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String s = ">>onEditorAction: actionId=" + actionId + ", event=" + event;
                    Logger2.buffer.logError("HTMLPageView", s);
                    // IME_NULL is the action id sent for the enter key; only CanSearch and
                    // CanVisit act on it, and the other states return false so the key gets its
                    // default handling.
                    if (actionId == EditorInfo.IME_NULL) {
                        if (HTMLPageView.this.searchFieldState == SearchFieldState.CanSearch ||
                                HTMLPageView.this.searchFieldState == SearchFieldState.CanVisit) {

                            performActionButtonAction();
                            return true;
                        }
                    }
                    return false;
                }
            });

            this.searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean isFocused) {
                    String s = Strings.concatBoolean(">>onFocusChange: (mSearchTextField) hasFocus ? ", isFocused);
                    Logger2.buffer.logError("HTMLPageView", s);
                    searchField.setCursorVisible(isFocused);
                    searchFocused = isFocused;
                    // Focus changes the clear button and progress bar, so the whole view is
                    // refreshed.
                    HTMLPageView.this.updateView();
                }
            });

            addView(this.searchField);
            int insetCF = Settings2.dpToPxScaled(7);
            this.clearButton = CustomButton.createButton(SvgIcon.CROSS_ICON, SvgIcon.CROSS_ICON_ACTIVE);
            this.clearButton.setPadding(insetCF, insetCF, insetCF, insetCF);
            this.clearButton.setDelegate(this);
            this.clearButton.setHidden(true);
            addView(this.clearButton);

            int heightBU = Settings2.dpToPxScaled(27);
            // Starts with an empty label; updateView sets it for each state.
            this.actionButton = new RoundedButton(heightBU, "", CustomFont.AVENIR_HEAVY.typeface, Settings2.ptToPx(9.5f));
            int buSideInsets = Settings2.dpToPxScaled(10);
            this.actionButton.labelButton.setPadding(buSideInsets, 0, buSideInsets, 0);
            this.actionButton.setHidden(true);
            this.actionButton.setDelegate(this);
            addView(this.actionButton);

            this.progressBar = new ProgressBar(getContext());
            this.progressBar.setIndeterminate(true);
            // Added visible, but the HTMLPageView constructor's updateView hides it, since the
            // state starts Blank.
            addView(this.progressBar);
        }

        @Override
        public void onPressed(RoundedButton button) {
            Logger2.buffer.logError("HTMLPageView", ">>buttonPressed");
            performActionButtonAction();
        }

        /**
         * Hides the keyboard, moves focus to the web view, then acts on searchFieldState; with
         * Empty it does nothing beyond that.
         */
        public final void performActionButtonAction() {
            if (HTMLPageView.this.listener == null) {
                Logger2.buffer.logError("HTMLPageView", "--performActionButtonAction: Will ignore action - no delegate");
                return;
            }

            Logger2.buffer.logError("HTMLPageView", ">>hideSoftKeyBoard");
            InputMethodManager inputManager = (InputMethodManager) Settings2.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only asks to hide the keyboard when one is taking input.
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            // Setting the text to itself fires the text watcher, so searchFieldState is recomputed
            // from the current text just before it is read below.
            this.searchField.setText(this.searchField.getText().toString());
            // Posted so it runs after the setText is processed; giving focus to the web view makes
            // the field lose it, whose listener clears searchFocused and lets the progress bar
            // show.
            this.searchField.post(new Runnable() {
                @Override
                public void run() {
                    searchField.setSelection(searchField.getText().toString().length());
                    webView.requestFocus();
                }
            });
            // The query is encoded as UTF-8 form data, e.g. "a b" becomes a+b, placed as the q
            // parameter and loaded like a typed address; every Java platform supports UTF-8, so
            // the catch only meets the checked exception.
            if (HTMLPageView.this.searchFieldState == SearchFieldState.CanSearch) {
                Logger2.buffer.logError("HTMLPageView", "--buttonPressed: Will start search");
                String q = this.searchField.getText().toString();
                String url;
                try {
                    url = "https://www.google.com/search?q=" + URLEncoder.encode(q, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                HTMLPageView.this.loadURL(url);
            } else if (HTMLPageView.this.searchFieldState == SearchFieldState.CanVisit) {
                Logger2.buffer.logError("HTMLPageView", "--buttonPressed: Will visit URL");
                String url = this.searchField.getText().toString();
                HTMLPageView.this.loadURL(url);
            } else if (HTMLPageView.this.searchFieldState == SearchFieldState.CanAdd) {
                Logger2.buffer.logError("HTMLPageView", "--buttonPressed: Will add URL");
                // In CanAdd the field equals currentURL with the page Ready, so the URL handed
                // over is that of the page shown.
                String url = this.searchField.getText().toString();
                String s = Strings.concatThree("Will dismiss with found URL = [", url, "]");
                Logger2.buffer.logError("HTMLPageView", s);
                hideKeyboard();
                HTMLPageView.this.listener.get().onURLSelected(url);
            } else if (HTMLPageView.this.searchFieldState == SearchFieldState.CanClaimPRCode) {
                HTMLPageView.this.listener.get().onPRCodeClaimed(HTMLPageView.this.searchView.searchField.getText().toString());
            }
        }

        @Override
        public void buttonPressed(CustomButton b) {
            if (b == clearButton) {
                // Emptying the field moves the state to Empty, which hides both buttons.
                searchField.setText("");
                HTMLPageView.this.ensureActionButtonState();
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the spec, or 1000px when unspecified; height is used only when
            // exact, otherwise 47dp.
            int w = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.getSize(widthMeasureSpec) : 1000;
            int h = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(heightMeasureSpec) : Settings2.dpToPxScaled(47);
            int insetCF = Settings2.dpToPxScaled(20);
            int insetCS = Settings2.dpToPxScaled(15);
            int insetC = 0;
            int gapBuAndC = 0;
            if (Settings2.isTablet()) {
                // On tablets each side inset is an eighth of the width, e.g. w=1200 gives 150px;
                // phones use a fixed 15dp.
                insetC = (int) (((double) w) * 0.125);
            } else {
                insetC = Settings2.dpToPxScaled(15);
            }
            gapBuAndC = Settings2.dpToPxScaled(9);

            // The action button is placed first, because the container's right edge depends on the
            // button's left edge.
            measureChild(this.actionButton, 0, 0);
            setMiddleRightPosition(this.actionButton, w - insetC, h / 2);
            int containerRight;
            if (!this.actionButton.isHidden()) {
                // The container stops 9dp left of the visible button, or at the right inset when
                // the button is hidden, so its width follows the button.
                containerRight = getChildLeft(this.actionButton) - gapBuAndC;
            } else {
                containerRight = w - insetC;
            }
            measureChild(this.containerView, containerRight - insetC, Settings2.dpToPxScaled(26));
            setMiddleLeftPosition(this.containerView, insetC, h / 2);
            // The field is 20dp narrower than the container so its text stays clear of the clear
            // button at the right end.
            measureChild(this.searchField, this.containerView.getMeasuredWidth() - insetCF, this.containerView.getMeasuredHeight());
            setMiddleLeftPosition(this.searchField, insetC, h / 2);

            measureChild(this.clearButton, 0, -h);
            // The clear button and the progress bar share one centre, 15dp in from the container's
            // right; updateView brings the bar to the front when it shows.
            setChildCenter(this.clearButton, getChildRight(containerView) - insetCS, getChildCenterY(containerView));

            measureChild(this.progressBar, 0, -Settings2.dpToPxScaled(26));
            setChildCenter(this.progressBar, getChildRight(containerView) - insetCS, getChildCenterY(containerView));

            setMeasuredDimension(w, h);
        }
    }

    /**
     * Only afterTextChanged acts, running ensureActionButtonState after every edit, including the
     * program's own setText calls.
     */
    public class SearchFieldTextWatcher implements TextWatcher {
        private SearchFieldTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger2.buffer.logError("HTMLPageView", ">>beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger2.buffer.logError("HTMLPageView", ">>onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger2.buffer.logError("HTMLPageView", ">>afterTextChanged in SearchFieldTextWatcher");
            HTMLPageView.this.ensureActionButtonState();
        }
    }

    /**
     * Only whether linkTitle is null is used, not its text.
     */
    public HTMLPageView(PageViewListener delegate, String linkTitle) {
        super(Settings2.context);
        this.listener = new WeakReference<PageViewListener>(delegate);
        this.editingLink = linkTitle != null;
        this.searchFieldState = SearchFieldState.Empty;
        this.webViewState = WebViewState.Blank;

        this.titleBar = new CloseBar();
        this.titleBar.setDelegate(this);
        this.titleBar.setTitle(Settings2.localize(this.editingLink ? "WebLinkView:TitleForEditing" : "WebLinkView:TitleForAddingNewLink", this.editingLink ? "EDIT WEB LINK" : "ADD WEB LINK"));
        addView(titleBar);

        searchView = new SearchFieldView();
        addView(searchView);
        webView = new PageWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        addView(webView);
        // Keeps the title bar drawn above the search row and the web view.
        this.bringChildToFront(this.titleBar);
        // With Empty and Blank this hides both buttons and the progress bar.
        this.updateView();
    }


    /**
     * Checks the text in the order URL, PR code, empty, other, and calls updateView only when the
     * state actually changes.
     */
    public final void ensureActionButtonState() {
        Logger2.buffer.logError("HTMLPageView", ">>ensureActionButtonState");
        String text = this.searchView.searchField.getText().toString();
        String s = "--ensureActionButtonState: text='" + text + "' state=" + this.searchFieldState + " currentURL=" + this.currentURL;
        Logger2.buffer.logError("HTMLPageView", s);
        boolean isPotentialURL = text.matches("^\\w+(\\.|:/)[^\\s]+$");
        String t = "--isPotentialURL: url [" + text + "] match=" + isPotentialURL;
        Logger2.buffer.logError("HTMLPageView", t);

        if (isPotentialURL) {
            if (this.currentURL == null || !this.currentURL.equals(text) || this.webViewState != WebViewState.Ready) {
                if (this.searchFieldState != SearchFieldState.CanVisit) {
                    this.searchFieldState = SearchFieldState.CanVisit;
                    updateView();
                    return;
                }
                return;
            } else if (this.searchFieldState != SearchFieldState.CanAdd) {
                this.searchFieldState = SearchFieldState.CanAdd;
                updateView();
                return;
            } else {
                return;
            }
        }
        // The literal prefix MNDLPR followed by one or more word characters and nothing else.
        boolean isPotentialPRCode = text.matches("^MNDLPR\\w+$");
        s = "--isPotentialPRCode: Text [" + text + "] matches PR Code Pattern ? " + isPotentialPRCode;
        Logger2.buffer.logError("HTMLPageView", s);

        if (isPotentialPRCode) {
            if (this.searchFieldState != SearchFieldState.CanClaimPRCode) {
                this.searchFieldState = SearchFieldState.CanClaimPRCode;
                updateView();
            }
        } else if (text.isEmpty()) {
            if (this.searchFieldState != SearchFieldState.Empty) {
                this.searchFieldState = SearchFieldState.Empty;
                updateView();
            }
        } else if (this.searchFieldState != SearchFieldState.CanSearch) {
            this.searchFieldState = SearchFieldState.CanSearch;
            updateView();
        }
    }

    public void loadURL(String url) {
        String s = Strings.concat(">>loadURL: URL=", url);
        Logger2.buffer.logError("HTMLPageView", s);

        // Null resets the view: about:blank loads, the emptied field makes the state Empty, and
        // Blank is set after the load call so the later finish of about:blank is ignored.
        if (url == null) {
            this.webView.loadUrl("about:blank");
            this.searchView.searchField.setText("");
            this.webViewState = WebViewState.Blank;
            this.currentURL = null;
            ensureActionButtonState();
            Logger2.buffer.logError("HTMLPageView", "--loadURL: About to load blank page");

            updateView();
            return;
        }

        boolean isPotentialURL = url.matches("^\\w+(://).*");
        String t = "--hasURLTypePrefix: text [" + url + "] match=" + isPotentialURL;
        Logger2.buffer.logError("HTMLPageView", t);

        String fullURL = url;
        if (!isPotentialURL) {
            fullURL = Strings.concat("http://", fullURL);
        }
        // Set before the field is rewritten, so the watcher fired by setText sees Loading and
        // chooses CanVisit rather than CanAdd.
        this.currentURL = fullURL;
        this.webViewState = WebViewState.Loading;

        if (!fullURL.equals(this.searchView.searchField.getText().toString())) {
            this.searchView.searchField.setText(fullURL);
        }
        webView.loadUrl(fullURL);
        ensureActionButtonState();
        updateView();
    }

    public void updateView() {
        Logger2.buffer.logError("HTMLPageView", ">>updateView");
        if (this.searchFieldState == SearchFieldState.Empty) {
            this.searchView.actionButton.setHidden(true);
            this.searchView.clearButton.setHidden(true);
        } else {
            // CanSearch and CanClaimPRCode both fall to the final branch and get the Search label.
            if (this.searchFieldState == SearchFieldState.CanVisit) {
                this.searchView.actionButton.setLabel(Settings2.localize("Choice.Visit", "Visit"));
            } else if (this.searchFieldState == SearchFieldState.CanAdd) {
                if (this.editingLink) {
                    this.searchView.actionButton.setLabel(Settings2.localize("Choice.Change", "Change"));
                } else {
                    this.searchView.actionButton.setLabel(Settings2.localize("Choice.Add", "Add"));
                }
            } else {
                this.searchView.actionButton.setLabel(Settings2.localize("Choice.Search", "Search"));
            }
            this.searchView.actionButton.setHidden(false);
            // The clear button shows only while the field has focus.
            this.searchView.clearButton.setHidden(this.searchFocused ? false : true);
        }

        // The spinner shows only while loading with the field unfocused, and is brought in front
        // of the clear button that shares its spot.
        if (this.webViewState == WebViewState.Loading && !this.searchFocused) {
            Logger2.buffer.logError("HTMLPageView", "Starting activity indicator");
            this.searchView.setHidden(this.searchView.progressBar, false);
            this.searchView.bringChildToFront(this.searchView.progressBar);
        } else {
            this.searchView.setHidden(this.searchView.progressBar, true);
        }

        this.searchView.containerView.invalidate();
        // A new layout pass is needed because the action button's visibility changes the container
        // width in onMeasure.
        this.searchView.requestLayout();
    }

    /**
     * The page shown and the field text, for restoreState after the fragment is resumed.
     */
    public Bundle saveState() {
        Bundle state = new Bundle();
        // currentURL may be null, in which case restoreState loads nothing.
        state.putString("currentURL", this.currentURL);
        state.putString("searchText", this.searchView.searchField.getText().toString());
        return state;
    }

    /**
     * A null state (nothing saved) leaves the view as it is.
     */
    public void restoreState(Bundle state) {
        if (state == null) {
            return;
        }
        // The URL is loaded first, because loadURL rewrites the field with the full URL; putting
        // the saved text back afterwards keeps what the user was typing.
        if (state.getString("currentURL") != null) {
            loadURL(state.getString("currentURL"));
        }
        this.searchView.searchField.setText(state.getString("searchText"));
    }

    /**
     * The visible part of the page, as the picture of a new web link idea.
     */
    public Bitmap takeWebImage() {
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero size, as it
        // would get before the web view is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, this.webView.getWidth()), Math.max(1, this.webView.getHeight()), Bitmap.Config.ARGB_8888);
        this.webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onCloseRequested() {
        Logger2.buffer.logError("HTMLPageView", ">>pleaseCloseTheView for HTMLPageView");
        Logger2.buffer.logError("HTMLPageView", ">>pleaseCloseWithURL for HTMLPageView");
        // The listener is cleared before it is told, so a repeated close request does nothing.
        if (this.listener != null && this.listener.get() != null) {
            PageViewListener l = this.listener.get();
            this.listener = null;
            this.hideKeyboard();
            l.onURLSelected(null);
        }
    }

    @Override
    public void onActivate() {
        // Pass this view's activate and deactivate calls on, so the web view resumes and pauses
        // with it.
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    public void onDeactivate() {
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stacks the title bar, search row and web view at full width, each at the bottom of the
        // one above; unspecified sizes fall back to 1000px.
        int w = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.getSize(widthMeasureSpec) : 1000;
        int h = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.getSize(heightMeasureSpec) : 1000;
        measureChild(this.titleBar, w, 0);
        setChildPosition(this.titleBar, 0, 0);

        measureChild(this.searchView, w, 0);
        setChildPosition(this.searchView, 0, getChildBottom(this.titleBar));

        measureChild(this.webView, w, h);
        setChildPosition(this.webView, 0, getChildBottom(this.searchView));

        setMeasuredDimension(w, h);
    }
}
