/*
 * Hosts an HTMLPageView for the URL in the fragment arguments and saves its state to Settings2 on
 * pause, then restores it on resume. When the page claims a promo code, a URL is built and fetched
 * on a background queue, and the trimmed response comes back as a Label event. While resumed, the
 * fragment checks that event against the md5 of the submitted URL and, on a match, stores a marker
 * preference and loads a success page. Selecting a URL hands a snapshot of the page and the URL to
 * MainActivity.
 */
package app.animation;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.EventBus;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.events.Label;
import app.events.StartupTracker;
import app.ui.Settings2;
import app.view.compat.ViewCompatHelpers;

import com.brirolia.mindly.base.HTMLPageView;
import com.brirolia.mindly.highlights.MainActivity;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HTMLPageViewFragment extends Fragment implements HTMLPageView.PageViewListener
{
    public HTMLPageView pageView;

    public HTMLPageViewFragment()
    {
        Logger2.Companion.log("HTMLPageViewFragment", ">>HTMLPageViewFragment: new instance");
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Logger2.Companion.log("HTMLPageViewFragment", ">>onDetach for HTMLPageViewFragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Logger2.Companion.log("HTMLPageViewFragment", ">>onActivityCreated for HTMLPageViewFragment");

        // The "url" argument is required; here the view created in onCreateView is loaded with it.
        Bundle arguments = getArguments();
        String urlString = arguments.getString("url");
        pageView.loadURL(urlString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerView, Bundle savedInstanceState)
    {
        Logger2.Companion.log("HTMLPageViewFragment", ">>onCreateView for HTMLPageViewFragment");
        Bundle arguments = getArguments();
        String urlString = arguments.getString("url");
        pageView = new HTMLPageView(this, urlString);
        return pageView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger2.Companion.log("HTMLPageViewFragment", ">>onCreate for HTMLPageViewFragment: savedInstanceState="+savedInstanceState);
        Settings2.prefsHelper.trackScreen("WebBrowser");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger2.Companion.log("HTMLPageViewFragment", ">>onStart for HTMLPageViewFragment");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger2.Companion.log("HTMLPageViewFragment", ">>onResume for HTMLPageViewFragment");

        // Reads the bundle that onPause stored under this fragment's key.
        Bundle previousStateBundle = Settings2.getStateBundle("HTMLPageViewFragment");
        pageView.restoreState(previousStateBundle.getBundle("mHTMLPageView"));

        // Subscribes only while resumed; onPause unregisters, so a result that arrives while
        // paused is not handled.
        EventBus.getInstance().register(this, Label.class, new EventBus.Subscriber()
        {
            @Override
            public void onEvent(Object event)
            {
                Logger2.Companion.log("HTMLPageViewFragment", "--onResume(PromoCodeResultEvent block): got event");
                Label pcrEvent = (Label) event;
                String scannedText = pcrEvent.text;
                // Only the md5 of the submitted promo URL is the server's acceptance.
                String urlString = submittedPromoUrl;
                // String.valueOf turns a null URL into "null", so a hash is always computed, and
                // the null check that follows rejects that case.
                String hashOfURL = ViewCompatHelpers.md5Hex(String.valueOf(urlString));
                if (urlString != null && hashOfURL.equals(pcrEvent.text))
                {
                    // code accepted: store the marker and show the success page
                    String firstInstallationDate = Settings2.getPrefs().getString("FirstMindlyInstallationDate", "");

                    // The marker is written only when the stored installation-date preference is
                    // non-empty and the trial state is negative. The stored value is that date
                    // string's hashCode in decimal.
                    if (firstInstallationDate.length()>0 && Settings2.getTrialState()<0)
                    {
                        Settings2.getPrefs().edit().putString("MindlyExtraInfo", firstInstallationDate.hashCode()+"").commit();
                        pageView.loadURL("http://www.ideasite.example/promo/success.html");

                        EventBus.getInstance().postAsync(new StartupTracker());
                    }
                }
            }
        });

        pageView.activate();
    }

    /** The URL of the last promo code submitted, or null when none was. */
    public String submittedPromoUrl;

    /**
     * Both the claimed code and a hashed identifier are URL-encoded as UTF-8 query parameters. The
     * checked encoding exception is rethrown unchecked.
     */
    public String buildPromoUrl(String barcodeData)
    {
        String androidId = ViewCompatHelpers.md5Hex("hasURLTypePrefix"+ Settings.Secure.ANDROID_ID);
        try
        {
            return "http://www.ideasite.example/promo/check.php?code=" + URLEncoder.encode(barcodeData, "UTF-8") + "&usr=" + URLEncoder.encode(androidId, "UTF-8");
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Settings2.markStartTime();
        Logger2.Companion.log("HTMLPageViewFragment", ">>onPause for HTMLPageViewFragment");
        EventBus.getInstance().unregister(this);
        pageView.deactivate();

        // The saved bundle is replaced on every pause. The page state goes into it only when not
        // finishing, so a page that has been closed is not restored.
        Bundle stateBundle = Settings2.putEmptyStateBundle("HTMLPageViewFragment");
        if (!finishing)
            stateBundle.putBundle("mHTMLPageView", pageView.saveState());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Logger2.Companion.log("HTMLPageViewFragment", ">>onSaveInstanceState for HTMLPageViewFragment");
    }

    /**
     * Set once a URL is chosen or the page is closed, and never cleared here.
     */
    public boolean finishing;
    @Override
    public void onURLSelected(String urlString)
    {
        Logger2.Companion.log("HTMLPageViewFragment", ">>pleaseCloseViewWithURL: URL = "+urlString);
        finishing = true;

        // A null URL closes the page with no image and false; otherwise the current web image is
        // passed along with the URL.
        if (urlString==null)
            ((MainActivity) getActivity()).onHtmlPageDone(this, null, null, false);
        else
        {
            Bitmap bitmap = pageView.takeWebImage();

            DecodedImage decodedImage = new DecodedImage(bitmap, 0);
            ((MainActivity) getActivity()).onHtmlPageDone(this, decodedImage, urlString, true);
        }
    }

    @Override
    public void onPRCodeClaimed(String prNumber)
    {
        String urlString = buildPromoUrl(prNumber);
        submittedPromoUrl = urlString;
        // The request runs on a ThreadQueue off the UI thread; the URL is recorded first so the
        // reply can be matched against it.
        ThreadQueue networkQueue = ThreadQueue.getDropboxQueue();
        networkQueue.post(new PromoCodeSubmission(urlString));
    }

    /**
     * Fetches the URL and posts the response body. Any failure leaves the result null, and then no
     * event is posted.
     */
    public static class PromoCodeSubmission implements Runnable
    {
        public final String url;

        public PromoCodeSubmission(String urlString)
        {
            this.url = urlString;
        }

        @Override
        public void run()
        {
            String result = null;
            HttpURLConnection urlConnection = null;
            BufferedInputStream bufferedInputStream = null;
            try
            {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                result = ViewCompatHelpers.readStreamAsString(bufferedInputStream);
            }
            catch (Exception e)
            {
                Logger2.logException("HTMLPageViewFragment", "Failed to read contents of PR Code", e);
            }
            finally
            {
                // Errors while closing are ignored, so cleanup never hides the result.
                if (bufferedInputStream!=null)
                    try
                    {
                        bufferedInputStream.close();
                    }
                    catch (Exception e)
                    {
                    }
                if (urlConnection!=null)
                    try
                    {
                        urlConnection.disconnect();
                    }
                    catch (Exception e)
                    {
                    }
            }
            Logger2.Companion.log("HTMLPageViewFragment", ">>postresult(PRCodeSubmission): result = "+result);
            if (result==null)
                return;
            // The body is trimmed so that trailing whitespace does not break the md5 comparison in
            // onResume.
            Label promoCodeResultEvent = new Label(result.trim());
            EventBus.getInstance().postAsync(promoCodeResultEvent);
        }
    }
}
