/*
 * Runs an image scan of the open document in two phases: runInBackground fills the report and may
 * decode one bitmap, then onPostExecute hands both to the host screen. The phases share state
 * through owner.host. selectedElements holds the scanned images, and resultType decides whether
 * the report is appended to the code view or shown in an alert.
 */
package app.html.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.zalvovik.mdawdy.HTMLJsoup;

import org.jsoup.nodes.Element;

import java.io.InputStream;
import java.net.URL;

/**
 * Lists the document's img elements that have a src attribute and loads the one at imageIndex.
 */
public class ImagesScanTask extends HTMLJsoup.BackgroundTask {
    public final HTMLJsoup.MenuListener owner;
    public final StringBuilder report;
    public Bitmap image;

    public ImagesScanTask(HTMLJsoup.MenuListener owner, Activity activity, StringBuilder report) {
        super(activity);

        this.owner = owner;
        this.report = report;
    }

    @Override
    public void runInBackground() {
        try {
            HTMLJsoup host = owner.host;
            // The selection is stored on the host rather than kept locally, replacing whatever an
            // earlier scan left there.
            host.selectedElements = host.document.select("img[src]");

            int j = 0;
            report.append("Images: ").append(host.selectedElements.size()).append(" items found at:\n").append(host.urlInput.getText().toString()).append(" ...\n\n");
            host.resultType = 0;
            for (Element img : host.selectedElements) {
                // Numbering starts at 1, so the first image is reported as "1: ".
                j++;
                report.append(j).append(": \n");
                report.append("abs:src: ").append(img.attr("abs:src")).append("\n");
                report.append("alt: ").append(HTMLJsoup.abbreviate(img.attr("alt"))).append("\n");
                report.append("width: ").append(img.attr("width")).append("\n");
                report.append("height: ").append(img.attr("height")).append("\n");
            }
            report.append("\n");

            // Only an index inside the list is loaded. With zero images, or an index at or past
            // the end, nothing is fetched and image stays null.
            if (host.imageIndex < host.selectedElements.size()) {
                InputStream in = new URL(host.selectedElements.get(host.imageIndex).attr("abs:src")).openStream();
                // decodeStream yields null for data it cannot decode, and onPostExecute treats
                // that as no image.
                image = BitmapFactory.decodeStream(in);
                in.close();
            }

        } catch (Exception e) {
            // The error goes after whatever listing was already written, so the alert shows both
            // the image list and the failure.
            owner.host.resultType = 1;
            report.append("An error occurred:\n");
            report.append(e.toString());
        }
    }

    @Override
    public void onPostExecute() {
        owner.host.progressBar.setVisibility(View.GONE);
        switch (owner.host.resultType) {
            case 0: // default
                owner.host.appendCode(report.toString());
                if (image != null) {
                    owner.host.imageView.setImageBitmap(image);
                    owner.host.imageView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                owner.host.showAlert(report.toString());
                break;
        }
    }
}
