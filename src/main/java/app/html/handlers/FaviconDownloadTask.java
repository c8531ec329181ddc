package app.html.handlers;

import android.app.Activity;
import android.view.View;

import com.zalvovik.mdawdy.HTMLJsoup;

import org.jsoup.nodes.Element;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the page's icon image into the root directory within a background task.
 */
public class FaviconDownloadTask extends HTMLJsoup.BackgroundTask {
    public final HTMLJsoup.MenuListener owner;
    public final StringBuilder log;

    public FaviconDownloadTask(HTMLJsoup.MenuListener owner, Activity activity, StringBuilder log) {
        super(activity);

        this.owner = owner;
        this.log = log;
    }

    @Override
    public void runInBackground() {
        InputStream in = null;
        OutputStream out = null;
        try {
            HTMLJsoup host = owner.host;
            // Reset first. A value of 0 makes onPostExecute show the log as an alert, so any path
            // that sets neither 1 nor 2 is reported as a failure.
            host.resultType = 0;

            Element link = host.document.head().select("link[href~=(?i)\\.(ico|png)]").first();
            Element meta = host.document.head().select("meta[itemprop=image]").first();
            // The site's default icon, at the root of the page's host. It is opened only when the
            // page names no icon, and that stream is the one copied below.
            String defaultIcon = new URL(new URL(host.url), "/favicon.ico").toString();
            if ((link == null) && (meta == null) && (in = openIfFound(defaultIcon)) == null) {
                log.append("Icon image link not found at:\n");
                log.append(host.url);
                host.resultType = 1;
            } else {
                // The source is chosen in this order: the link href, then the meta content, then
                // defaultIcon.
                if (link != null) {
                    host.iconUrl = link.absUrl("href");
                } else {
                    if (meta != null)
                        host.iconUrl = meta.absUrl("content");
                    else
                        host.iconUrl = defaultIcon;
                }

                // MalformedURLException is an IOException, so an address that cannot be parsed
                // ends in the catch with resultType 0.
                if (in == null) in = new URL(host.iconUrl).openStream();

                int j = host.iconUrl.lastIndexOf("/");
                if (j == host.iconUrl.length() - 1) {
                    host.iconUrl = host.iconUrl.substring(0, j);
                }

                // get filename
                j = host.iconUrl.lastIndexOf("/");
                // The filename is the text after the last slash. ".../img/icon.png?v=3" gives
                // "icon.png?v=3", which becomes "icon.png" below.
                host.iconFileName = host.iconUrl.substring(j + 1);

                // drop any query string
                if (host.iconFileName.contains("?"))
                    host.iconFileName = host.iconFileName.substring(0, host.iconFileName.lastIndexOf("?"));

                if (host.rootDir.exists()) {
                    // An existing file with the same name is overwritten. resultType 2 is set only
                    // after both streams are closed.
                    out = new BufferedOutputStream(new FileOutputStream(host.rootDir + "/" + host.iconFileName));
                    int nextByte;
                    while ((nextByte = in.read()) != -1)
                        out.write(nextByte);
                    out.close();
                    in.close();
                    host.resultType = 2;
                } else if (!host.rootDir.isDirectory()) {
                    log.append("File path does not exist or\n");
                    log.append("Unable to create file path:\n");
                    log.append(host.rootDir);
                    host.resultType = 0;
                }
            }

        } catch (IOException e) {
            log.append("An I/O error occurred:\n");
            log.append(e.toString());
            owner.host.resultType = 0;

        } finally {
            // Releases the streams that a failed copy, or a missing root directory, left open.
            // Closing a stream a second time does nothing.
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Opens the address, or gives null when a 404 answer says there is no such file. */
    private static InputStream openIfFound(String address) throws IOException {
        try {
            return new URL(address).openStream();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute() {
        owner.host.progressBar.setVisibility(View.GONE);
        switch (owner.host.resultType) {
            case 0:
                owner.host.showAlert(log.toString());
                break;
            case 1:
                owner.host.showToast(log.toString());
                break;
            case 2:
                owner.host.appendCode(new StringBuilder("Icon File Downloaded from:\n")
                        .append(owner.host.iconUrl).append("\n")
                        .append("to\n")
                        .append(owner.host.rootDir.getAbsolutePath()).append("/").append(owner.host.iconFileName).append("\n\n")
                        .toString());
                break;
        }
    }
}
