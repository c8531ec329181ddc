/*
 * Builds a numbered report of every element in the host's parsed document that has a src
 * attribute. Images get a detailed entry, and other elements get a short one. runInBackground
 * fills the shared report and, on failure, sets resultType. onPostExecute, which must run
 * afterwards, hides the progress bar and shows the report.
 */
package app.html.handlers;

import android.app.Activity;
import android.view.View;

import com.zalvovik.mdawdy.HTMLJsoup;

import org.jsoup.nodes.Element;

import java.util.ArrayList;

/**
 * Lists the document's elements that have a src attribute.
 */
public class MediaScanTask extends HTMLJsoup.BackgroundTask {
    public final HTMLJsoup.MenuListener owner;
    public final StringBuilder report;

    public MediaScanTask(HTMLJsoup.MenuListener owner, Activity activity, StringBuilder report) {
        super(activity);

        this.owner = owner;
        this.report = report;
    }

    @Override
    public void runInBackground() {
        try {
            // [src] matches any element with a src attribute, such as img, script, iframe or
            // source, in document order.
            ArrayList<Element> mediaList = owner.host.document.select("[src]");

            int j = 0;
            // The count is mediaList.size(), and j numbers the entries in both branches, so the
            // last number equals the count.
            report.append("Media: ").append(mediaList.size()).append(" items found at:\n").append(owner.host.urlInput.getText().toString()).append(" ...\n\n");
            for (Element src : mediaList) {
                // normalName is the lowercased tag name, so an image in any letter case takes this
                // branch; jsoup returns an empty string for an alt, width or height attribute that
                // is absent.
                if (src.tag().normalName().equals("img")) {
                    j++;
                    report.append(j).append(": \n");
                    report.append("src.normalName: img").append("\n");
                    report.append("src.tagName: ").append(src.tag().getName()).append("\n");
                    report.append("src.attr-alt: ").append(HTMLJsoup.abbreviate(src.attr("alt"))).append("\n");
                    report.append("abs:src: ").append(src.attr("abs:src")).append("\n");
                    report.append("width: ").append(src.attr("width")).append("\n");
                    report.append("height: ").append(src.attr("height")).append("\n");
                } else {
                    // This entry writes no newline after the address; the newline at the end of
                    // the loop closes it. For example, a script with src a.js gives four lines and
                    // no blank line, while an img entry ends with a blank line.
                    j++;
                    report.append(j).append(": \n");
                    report.append("src.normalName: ").append(src.tag().normalName()).append("\n");
                    report.append("src.tagName: ").append(src.tag().getName()).append("\n");
                    report.append("src.attr-abs:src: ").append(src.attr("abs:src"));
                }
                report.append("\n");
            }

        } catch (Exception e) {
            // resultType is set only here; on success it keeps the value it held before this task
            // ran, and onPostExecute branches on that value.
            owner.host.resultType = 1;
            report.append("An error occurred:\n");
            report.append(e.toString());
        }
    }

    @Override
    public void onPostExecute() {
        owner.host.progressBar.setVisibility(View.GONE);
        // 0 adds the report to the code view and 1 shows it as an alert; any other value leaves
        // only the hidden progress bar.
        switch (owner.host.resultType) {
            case 0: // default
                owner.host.appendCode(report.toString());
                break;
            case 1:
                owner.host.showAlert(report.toString());
                break;
        }
    }
}
