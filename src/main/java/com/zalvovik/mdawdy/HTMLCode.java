package com.zalvovik.mdawdy;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.html.handlers.HtmlCodeDialogClickListener;
import app.html.handlers.HtmlCodeEditorActionListener;
import app.html.handlers.HtmlCodeScrollHideCopyRunnable;
import app.html.handlers.HtmlCodeScrollHideRunnable;
import app.html.handlers.HtmlCodeScrollRunnable;
import app.html.handlers.HtmlCodeUiRunnable;

import com.zalvovik.mdawdy.htmlspyii.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Activity that fetches a page's raw HTML into a text view, searches it for a token and reports
 * HTTP redirects. The URL, token and redirect setting arrive in intent extras and go back out
 * through finish.
 */
public class HTMLCode extends AppCompatActivity {
    
    /**
     * Start of the highlighted match in codeView's text. It is -1 after a failed search, so the
     * next search starts again from index 0.
     */
    public int matchIndex;
    
    /** Load state when the page was fetched without error. */
    public static final int DEFAULT_STATE = 0;

    public String url, token, redirectLocation, errorMessage;
    
    public EditText urlField, tokenField;
    
    public TextView findsView, countView, codeView;
    
    public ScrollView scrollView;
    
    public WebView helpView;
    
    public ProgressBar progressBar;
    
    /**
     * 0 means the last load succeeded. 1 means it failed and errorMessage holds the reason.
     */
    public int loadState = DEFAULT_STATE; // set by background thread
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	super.onOptionsItemSelected(item);
    	
    	helpView.setVisibility(View.GONE); // hide help web view
    	
