package com.zalvovik.mdawdy;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalvovik.mdawdy.htmlspyii.R;

/**
 * Activity hosting a WebView with a progress bar. Its menu opens a help page, and its radio group
 * launches an installed browser app by package name.
 */
public class HTMLBrowser extends AppCompatActivity {

	/** WebView to hold the live page. */
    public WebView mWebView;
    /** Progress indicator shown while a page loads. */
    public ProgressBar mProgressBar;
 
    /**
     * Every menu selection hides the WebView before the switch, including items that fall through
     * to default and return false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	super.onOptionsItemSelected(item);
    	
    	mWebView.setVisibility(View.GONE); // hide html view
    	String user_Help;
    	
    	// Handle item selection
        switch (item.getItemId()) {
            
        	case android.R.id.home:
           
            	finish();
        	
            	return true;
        	
        	case R.id.Help:
        		
                mProgressBar.setVisibility(View.VISIBLE);
                
                user_Help = "https://helpfiles.example/PlayStore_Spy/HelpFiles/" + "WebViewHelp.html";
                
                Intent helpintent = new Intent(Intent.ACTION_VIEW,Uri.parse(user_Help));
                
                // The chooser asks the user which app should open the help page each time, rather
                // than using a stored default.
                Intent helpchooser = Intent.createChooser(helpintent, "Select your preferred browser...");
                
		   		// If no app can view the link, startActivity throws. The exception text goes into
		   		// the toast and the item still counts as handled.
		   		try {
		   			
		   			startActivity(helpchooser);
		   			
		   		} catch (ActivityNotFoundException ae) {
		   			
		   			showToast("No browser app found on this device" + '\n' + ae.toString());
		   	}
		   		
		   		// The page opens outside this screen, where nothing would hide the bar.
		   		mProgressBar.setVisibility(View.GONE);

        		return true;
        		
		default:
                return false;
        }

    }
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_htmlbrowser);	
		
		final Toolbar toolbar = findViewById(R.id.toolbar); // get instance of Toolbar widget
		
		setSupportActionBar(toolbar); // place the toolbar in its place
		
		if (getSupportActionBar() != null) {
			
			getSupportActionBar().setTitle(""); // display seperate title
		}
		
		toolbar.setTitle(Html.fromHtml( // format title to red
				"<font color=\"red\"><B>" + getString(R.string.AppName) + "</B></font>"));
		
		toolbar.setSubtitle("WebView"); // display subtitle
        
		toolbar.setLogo(R.mipmap.icon_round); // insert layered logo
		
		toolbar.setNavigationIcon(R.drawable.ic_action_back); // insert 'Up' icon
		
		mProgressBar = findViewById(R.id.progressBar); // get instance
		
		mProgressBar.setMax(100); // progress runs from 0 to 100
		
	 	mProgressBar.setProgress(1); // start just above zero
        
		mProgressBar.setVisibility(View.GONE); // hide WebView progress bar
         
        mWebView = findViewById(R.id.user_Info); // get the WebView reference
        
        // Each progress update makes the bar visible again. The WebViewClient below hides it when
        // the page finishes.
        mWebView.setWebChromeClient(new WebChromeClient() { // set progress bar while loading content
        	
            public void onProgressChanged(WebView view, int progress) {
            	
            	mProgressBar.setVisibility(View.VISIBLE); // make WebView progress bar show
            	
                mProgressBar.setProgress(progress); // spin until finished
                
            }// void onProgressChanged

        });
         
        mWebView.setWebViewClient(new WebViewClient() {
        	
            public void onPageFinished(WebView view, String url) { // final page has been drawn
            	
                mProgressBar.setVisibility(View.GONE); // stop WebView progress bar
                
            }// void onPageFinished
 
            public void onPageStarted(WebView view, String url, Bitmap favicon) { // reset the progress bar counter
            	
                super.onPageStarted(view, url, favicon);
                
                mProgressBar.setVisibility(View.VISIBLE);
            }

            // Loading the link into this same WebView and returning true keeps navigation inside
            // the activity instead of handing the URL to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
                view.loadUrl(url); // continuous loading
                
                return true; // we have loaded next page
            }
        });

}// onCreate
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // options
		
		MenuInflater inflater = getMenuInflater(); // get instance
		
        inflater.inflate(R.menu.browserview_actions, menu); // place it there
        
        return super.onCreateOptionsMenu(menu); // default system handling
    }

	/**
	 * Launches the browser picked in the radio group. A missing app only produces a toast, never
	 * an exception.
	 */
	@SuppressLint("NonConstantResourceId")
	public void onRadioButtonClicked(View view) { // browser selector
	    
	    // Check which radio button was clicked
		
		// identify the radiogroup
        
        final RadioGroup rg = findViewById(R.id.rg); // get instance
        
        // Clearing the group leaves no button shown as chosen, so each click acts as a one-off
        // launch.
        if (rg != null) { // if valid group then clear previous choice if any
        	
	 		rg.clearCheck();
         }
        
        Intent launchIntent = null; // stays null when no browser was selected
		
		switch(view.getId()) {

        case R.id.chrome:
        	
        	// getLaunchIntentForPackage returns null when the package is not installed or has no
        	// launcher entry.
        	launchIntent = getPackageManager().getLaunchIntentForPackage("com.android.chrome");
        	
        	if (launchIntent == null) {
        		
        		showToast("com.android.chrome not found on this device");
        	}
        
        	break;

        case R.id.firefox:
        	
        	launchIntent = getPackageManager().getLaunchIntentForPackage("org.mozilla.firefox");
        	
        	if (launchIntent == null) {
        		
        		showToast("org.mozilla.firefox not found on this device");
        	}
	    
        	break;

        case R.id.opera:
        	
        	launchIntent = getPackageManager().getLaunchIntentForPackage("com.opera.browser");
        	
        	if (launchIntent == null) {
        		
        		showToast("com.opera.browser not found on this device");
        	}
	    
        	break;

        case R.id.User_Provided:
        	
        	// The typed text is used as a package name exactly as entered. An empty or misspelt
        	// name gives a null intent and a toast.
        	final EditText mEdit   = findViewById(R.id.Edit);
        	
        	String text = mEdit.getText().toString();
        	
        	launchIntent = getPackageManager().getLaunchIntentForPackage(text);
        	
        	if (launchIntent == null) {
        		
        		showToast(text + " not found on this device");
        	}

        	break;
		}
		
		// A view id matching no case also leaves the intent null, so nothing starts and no toast
		// appears.
		if (launchIntent != null ) {
			
			startActivity(launchIntent);
	    }
    	
	 }
	@Override
	public void onSaveInstanceState(Bundle c) {
		
		super.onSaveInstanceState(c); // normal system processing when bundling
	
	} // restore necessary information during an activity reboot
	public void onRestoreInstanceState(Bundle onReturn) {
		
		super.onRestoreInstanceState(onReturn); // default system processing
        
	} // void onRestoreInstanceState
	/**
	 * Builds a long-duration toast from the toast layout, placed at the top-start corner with
	 * offsets of 155 and 30 pixels.
	 */
	public void showToast(String message) { // ease of use
		
		View layout = View.inflate(getApplicationContext(), R.layout.toast, null); // get instance
        
        TextView text = layout.findViewById(R.id.toast); // get instance
        
        text.setText(message); // title
 
        Toast toast = new Toast(getApplicationContext()); // get a working instance
        
        toast.setView(layout); // graphic together
        
        toast.setGravity(Gravity.TOP|Gravity.START, 155, 30); // placement and offset
        
        toast.setDuration(Toast.LENGTH_LONG); // long display
        
        toast.show(); // toasted!
        
    }

}// class HTMLBrowser
