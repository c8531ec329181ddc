/*
 * Builds a numbered text report of the link elements that carry an href in the host's parsed
 * document. runInBackground fills the shared report and sets the host's resultType, and
 * onPostExecute then reads both, so it has to run after runInBackground.
 */
package app.html.handlers;

import android.app.Activity;

import com.zalvovik.mdawdy.HTMLJsoup;

import org.jsoup.nodes.Element;

import java.util.ArrayList;

/**
 * Lists the document's link elements that have an href attribute.
 */
public class ImportsScanTask extends HTMLJsoup.BackgroundTask {
    public final HTMLJsoup.MenuListener owner;
    public final StringBuilder report;

    public ImportsScanTask(HTMLJsoup.MenuListener owner, Activity activity, StringBuilder report) {
        super(activity);

        this.owner = owner;
        this.report = report;
    }

    @Override
    public void runInBackground() {
        try {
            // Elements come back in document order, and that order sets the entry numbers.
            ArrayList<Element> imports = owner.host.document.select("link[href]");

            int j = 0;
            report.append("Imports: ").append(imports.size()).append(" items found at:\n").append(owner.host.urlInput.getText().toString()).append(" ...\n\n");
            // resultType becomes 0 only after the header is written; any exception, for example
            // from a missing document, goes to the catch, which sets 1 instead.
            owner.host.resultType = 0;
            for (Element link : imports) {
                j++;
                report.append(j).append(": \n");
                report.append("tagName: ").append(link.tag().getName()).append("\n");
                // abs:href resolves the href against the document's base URI; jsoup gives an empty
                // string when it cannot make the address absolute.
                report.append("attr.abs:href: ").append(link.attr("abs:href")).append("\n");
                report.append("attr.rel").append(link.attr("rel")).append("\n");
            }

        } catch (Exception e) {
            // The error text is added after any entries already written, so the alert can show a
            // partial listing.
            owner.host.resultType = 1;
            report.append("An error occurred:\n");
            report.append(e.toString());
        }
    }

    @Override
    public void onPostExecute() {
        // 0 adds the report to the code view and 1 shows it as an alert; any other value shows
        // nothing.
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
