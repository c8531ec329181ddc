/*
 * Builds a numbered report of the anchors that carry an href in the host's parsed document, giving
 * each anchor's absolute address and its shortened text. runInBackground fills the shared report
 * and sets resultType, and onPostExecute, which must run after it, hides the progress bar and
 * shows the result.
 */
package app.html.handlers;

import android.app.Activity;
import android.view.View;

import com.zalvovik.mdawdy.HTMLJsoup;

import org.jsoup.nodes.Element;

import java.util.ArrayList;

/**
 * Lists the document's anchor links with their text.
 */
public class LinksScanTask extends HTMLJsoup.BackgroundTask {
    public final HTMLJsoup.MenuListener owner;
    public final StringBuilder report;

    public LinksScanTask(HTMLJsoup.MenuListener owner, Activity activity, StringBuilder report) {
        super(activity);

        this.owner = owner;
        this.report = report;
    }

    @Override
    public void runInBackground() {
        try {
            // a[href] skips anchors that have no href, such as named anchors, so the count covers
            // only anchors with an address.
            ArrayList<Element> linkList = owner.host.document.select("a[href]");

            int j = 0;
            // The header starts with two blank lines, which keeps the listing apart from any text
            // the shared builder already holds.
            report.append("\n\nLinks: ").append(linkList.size()).append(" items found at:\n");
            report.append(owner.host.urlInput.getText().toString()).append(" ...\n\n");
            // resultType becomes 0 only once the header is written; an exception anywhere in the
            // try goes to the catch, which sets 1 instead.
            owner.host.resultType = 0;
            for (Element link : linkList) {
                j++;
                report.append(j).append(": \n");
                // href attribs
                report.append(link.attr("abs:href")).append("\n");
                // a tag text
                report.append("link.text: ").append(" ").append(HTMLJsoup.abbreviate(link.text())).append("\n");
            }

        } catch (Exception e) {
            // The error text is added after any entries already written, so the alert can show a
            // partial list of links.
            owner.host.resultType = 1;
            report.append("An error occurred:\n");
            report.append(e.toString());
        }
    }

    @Override
    public void onPostExecute() {
        // The progress bar is hidden before the branch, so it goes away whatever the result,
        // including values that match neither case.
        owner.host.progressBar.setVisibility(View.GONE);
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
