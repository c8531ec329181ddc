/*
 * Shows a list of FTP client apps and launches the one the user taps, found by a fixed package
 * name or by a package name typed into a text field. onRadioButtonClicked clears the group,
 * resolves a launch intent through the package manager and either starts it or shows a custom
 * toast that names the missing package. The toolbar's back icon closes the screen, and the help
 * item sends this screen's help page to a browser chooser. onCreate assigns the webView and
 * progressBar fields that the menu handler and the page callbacks depend on, so it must run before
 * either of them.
 */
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

public class HTMLFtp extends AppCompatActivity
{
    /**
     * Set in onCreate. The menu handler hides it on every item, and its load callbacks show and
     * hide progressBar.
     */
    public WebView webView;
    /**
     * Hidden at first with a maximum of 100, which matches the progress values that
     * WebChromeClient reports.
     */
    public ProgressBar progressBar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        // Hidden even for items this method then returns false for.
        webView.setVisibility(View.GONE);

        switch (item.getItemId())
        {
            // The back icon set in onCreate reports this id, so tapping it ends the screen.
            case android.R.id.home:
            finish();
            return true;
        }

        if(R.id.Help == item.getItemId())
        {
            progressBar.setVisibility(View.VISIBLE);
            String rootUrl = "https://helpsite.example/PlayStore_Spy/HelpFiles/";

            // The shared help root plus this screen's page name gives the full address.
            String url = rootUrl+"FtpHelp.html";

            Intent defaults = new Intent(Intent.ACTION_VIEW);

            defaults.setData(Uri.parse(url));

            // The chooser asks the user to pick a browser every time instead of using a remembered
            // default.
            Intent chooser = Intent.createChooser(defaults, "Select your preferred browser...");

            try
            {
                // If no app can view the address, the exception is caught and its text is shown in
                // the toast, so the screen stays open.
                startActivity(chooser);
            }

            catch (ActivityNotFoundException ex)
            {
                showToast("No browser app found on this device\n"+ex.toString());
            }
            // The page opens outside this screen, where nothing would hide the bar.
            progressBar.setVisibility(View.GONE);
            return true;
        }
        // Unrecognised items are left to other handlers.
        return false;
    }

    @SuppressLint("NonConstantResourceId")
    public void onRadioButtonClicked(View view)
    {
        // Null means nothing is started, either because the id matched no case or because the
        // lookup failed.
        Intent app= null;

        RadioGroup radioGroup = findViewById(R.id.rg);

        if(radioGroup != null )
        {
            // Unchecks every button after each tap; if the group is not found, the lookup returns
            // null and clearing is skipped.
            radioGroup.clearCheck();
        }

            switch (view.getId())
            {
                case R.id.Power_Ftp:

                    // The lookup gives null when the package is missing or has no launcher
                    // activity, so the toast names it instead.
                    app = getPackageManager().getLaunchIntentForPackage("de.medialux.powerftp");
                    if(app == null)
                    {
                        showToast("de.medialux.powerftp not found on this device");
                    }
                    break;

                case R.id.Ftp_Cafe:
                    app = getPackageManager().getLaunchIntentForPackage("com.ftpcafe.trial");

                    if(app == null)
                    {
                        showToast("com.ftpcafe.trial not found on this device");
                    }
                    break;

                case R.id.And_Ftp:
                    app = getPackageManager().getLaunchIntentForPackage("lysesoft.andftp");

                    if(app == null)
                    {
                        showToast("lysesoft.andftp not found on this device");
                    }
                    break;

                    case R.id.User_Provided:
                        EditText editText = findViewById(R.id.Edit);
                        String edString = editText.getText().toString();
                        // The field's text is taken as the package name unchanged, so a blank or
                        // unknown entry ends in a null intent and a toast repeating it.
                        app = getPackageManager().getLaunchIntentForPackage(edString);

                        if(app == null)
                        {
                            showToast(edString+" not found on this device");
                        }
                        break;
            }

        if(app != null)
        {
            // Reached only with a resolved intent, so a missing app leads to a toast rather than
            // an exception.
            startActivity(app);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htmlftp);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        // Making the toolbar the action bar sends its menu through onCreateOptionsMenu and
        // onOptionsItemSelected; the plain title is cleared in favour of the styled one below.
        setSupportActionBar(myToolbar);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("");
        }

        // Html.fromHtml renders the markup, so the app name appears bold and red.
        myToolbar.setTitle(Html.fromHtml("<font color=\"red\"><B>"+getString(R.string.AppName)+"</B></font>"));
        myToolbar.setSubtitle("FtpView");

        myToolbar.setLogo(R.mipmap.icon_round);
        // This icon is what reports android.R.id.home to onOptionsItemSelected.
        myToolbar.setNavigationIcon(R.drawable.ic_action_back);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(1);
        progressBar.setVisibility(View.GONE);

        webView = findViewById(R.id.user_Info);

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                progressBar.setVisibility(View.VISIBLE);
                // Every report makes the bar visible and sets its value within the range of 0 to
                // 100.
                progressBar.setProgress(newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The bar disappears once loading ends and reappears on the next page start.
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
                // Opening links in this view and returning true keeps browsing inside the screen.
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
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // The item ids from this menu are the ones onOptionsItemSelected tests.
        inflater.inflate(R.menu.ftpview_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }


    public void showToast(String warning)
    {
        // Inflated with no parent because the view becomes the content of a Toast and not part of
        // this layout.
        View view = View.inflate(getApplicationContext(), R.layout.toast,null);
        //Set the text of the TextView of the message
        TextView toastTextView = view.findViewById(R.id.toast);
        toastTextView.setText(warning);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(view);
        // Places the toast at the top-start corner, offset by 155 and 30 pixels.
        toast.setGravity(Gravity.TOP | Gravity.START, 155,30);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