    	switch (item.getItemId()) {
    	
            case android.R.id.home:
            	// Handle the Up button by finishing the activity
            	finish();
            
            	return true;
            	
	        case R.id.load: { // fetch a web pages html text to play with, keeping the user interface responsive while we 'wait'
	        	
	        	HTMLCode.BackgroundTask loadTask; // use a simple background thread
	        	
	        	url = urlField.getText().toString();
	            
	            // Invalid addresses are rejected here, before any thread is started.
	            if( isInvalidUrl(url) ) { // check that the web site address is OK
	            	
	                showAlert(getString(R.string.InvalidURL) + url);
	                
	            }
	            
	            else { // proceed with loading the web pages html code
	            	
	            	// Only the failure paths set 1, so the state must be reset here. Otherwise an
	            	// earlier failure would hide a later successful load.
	            	loadState = DEFAULT_STATE;
	            	
	            	findsView.setText("");
	               
	            	countView.setText("");
	            		
	            	progressBar.setVisibility(View.VISIBLE);
	            	
	            	loadTask = new BackgroundTask(this) {
		                
	            		/**
	            		 * This task's own read cursor and then, on success, the whole page text. A
	            		 * second load started meanwhile keeps its own, so it cannot append this one's.
	            		 */
	            		public String currentLine;
	            		
	            		/** Gather the requested html code on the background thread. */
	                    public void runInBackground() {
	                    	
	                    	StringBuilder sb = new StringBuilder(1024); // gather that page!
		                    
		                    HttpURLConnection conn = null;
		                    
		                    try {
		                    	
		                        URL uri = new URL(url);
		                        
		                        conn = (HttpURLConnection) uri.openConnection();
		                        
		                        // grab the pages data from the url
		                        InputStream inStream = conn.getInputStream();
		                        
		                        InputStreamReader inStreamReader = new InputStreamReader(inStream);
		                        
		                        BufferedReader bufReader = new BufferedReader(inStreamReader); // bufferedStream
		                        
		                        // fill a string with html extracted from the page one line at a time, source -> buffer
		                        currentLine = bufReader.readLine();
		                        
		                        // Counting lines separates an empty response body from a real
		                        // page.
		                        int lines = 0; // track total lines fetched
		                        
	                            while (currentLine != null) {
	                            	
	                            	lines++;
	                            	
	                            	// build the string which will hold the web pages html code
	                                sb.append(currentLine);
	                                
	                                // now add a line break character at the end of each line
	                                sb.append(System.getProperty("line.separator"));
	                                	
	                                currentLine = bufReader.readLine();
	                                
	                            }// End while(...
	                            
	                            if (lines == 0) {
	                            	
	                            	errorMessage = getString(R.string.NoDataFound) + url;
		                            
	                            	loadState = 1; // set by background thread
	                            		
		                            return;
	                            		
		                        }
		                            
		                        // The extra separator leaves a blank line after the page, so text
		                        // appended later starts on its own line. For example, a two-line
		                        // page "a", "b" with "\n" as separator becomes "a\nb\n\n".
		                        sb.append(System.getProperty("line.separator"));
		                        
	                            currentLine = sb.toString();
	                            
	                            return;
		
		                    } catch (IOException ex) {
		                        
		                    	loadState = 1; // set by background thread
		                    
		                    	// Whatever was read before the failure is kept at the front of the
		                    	// message, followed by the exception text.
		                    	errorMessage = sb.toString() + "\n" + ex.toString() + "\n";
		                        
		                    } finally {
		                    	
		                    	// Closes the page's stream and releases the socket, on every path.
		                    	if (conn != null) conn.disconnect();
		                    	
		                    }// End finally
		                        
		                }// END runInBackground()
		
	                    public void onTaskFinished() {
	                    	
	                    	progressBar.setVisibility(View.GONE);
	                    	
	                    	switch( loadState ) { // enable corrective action if any
	                            
		                    	case DEFAULT_STATE:
		                    		
		                    		// The loaded text is appended after whatever codeView already
		                    		// shows. Clear empties it.
		                    		appendCode(HTMLCode.this, currentLine); // update the main UI with the retrieved html
		                    
		                    		break;
		                            
		                    	case 1:
		                    		
		                    		showAlert(errorMessage); // Could not connect or no web page data
		                    		
		                    		break;
	
	                    	}// End switch(...
	
	                    } // onTaskFinished
	
	                }; // AnonymousClass
		
	                // load webpage data in background thread
	                new Thread(new HtmlCodeUiRunnable(loadTask)).start();
	                
	            }// End if(...
	            
	            return true;
	        
            }// END R.id.load	        	
        	
	        case R.id.Clear: {
	        	
		        codeView.setText("");
		        
		        countView.setText("");
		        
		        findsView.setText("");
		        
		        return true;
	        
            }// END R.id.Clear
	        	
	        	
		default:
		            
		    return false;
		        
		}// END Switch(item)...
		    
	}// END onOptionsItemSelected(MenuItem item)
	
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
	
	 /**
	  * Also runs on the Up button. It passes back the current field contents, not the extras
	  * received, plus the process-wide follow-redirects flag, so a toggle made here carries back
	  * to the caller.
	  */
	 public void finish() { // hand the current URL, token and redirect setting back to the caller
		 
			Intent returnIntent = new Intent(); // change URL and token
			 
			 returnIntent.putExtra("urlKey", urlField.getText().toString());
		 
			 returnIntent.putExtra("tokenKey", tokenField.getText().toString());
		 
			 // getFollowRedirects is static and applies to every HttpURLConnection in the process.
			 returnIntent.putExtra("redirectsKey", HttpURLConnection.getFollowRedirects());
		 
			 setResult(RESULT_OK, returnIntent);
			 
			 super.finish();
		 
	 }

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_htmlcode);	
		
		final Toolbar toolbar = findViewById(R.id.toolbar); // get instance of Toolbar widget
		
		setSupportActionBar(toolbar); // place the toolbar in its place
		
		if (getSupportActionBar() != null) {
			
			getSupportActionBar().setTitle(""); // display seperate title
		}
		
		toolbar.setTitle(Html.fromHtml( // format title to red
				"<font color=\"red\"><B>" + getString(R.string.AppName) + "</B></font>"));
		
		toolbar.setSubtitle("CodeView"); // display subtitle
        
		toolbar.setLogo(R.mipmap.icon_round); // insert layered logo
		
		toolbar.setNavigationIcon(R.drawable.ic_action_back); // insert 'Up' icon
		
		progressBar = findViewById(R.id.progress_spinner); // get instance
		
		progressBar.setMax(100); // progress runs from 0 to 100
		
	 	progressBar.setProgress(1); // start just above zero
        
	 	progressBar.setVisibility(View.GONE); // hidden until work starts
		
		final Toolbar bar = findViewById(R.id.toolbar_bottom); // get instance of Toolbar widget
		
		bar.inflateMenu(R.menu.codeview_bottom); // insert menu resource
		 
		bar.setOnMenuItemClickListener(new BottomMenuListener());
	  
		 scrollView = findViewById(R.id.scrollView);
		
		codeView = findViewById(R.id.codeHTML);
		
		codeView.setScrollBarStyle(TextView.SCROLLBARS_OUTSIDE_OVERLAY);
		 
		urlField = findViewById(R.id.editURL);
	     
		countView = findViewById(R.id.textCount); 
		
		tokenField = findViewById(R.id.editToken);
	     
		findsView = findViewById(R.id.textFinds); 
		
		helpView = findViewById(R.id.help); // get reference
        
		helpView.setWebChromeClient(new WebChromeClient() { // set progress bar while loading content
			
			public void onProgressChanged(WebView view, int progress) {
				
				progressBar.setVisibility(View.VISIBLE);
				
				progressBar.setProgress(progress);
				
		    }// void onProgressChanged

		 });
		
		helpView.setWebViewClient(new WebViewClient() {
        	
            public void onPageFinished(WebView view, String url) { // final page has been drawn
            	
            	progressBar.setVisibility(View.GONE); // stop WebView progress bar
                
            }//void onPageFinished
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) { // reset the progress bar counter
            	
                super.onPageStarted(view, url, favicon);
                
                progressBar.setVisibility(View.VISIBLE);
            }
 
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
                view.loadUrl(url); // continuous loading
                
                return true; // we have loaded next page
            }
            
        });
	      
        // Extras are optional. With none, the fields stay empty and the redirect flag keeps its
        // current process-wide value.
        Bundle readExtras = getIntent().getExtras(); // synchronise data
	     
	        if(readExtras != null){
	       
	         url = readExtras.getString("urlKey");
	         
	         urlField.setText(url);
	         
	         token =readExtras.getString("tokenKey");
	         
	         tokenField.setText(token);
	         
	         // The global redirect flag is only changed when the caller actually sent a value for
	         // it.
	         if ( getIntent().hasExtra("redirectsKey") ) {
	        	 
	        	 HttpURLConnection.setFollowRedirects(readExtras.getBoolean("redirectsKey"));
	        	 
	         }
	         
	        }// End if(readExtras ...
	                
	        // implement interface for urlField
	        urlField.setOnEditorActionListener(new HtmlCodeEditorActionListener(this));
	        
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // options
		
		MenuInflater inflater = getMenuInflater(); // get instance
		
        inflater.inflate(R.menu.codeview_actions, menu); // place it there
        
        return super.onCreateOptionsMenu(menu); // default system handling
    }
	
	/**
	 * Subclasses pass results from runInBackground to onTaskFinished through fields. All view
	 * updates belong in onTaskFinished.
	 */
	public abstract static class BackgroundTask {
        public final Activity activity;

        public BackgroundTask(Activity activity) {
            this.activity = activity;
        }

        public abstract void runInBackground();
        
        public abstract void onTaskFinished();
    }
	
	/**
	 * Token and text are read again from the views on every click, so edits take effect at once.
	 * Every item, known or not, reports handled.
	 */
	public class BottomMenuListener implements Toolbar.OnMenuItemClickListener {
		
		public final HTMLCode host = HTMLCode.this; // read by the scroll runnables
		
        @Override
        public boolean onMenuItemClick(MenuItem item) {

        	String largeText;
        	
        	token = tokenField.getText().toString(); // always current
        	
        	largeText = codeView.getText().toString(); // ditto    	
        	
        	helpView.setVisibility(View.GONE); // hide help web view
			        	
            switch (item.getItemId()) {
            	
                // locate token within textview
            	case R.id.find_first: {
            		
            		// Both emptiness checks must come first, because the search code reads
            		// token.charAt(0) and would throw on an empty token.
            		if (largeText.equals("")) {
            			
            			showToast(getString(R.string.NoHTMLErr));
                    	
                    	return true;
            		}
            		
                	if (token.equals("")) {
                	
                		showToast(getString(R.string.NoTokenErr));
                	
                		return true;
                		
                	}
                	
            		matchIndex = -1; // the forward lookup below starts at index 0
                    
            		final int length = token.length(); // searching backwards
            		
            		int matches = 0; // preset
            		
            		final char first = Character.toLowerCase(token.charAt(0)); // forcing to lower...
            		
            		final char other = Character.toUpperCase(token.charAt(0)); // ...or upper case
            		
            		// Counts every case-insensitive occurrence, overlapping ones included,
            		// scanning from the last possible start down to 0. For example, token "aa" in
            		// "xAaa" matches at 1 and 2, giving Finds: 2.
            		for (int i = largeText.length() - length; i >= 0; i--) { // reverse lookup
            		
            			char c = largeText.charAt(i); // current char in scope
            		
            			// Testing the first character in both cases is a cheap check before the
            			// full regionMatches.
            			if ((c == first || c == other) && largeText.regionMatches(true, i, token, 0, length)) {
            				
            				matches++;
                		}
            		
            		}//END for (int i = ...
            		
            		findsView.setText("Finds: " + matches); // show the results
                	
                	if (token.equals("")) {
                    	
                		showToast(getString(R.string.NoTokenErr));
                    	
                		return true;
                	}
                	
                	// forward lookup
                	matchIndex = indexOfIgnoreCase(token, largeText, ++matchIndex);
                	
    				if (matchIndex == -1) {
    					
                		showToast("Not Found: " + token);
                    	
                		return true;
    				}
    				
    				progressBar.setVisibility(View.VISIBLE); // show work is progressing
    				
    				// A fresh copy of the plain text drops any earlier highlight, so only the
    				// current match is coloured.
    				final SpannableString spanString = new SpannableString(largeText); /* enable colouring of the found text */
    			
    				final ForegroundColorSpan basic = new ForegroundColorSpan(Color.WHITE);
    			
    				// tokenField.length() equals token.length() because token was read from that
    				// field at the start of this click. For example, a 4-character match at 40
    				// colours offsets 40 to 44.
    				spanString.setSpan(basic, matchIndex, matchIndex + tokenField.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			
    				final BackgroundColorSpan bcspan = new BackgroundColorSpan(Color.BLACK);
    			
    				spanString.setSpan(bcspan, matchIndex, matchIndex + tokenField.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			
        			codeView.setText(spanString); // write to textview
    				
            		final Layout layout = codeView.getLayout(); // lines to characters
					 
					 int top = layout.getLineForOffset(matchIndex); // identify the line
					 
					 scrollView.post(new HtmlCodeScrollHideRunnable(this, layout, top)); // scroll to the line                 
					
					 return true;
            	}
            	
            	// scroll through the highlighted items then cycle round when at end
            	case R.id.find_next: {
            		
            		if (largeText.equals("")) {
            			
            			showToast(getString(R.string.NoHTMLErr));
                    	
                    	return true;
            		}
            		
                	if (token.equals("")) {
                	
                		showToast(getString(R.string.NoTokenErr));
                	
                		return true;
                		
                	}
                	
				// Resumes one character past the current match. After a miss matchIndex is -1, so
				// the next press wraps round to the start.
				matchIndex = indexOfIgnoreCase(token, largeText, ++matchIndex);
				
    				if (matchIndex == -1) {
    					
                		showToast("Not Found: " + token);
                    	
                		return true;
    				}
    				
    				progressBar.setVisibility(View.VISIBLE); // show work is progressing
    				
    				final SpannableString spanString = new SpannableString(largeText); /* enable colouring of the found text */
    				
    				final ForegroundColorSpan basic = new ForegroundColorSpan(Color.WHITE);
    			
    				spanString.setSpan(basic, matchIndex, matchIndex + tokenField.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			
    				final BackgroundColorSpan bcspan = new BackgroundColorSpan(Color.BLACK);
    			
    				spanString.setSpan(bcspan, matchIndex, matchIndex + tokenField.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			
        			codeView.setText(spanString); // write to textview
    				
					final Layout layout = codeView.getLayout(); // lines to characters
					 
					 int top = layout.getLineForOffset(matchIndex); // identify the line
					 
					 scrollView.post(new HtmlCodeScrollHideCopyRunnable(this, layout, top)); // scroll to the line
					 
					 return true;
            	}
				
					case R.id.getRedirect: /* get 'Location' redirect via background thread */ 
						
                    	url = urlField.getText().toString(); // current always
                    	
                    	if(isInvalidUrl(url)) {

                    		showAlert(getString(R.string.InvalidURL) + url);
                    		
                    	} else {
                        
                        progressBar.setVisibility(View.VISIBLE); // commence work
	                    	
                        BackgroundTask redirectTask = new BackgroundTask(HTMLCode.this) { // use a simple background thread
			                
	                    	// This task keeps its own state and message, so a redirect lookup
	                    	// leaves loadState alone. State 2 means success and 0 means failure.
	                    	public int state;
                        	
                        	public String message;
                        	
			                /** Get Location redirect. */
							public void runInBackground() { // use a simple background thread

			                	try {

			                		URL uri = new URL(url);
	        	                		
				                    HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
				                        
								     // Turning redirects off for this connection, whatever the
								     // global flag says, keeps the 3xx code and its Location
								     // header visible.
								     conn.setInstanceFollowRedirects(false);
								     
								     conn.connect();
								        
								     final int responseCode = conn.getResponseCode(); // broken link: 404
								     
								     // Null when the response has no Location header, in which
								     // case the message shows "null".
								     redirectLocation = conn.getHeaderField("Location");
								     
								     conn.disconnect(); // release the socket
								     
								     message = "HTTP response code = " + responseCode + "\n" +
							        			  "Redirect location = " + redirectLocation + "\n\n";
								     
								     state = 2;

			                	} catch (Exception ex) {

			                		// Any exception, including a malformed URL, ends up in an
			                		// alert rather than the code view.
			                		message = "? Could not get redirect location: " + url + "\n" + ex.toString();

			                		state = 0;

			                	}// End try{...

			                }// END runInBackground()

	                    	public void onTaskFinished() {
	                    	
	                    		progressBar.setVisibility(View.GONE); 
	                    		
	                    		switch( state ) { // enable corrective action if any

	                    		case 0:

	                    			showAlert(message);

	                    			break;

	                    		case 2:

	                    			appendCode(HTMLCode.this, message); /* append the redirect details */
	                    			
	                    			break;

	                    	}// End switch(...

	                    	} // onTaskFinished()

	                	}; // AnonymousClass
                    	
                        // retrieve and append redirect location
                        new Thread(new HtmlCodeUiRunnable(redirectTask)).start();
                        
                    	}// End if(...
									
                    	return true;
			                        
            	case R.id.copyRedirect: // copy 'Location' redirect into url
            		
            		// Copies whatever the last redirect lookup found, which is null if no lookup
            		// has run.
            		urlField.setText(redirectLocation);
            	
            		return true;
				
            	case R.id.toggleRedirect: // toggle whether to honor redirects
                             
                     // Flips the process-wide default for new connections. This affects later
                     // loads here and the value that finish hands back.
                     if (HttpURLConnection.getFollowRedirects()) {
                  	   
                  	   HttpURLConnection.setFollowRedirects(false);
                     
                     } else {
                         
                  	   HttpURLConnection.setFollowRedirects(true); // this is the default so explicitly stated
                     
                     }
                     
                     showAlert("FollowRedirects == " + HttpURLConnection.getFollowRedirects());
                     
                     return true;
                     
            	case R.id.help:
            		
                    String user_Help = "https://helpfiles.example/PlayStore_Spy/HelpFiles/" + "CodeHelp.html";
                    
                    Intent codehelpintent = new Intent(Intent.ACTION_VIEW,Uri.parse(user_Help));
                    
                    Intent codehelpchooser = Intent.createChooser(codehelpintent, "Select your preferred browser...");
                    
			   		try {
			   			
			   			startActivity(codehelpchooser);
			   			
			   		} catch (ActivityNotFoundException ae) {
			   			
			   			showToast("No browser app found on this device" + '\n' + ae.toString());
			   		}
                    
                     return true;
            }
            
            return true;
        }
    }

	/**
	 * Only default state is bundled. Plain fields such as matchIndex and redirectLocation start
	 * over when the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle c) {
		
		super.onSaveInstanceState(c); // normal system processing when bundling
		
	} // restore necessary information during an activity reboot
	public void onRestoreInstanceState(Bundle onReturn) {
		
		super.onRestoreInstanceState(onReturn); // default system processing
        
	} // void onRestoreInstanceState
	
	/* helper methods */
	// case-insensitive forward search, -1 when not found
	public int indexOfIgnoreCase ( String searchString, String largeString, int startIndex) {
		
		int result = -1;
		// Precondition: searchString is non-empty. Returns the first case-insensitive start at or
		// after startIndex, or -1. For example, "ab" in "xxAb" from 0 gives 2.
		int length = searchString.length();
		
		char first = Character.toLowerCase( searchString.charAt( 0 ) );
		char other = Character.toUpperCase( searchString.charAt( 0 ) );
		int max = largeString.length() - length;

		for ( int i = startIndex; i <= max; i++ ) {

			char c = largeString.charAt( i );

			if( ( c == first || c == other )
				&& largeString.regionMatches( true, i, searchString, 0, length ) ) {

				result = i;
				break;

			}
		} // End for( int i = ...;

		return result;

	}
	// to validate user input
	public final boolean isInvalidUrl(String input) {

		// The whole input must match the platform's web URL pattern. A URL inside other text
		// counts as invalid.
		return !Patterns.WEB_URL.matcher(input).matches();

	}// isInvalidUrl(String input)
	// simple dialogue for user feedback
    public final void showAlert(final String message) {
		
    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

    	alertBuilder.setTitle(Html.fromHtml("<B><font face='times new roman' color='#FF0000'>" + "HTMLSpyII" + "</font></B>"));
    	
    	alertBuilder.setMessage(message);
		
    	alertBuilder.setIcon(R.mipmap.icon_round);
    	
    	alertBuilder.setPositiveButton("OK", HtmlCodeDialogClickListener.instance);
    	
    	alertBuilder.create().show();
		
	}// END showAlert(final String mesg)...
	
	/**
	 * Appends str to codeView, scrolls to the line where it begins and refreshes the line and
	 * character counts.
	 */
	public static void appendCode(final HTMLCode host, final String str) { // code common between usages
		
		 final Layout layout = host.codeView.getLayout(); // lines to characters
		 
		 // The length taken before appending marks where the new text starts. For example, 120
		 // characters shown plus 30 appended gives offset 120 and "Chars: 150".
		 final int offset = host.codeView.getText().length(); // length before appending
		 
		 host.codeView.append(str); // add the new text
		 
		 int top = layout.getLineForOffset(offset); // from text to lines
		 
		 /* scroll to the line where the new text begins */
		 host.scrollView.post(new HtmlCodeScrollRunnable(host, layout, top));
			
		 // The counts are taken after the append, so they cover old and new text together.
		 String text = "Lines: " + host.codeView.getLayout().getLineCount() +
				 	", " + "Chars: " + host.codeView.getText().length();
			
		 host.countView.setText(text);
		 
	}

}// END class HTMLCode
