/*
 * Shows a list of file manager apps and launches the one the user taps, found by a fixed package
 * name or by a package name typed into a text field. onRadioButtonClicked clears the radio group,
 * asks the package manager for a launch intent and either starts it or shows a custom toast naming
 * the package. In the toolbar menu, the back icon closes the screen and the help item opens a
 * fixed help page through a browser chooser. onCreate must run first, because it assigns the
 * webView and progressBar fields that the menu handler and the page callbacks use.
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

public class HTMLFiles extends AppCompatActivity
{
    /**
     * Assigned in onCreate. Its page callbacks drive progressBar, and the menu handler hides it
     * before handling any item.
     */
    public WebView webView;
    /**
     * Starts hidden with a maximum of 100, so the 0 to 100 values that onProgressChanged reports
     * can be applied directly.
     */
    public ProgressBar progressBar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The superclass result is ignored; this method decides its own return value for each
        // item.
        super.onOptionsItemSelected(item);

        // Hidden for every item, including items this method does not handle and returns false
        // for.
        webView.setVisibility(View.GONE);

        switch (item.getItemId())
        {
            // The navigation icon set in onCreate reports this id, so tapping the back arrow
            // closes the screen.
            case android.R.id.home:
            finish();
            return true;
        }

        if(R.id.Help == item.getItemId())
        {
            progressBar.setVisibility(View.VISIBLE);
            String rootUrl = "https://helpsite.example/PlayStore_Spy/HelpFiles/";

            // The help address is the shared help root plus this screen's own page name.
            String url = rootUrl+"FilesHelp.html";

            Intent defaults = new Intent(Intent.ACTION_VIEW);

            defaults.setData(Uri.parse(url));

            // The chooser makes the system ask which browser to use each time, instead of going
            // straight to a remembered default.
            Intent chooser = Intent.createChooser(defaults, "Select your preferred browser...");

            try
            {
                // startActivity throws ActivityNotFoundException when no app can handle the view
                // intent; catching it keeps the screen open and lets the toast explain why.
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
        // Returning false lets other handlers deal with items this screen does not recognise.
        return false;
    }

    @SuppressLint("NonConstantResourceId")
    public void onRadioButtonClicked(View view)
    {
        // Stays null if the view id matches no case or the package has no launch intent, so the
        // final check starts nothing.
        Intent app= null;

        RadioGroup radioGroup = findViewById(R.id.rg);

        if(radioGroup != null )
        {
            // Leaves every button unchecked after each tap; if the layout has no group with this
            // id, the lookup returns null and this step is skipped.
            radioGroup.clearCheck();
        }

            switch (view.getId())
            {
                case R.id.android10google:
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, and the check below turns that into a toast.
                    app = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.nbu.files");
                    if(app == null)
                    {
                        showToast("com.google.android.apps.nbu.files not found on this device");
                    }
                    break;

                case R.id.android10hua:

                    app = getPackageManager().getLaunchIntentForPackage("com.huawei.hidisk");
                    if(app == null)
                    {
                        showToast("com.huawei.hidisk not found on this device");
                    }
                    break;

                case R.id.android10zte:
                    app = getPackageManager().getLaunchIntentForPackage("zte.com.cn.filer");

                    if(app == null)
                    {
                        showToast("zte.com.cn.filer not found on this device");
                    }
                    break;

                // Both buttons fall through to the same package lookup.
                case R.id.samsung442:
                case R.id.samsung711:
                    app = getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
                    if(app == null)
                    {
                        showToast("com.sec.android.app.myfiles not found on this device");
                    }
                    break;

                    case R.id.User_Provided:
                        EditText editText = findViewById(R.id.Edit);
                        // The typed text is used as the package name exactly as entered, so an
                        // empty or unknown name gives a null intent and a toast with that name.
                        String edString = editText.getText().toString();
                        app = getPackageManager().getLaunchIntentForPackage(edString);

                        if(app == null)
                        {
                            showToast(edString+" not found on this device");
                        }
                        break;
            }

        if(app != null)
        {
            // Only a resolved intent reaches this call, so a missing app produces a toast and not
            // an exception.
            startActivity(app);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htmlfiles);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        // Setting the toolbar as the action bar routes its menu through onCreateOptionsMenu and
        // onOptionsItemSelected. The default title is cleared so that only the styled title below
        // is shown.
        setSupportActionBar(myToolbar);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("");
        }

        // Html.fromHtml turns the markup into styled text, which shows the app name in bold red.
        myToolbar.setTitle(Html.fromHtml("<font color=\"red\"><B>"+getString(R.string.AppName)+"</B></font>"));
        myToolbar.setSubtitle("Files Manager");

        myToolbar.setLogo(R.mipmap.icon_round);
        // Taps on this icon arrive in onOptionsItemSelected as android.R.id.home.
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
                // Each report makes the bar visible and sets its value, which fits the maximum of
                // 100 set in onCreate.
                progressBar.setProgress(newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Hides the bar when a page is done; the next load shows it again.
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
                // Loading the link in this same view and returning true keeps navigation inside
                // the screen instead of handing the link to another app.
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
        // This menu supplies the item ids that onOptionsItemSelected compares against.
        inflater.inflate(R.menu.filesview_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }


    public void showToast(String warning)
    {
        // Inflated with the application context and no parent, because the view is placed in a
        // Toast and not in this screen's layout.
        View view = View.inflate(getApplicationContext(), R.layout.toast,null);
        //Set the text of the TextView of the message
        TextView toastTextView = view.findViewById(R.id.toast);
        toastTextView.setText(warning);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(view);
        // Places the toast in the top-start corner, offset by 155 and 30 pixels.
        toast.setGravity(Gravity.TOP | Gravity.START, 155,30);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
