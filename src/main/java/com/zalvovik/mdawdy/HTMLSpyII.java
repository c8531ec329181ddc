/*
 * Runs the main screen. A spinner picks another screen to open and sends it the URL typed into
 * editURL, along with the token, redirect flag and root URL that this activity keeps. Three of
 * those screens answer through onActivityResult under request codes 3, 2 and 4; each answer writes
 * the returned URL into the field and updates the stored state for the next launch. Help and
 * lesson items open fixed pages under a shared help root through openHelp and a browser chooser.
 * onResume returns the spinner to its empty first entry, so the user can pick the same screen
 * again after coming back.
 */
package com.zalvovik.mdawdy;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalvovik.mdawdy.htmlspyii.R;

public class HTMLSpyII extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Hidden whenever a lesson item is tapped; its load callbacks show and hide progressBar.
     */
    public WebView helpView;

    /**
     * Entry positions are the case numbers in NavigationSelectListener, so the order of the views
     * array in onCreate must match those cases.
     */
    public Spinner spinner;
    public ProgressBar progressBar;

    /**
     * Starts empty, is sent to the code and jsoup screens and is replaced by the tokenKey extra
     * they return.
     */
    public String token = "";
    /**
     * Sent to the jsoup screen only when it is not null, which first happens after that screen
     * returns a rootKey value.
     */
    public String rootUrl = null;

    /**
     * Starts as true and is set back to true whenever a returning screen leaves out redirectsKey.
     */
    public Boolean redirects = true;

    /**
     * Appends the page name to the help root and lets the user choose a browser. If no browser
     * exists, the caught exception text is shown in the custom toast and the screen keeps running.
     */
    public void openHelp(String helpText)
    {
        String url ="https://helpsite.example/PlayStore_Spy/HelpFiles/"+helpText;

        Intent defaults = new Intent(Intent.ACTION_VIEW);

        defaults.setData(Uri.parse(url));

        Intent chooser = Intent.createChooser(defaults, "Select your preferred browser...");

        try
        {
            startActivity(chooser);
        }

        catch (ActivityNotFoundException ex)
        {
            String warning = "No browser app found on this device\n"+ex.toString();

            //Inflate toast.xml
            View view = View.inflate(getApplicationContext(), R.layout.toast,null);
            //Set the text of the TextView of the message
            TextView toastTextView = view.findViewById(R.id.toast);
            toastTextView.setText(warning);

            Toast toast = new Toast(getApplicationContext());
            toast.setView(view);
            toast.setGravity(Gravity.TOP | Gravity.START, 155,30);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without extras leave the field and the stored state
        // unchanged.
        if(resultCode == Activity.RESULT_OK && data.getExtras() != null)
        {
            // Code 3 belongs to the connectivity launch in spinner case 1, which returns only a
            // URL.
            if (requestCode == 3)
            {
                String t = data.getExtras().getString("urlKey");
                EditText urlText = findViewById(R.id.editURL);
                urlText.setText(t);
            }

            // Code 2 belongs to the code view launch in spinner case 2, which also returns a token
            // and may return the redirect flag.
            if (requestCode == 2)
            {
                String t = data.getExtras().getString("urlKey");
                EditText urlText = findViewById(R.id.editURL);
                urlText.setText(t);
                // getString gives null for a missing key, so the token can become null here and is
                // then passed on as null.
                token = data.getExtras().getString("tokenKey");

                // hasExtra is tested first because getBoolean on a missing key gives false, not
                // the default of true.
                if(data.hasExtra("redirectsKey"))
                {
                    redirects = data.getExtras().getBoolean("redirectsKey");
                }

                else
                {
                    redirects = true;
                }
            }

            // Code 4 belongs to the jsoup launch in spinner case 3, which also returns the root
            // URL.
            if (requestCode == 4)
            {
                String t = data.getExtras().getString("urlKey");
                EditText urlText = findViewById(R.id.editURL);
                urlText.setText(t);

                token = data.getExtras().getString("tokenKey");
                if(data.hasExtra("redirectsKey"))
                {
                    redirects = data.getExtras().getBoolean("redirectsKey");
                }

                else
                {
                    redirects = true;
                }

                // A missing rootKey makes this null again, so case 3 stops sending a root on the
                // next launch.
                rootUrl = data.getExtras().getString("rootKey");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainview_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == R.id.Help)
        {
            String url = "MainHelp.html";
            openHelp(url);
            return true;
        }

        if (id == R.id.deeper_scraping)
        {
            String url = "GoingDeeper.html";
            openHelp(url);
            return true;
        }
        // Items other than the two help entries are left to other handlers.
        return false;
    }

    /**
     * Handles taps on the bottom toolbar. Each lesson id opens its own help page, and every item
     * is reported as handled.
     */
    public class LessonMenuListener implements Toolbar.OnMenuItemClickListener
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            // Hidden for every tap, even when the item matches no lesson.
            helpView.setVisibility(View.GONE);
            int id = item.getItemId();

            if (id == R.id.lesson1)
            {
                String url = "Lesson1-AboutPing.html";
                openHelp(url);
            }

            if (id == R.id.lesson2)
            {
                String url = "Lesson2-AboutHtml.html";
                openHelp(url);
            }

            if (id == R.id.lesson3)
            {
                String url = "Lesson3-SelectCopy.html";
                openHelp(url);
            }
            // Returns true whether or not a lesson matched.
            return true;
        }
    }

    @Override
    public void onClick(View view)
    {
    }

    public class NavigationSelectListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            EditText urlText;
            String url = null;
            Intent intent;
            // Positions follow the views array in onCreate. Position 0 is this screen, so it does
            // nothing; that includes the spinner's first selection and the reset in onResume.
            switch (position)
            {
                case 0:
                    break;

                case 1:
                    urlText = findViewById(R.id.editURL);
                    url = urlText.getText().toString();
                    intent = new Intent(HTMLSpyII.this, HTMLConn.class);
                    intent.putExtra("urlKey", url);
                    // Only the URL is sent, and the answer returns under code 3.
                    startActivityForResult(intent, 3);
                    break;

                case 2:
                    urlText = findViewById(R.id.editURL);
                    url = urlText.getText().toString();
                    intent = new Intent(HTMLSpyII.this, HTMLCode.class);
                    intent.putExtra("urlKey", url);
                    intent.putExtra("tokenKey", token);
                    intent.putExtra("redirectsKey", redirects);
                    // The current token and redirect flag go along so the code view starts from
                    // the last values returned.
                    startActivityForResult(intent, 2);
                    break;

                case 3:
                    urlText = findViewById(R.id.editURL);
                    url = urlText.getText().toString();
                    intent = new Intent(HTMLSpyII.this, HTMLJsoup.class);
                    intent.putExtra("urlKey", url);
                    intent.putExtra("tokenKey", token);
                    intent.putExtra("redirectsKey", redirects);

                    // The root is added only after an earlier jsoup result supplied one.
                    if(rootUrl != null)
                    {
                        intent.putExtra("rootKey", rootUrl);
                    }
                    startActivityForResult(intent, 4);
                    break;

                case 4:
                    // Cases 4 to 6 expect no result, so they never change the token, redirect flag
                    // or root URL.
                    startActivity(new Intent(HTMLSpyII.this, HTMLBrowser.class));
                    break;

                case 5:
                    startActivity(new Intent(HTMLSpyII.this, HTMLFtp.class));
                    break;

                case 6:
                    startActivity(new Intent(HTMLSpyII.this, HTMLFiles.class));
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htmlspy_ii);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("");
        }
        myToolbar.setLogo(R.mipmap.icon_round);

        //====  Navigation spinner ====//

        String[] views = {"MainView", "Connectivity", "CodeView", "JsoupView", "WebView", "FtpView", "Files Manager"};

        spinner = findViewById(R.id.spinner_main);
        // The adapter lists the views array in order, so each entry's index is the position that
        // NavigationSelectListener switches on.
        ArrayAdapter<CharSequence > adapter =  new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, views);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new NavigationSelectListener());

        //=== Progress ===//

        progressBar = findViewById(R.id.progress_spinner);
        progressBar.setMax(100);
        progressBar.setProgress(1);
        // Stays hidden until the help view begins loading a page.
        progressBar.setVisibility(View.GONE);

        //=== Main Help toolbar ===//

        Toolbar helpToolbar = findViewById(R.id.toolbar_bottom);
        // This toolbar is not the action bar, so its items reach LessonMenuListener and not
        // onOptionsItemSelected.
        helpToolbar.inflateMenu(R.menu.mainview_bottom);
        helpToolbar.setOnMenuItemClickListener(new LessonMenuListener());

        //=== Help WebView ===//
        helpView = findViewById(R.id.help);

        helpView .setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                progressBar.setVisibility(View.VISIBLE);
                // Each report shows the bar and sets its value, which fits the maximum of 100 set
                // above.
                progressBar.setProgress(newProgress);
            }
        });

        helpView .setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
               // Links open in the help view itself, and returning true stops them from going to
               // another app.
               view.loadUrl(url);
               return true;
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only framework state is saved. token, redirects and rootUrl are plain fields and are not
        // written to the bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A spinner calls its listener only when the selection changes, so moving back to the
        // empty first entry lets the same screen be chosen again after the user returns.
        spinner.setSelection(0);
    }
}
