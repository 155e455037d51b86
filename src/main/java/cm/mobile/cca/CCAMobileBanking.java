package cm.mobile.cca;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.Locale;

import org.apache.cordova.CordovaActivity;

public class CCAMobileBanking extends CordovaActivity 
{
	private static String TAG = "MobileApp";
	
	private static String NO_CONNECTION_URL = "file:///android_asset/www/noConnection_";
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //Disable screen capturing on Honeycomb device and upper
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE also hides the screen from recent-apps thumbnails.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        
        loadUrl(isOnline(this) ? launchUrl : loadNoConnectionPage(true));
    }
    
    /**
     * Return the URL of the no connection page.
     * @param bRedirect If true add a "from" parameter to redirect after application restars on connection restored
     * @return the URL of the no connection page
     */
    private String loadNoConnectionPage(boolean bRedirect) {
    	
        String lang = Locale.getDefault().getLanguage();
        
        //Default language is French: only English has a page of its own
        if(lang == null || ! lang.equals("en")) 
        {
        	lang = "fr";
        }
        
        // Only the language code is used, so "en" gives "noConnection_en.html".
        String strNoConnectionFile = NO_CONNECTION_URL + lang + ".html";
        if(bRedirect) 
        {
        	strNoConnectionFile += "?from=" + launchUrl;
        }
        
        return strNoConnectionFile;
    }
    
    private boolean isNoConnectionPageLoaded() 
    {
    	boolean bNoConnectionPageLoaded = false;
    	String urlAppView = appView.getUrl();
    	
    	if(urlAppView != null) 
    	{
    		// A prefix match catches the page in every language and with any query string.
    		bNoConnectionPageLoaded = urlAppView.startsWith(NO_CONNECTION_URL);
    	}
    	
    	return bNoConnectionPageLoaded;
    }
	
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        
		if (netInfo != null && netInfo.isConnected()) 
		{
		    return true;
		}
		return false;
    }
    
    @Override
    /**
     * Display no connection page on disconnected
     */
	public void onReceivedError(int errorCode, String description, String failingUrl) {

        super.onReceivedError(errorCode, description, failingUrl);
		//if not already loaded
        if(! isNoConnectionPageLoaded()) 
        {
			loadUrl(loadNoConnectionPage(true));
			appView.getView().setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onPause() {
    	
    	super.onPause();
    	
    	// The lock page loads only when online and away from the home, lock and no-connection
    	// pages, so going to the background offline never leaves a page that cannot load.
    	if(! isUrlWithoutLockScreen() && this.isOnline(this) && ! isNoConnectionPageLoaded())
		{
    		loadUrl(launchUrl + "verrouillage.ebk");
		}
    }
    
    private boolean isUrlWithoutLockScreen() {
		
		//Url that do not require a lock screen on pause 
		boolean isUrlWithoutLockScreen = false;
		
		String urlATester = appView.getUrl();
		
		//No lock screen on the home page or when a lock screen is already displayed
		if(urlATester == null
				|| urlATester.contains("index.ebk")
				|| urlATester.contains("verrouillage.ebk")
				|| urlATester.contains("deverrouillage.ebk")	//Lock screen already displayed
				) 
		{
			isUrlWithoutLockScreen = true;
		}
		
    	return isUrlWithoutLockScreen;
	}
    
	@Override
	public void init() 
	{
	    super.init();
	    
	 	preferences.set("ErrorUrl", loadNoConnectionPage(true));
	 	
	 	// Message of the loading dialog
	 	String loadingMsg = "Démarrage...";
	 	String lang = Locale.getDefault().getLanguage();
        
        //Default language is French
        if(lang != null && lang.equals("en")) {
        	loadingMsg = "Starting...";
        }
	 	preferences.set("LoadingDialog", getString(R.string.app_name) + ", " + loadingMsg);
	 	
	    // Add the "phonegap" prefix to the UserAgent
	    WebView myWebView = (WebView) appView.getView();
	    // The prefix is joined to the existing agent with no separator.
	    String userAgent = "phonegap" + myWebView.getSettings().getUserAgentString();
	    myWebView.getSettings().setUserAgentString(userAgent);
	}
}
