/*
 * Builds an HTML page in a string buffer through small append helpers and returns it as a
 * NanoHTTPD response. A request handler calls resetHtml first, which writes the head, the styles,
 * a bar of header links and an H1 with the page name, then adds headings, tables, forms and links,
 * and finishes with getHtmlResponse, which closes body and html. Action links and forms point back
 * to this endpoint's path with an actionId parameter, which the handler reads with getActionId or
 * getParam on the next request. Header links are static, so every page of every subclass shows the
 * same bar.
 */
package com.ralrevio.support.webserver;

import android.text.TextUtils;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.common.util.PairNonNull;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A web page displayed when users access the endpoint path of the web server
 */
public abstract class StdWebServerHtmlPage extends StdWebServerEndpoint {
    private static final String TAG = "StdWebServerHtmlPage";

    /**
     * Shared by all page instances; resetHtml reads it for each page, and the static methods at
     * the end change it.
     */
    private static final List<PairNonNull<String, String>> sHeaderLinks = new ArrayList<>();
    /**
     * Replaced by resetHtml and appended to by every add and start/end helper.
     */
    private StringBuilder mHtml = new StringBuilder();

    public StdWebServerHtmlPage(String name, String path) {
        super(name, path);
    }

    /**
     * Appends the closing tags to the buffer itself, so it belongs after resetHtml and the page
     * content; a second call without resetHtml would append them again.
     */
    public NanoHTTPD.Response getHtmlResponse() {
        addHtml("</body>");
        addHtml("</html>");

        String html = mHtml.toString();

        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", html);
    }

    protected void addActionButton(String text, String actionId) {
        // The actionId sits in the form's action URL and the button submits with POST, so the id
        // arrives as a query parameter, not in the form body.
        addHtml("<form action=\"%s\">", getPathAndActionId(actionId));
        addHtml("<button type=\"submit\" formmethod=\"post\">%s</button>", text);
        addHtml("</form>");
    }

    protected void addActionButtonWithParams(String text,
                                             String actionId,
                                             String... params) {
        addHtml("<form action=\"%s\">", getPathWithActionIdAndParams(actionId, params));
        addHtml("<button type=\"submit\" formmethod=\"post\">%s</button>", text);
        addHtml("</form>");
    }

    protected void addActionLink(String text, String actionId) {
        addHtml("<a href=\"%s\">%s</a>", getPathAndActionId(actionId), text);
    }

    /**
     * Arguments alternate label and actionId; an odd count logs an error and writes nothing. For
     * ("Run", "run", "Stop", "stop") the output is "| Run | Stop |", each label linking to its
     * actionId.
     */
    protected void addActionLinkBar(String... textActionIds) {
        if ((textActionIds.length % 2) != 0) {
            Log.e(TAG, "addActionLinkBar invalid args");
            return;
        }

        addHtml("<div>");

        for (int i = 0; i < textActionIds.length-1; i += 2) {
            addHtml("| ");
            addActionLink(textActionIds[i], textActionIds[i+1]);
            addHtml(" ");
        }

        addHtml("|");
        addHtml("</div>");
    }

    protected void addTableCellToRow_ActionLink(String text, String actionId) {
        startTableCellInRow();
        addActionLink(text, actionId);
        endTableCellInRow();
    }

    protected void addTableCellToRow_ActionLinkWithParams(String text,
                                                          String actionId,
                                                          String... params) {
        startTableCellInRow();
        addActionLinkWithParams(text, actionId, params);
        endTableCellInRow();
    }

    protected void addActionLinkWithParams(String text,
                                           String actionId,
                                           String... params) {
        addHtml("<a href=\"%s\">%s</a>", getPathWithActionIdAndParams(actionId, params), text);
    }

    protected void addFormTextBox(String id,
                                  String label,
                                  String value) {
        // The id is used for the label's for attribute and as the input's id and name, so the
        // submitted field is keyed by id.
        addHtml("<label for=\"%s\">%s</label><br>", id, label);
        addHtml("<input type=\"text\" id=\"%s\" name=\"%s\" value=\"%s\"><br>", id, id, value);
    }

    protected void addFormCheckBox(String id,
                                   String label,
                                   boolean checked) {
        // The value attribute repeats the current state, and the bare checked attribute is added
        // only when checked is true.
        String value = checked ? "true" : "false";
        String flag = checked ? "checked" : "";
        addHtml("<label for=\"%s\">%s</label>", id, label);
        addHtml("<input type=\"checkbox\" id=\"%s\" name=\"%s\" value=\"%s\" %s><br/>", id, id, value, flag);
    }

    protected void addH1(String text) {
        addHtml("<h1>%s</h1>", text);
    }

    protected void addH2(String text) {
        addHtml("<h2>%s</h2>", text);
    }

    protected void addH3(String text) {
        addHtml("<h3>%s</h3>", text);
    }

    protected void addH4(String text) {
        addHtml("<h4>%s</h4>", text);
    }

    /**
     * Do not forget to escape reserved characters
     */
    @SuppressWarnings("SameParameterValue")
    protected void addHtml(String html) {
        // Appends the text as is without formatting, so a single-argument call keeps any percent
        // signs literal.
        mHtml.append(html);
    }

    @SuppressWarnings("WeakerAccess")
    protected void addHtml(String format, Object... args) {
        // Formats with the US locale so numbers render the same whatever the device locale is.
        String html2 = String.format(LocaleUtils.US, format, args);

        mHtml.append(html2);
    }

    protected void addLink(String text, String link, boolean abs) {
        if (abs) {
            addHtml("<p><a href=\"%s\">%s</a></p>", link, text);
        } else {
            addHtml("<a href=\"%s\">%s</a>", link, text);
        }
    }

    protected void addNewLine() {
        addHtml("<br/>");
    }

    protected void addNewLine(int count) {
        for (int i = 0; i < count; i++) {
            addNewLine();
        }
    }

    protected void addTableCellToRow(Object obj) {
        // Calls the single-argument addHtml, so text containing percent signs is written as is and
        // not read as a format string; a null object gives an empty cell.
        String text = obj != null ? obj.toString() : "";
        startTableCellInRow();
        addHtml(text);
        endTableCellInRow();
    }

    protected void addTableRow(Object... objs) {
        startTableRow();
        for (Object obj : objs) {
            addTableCellToRow(obj);
        }
        endTableRow();
    }

    protected void endForm(String action) {
        // Submits with GET, so the fields, including the hidden actionId written by startForm,
        // arrive as query parameters that getParam can read.
        addHtml("<button type=\"submit\" formmethod=\"get\">%s</button>", action);
        addHtml("</form>");
    }

    protected void endPageColumns() {
        // These three closes pair with the three divs opened by startPageFirstColumn;
        // startPageSecondColumn closes the first column and opens the second in between.
        addHtml("</div>"); // Div end
        addHtml("</div>"); // Div end
        addHtml("</div>"); // Div end
    }

    protected void endTable() {
        addHtml("</tbody></table>");
    }

    protected void endTableCellInRow() {
        addHtml("</td>");
    }

    protected void endTableRow() {
        addHtml("</tr>");
    }

    protected String getActionId(NanoHTTPD.IHTTPSession session) {
        return getParam(session, "actionId");
    }

    protected Map<String, String> getFormContent(NanoHTTPD.IHTTPSession session) {
        // Filled by parseBody; if parsing fails the error is logged and whatever was filled so
        // far, possibly nothing, is returned.
        Map<String, String> map = new HashMap<>();

        try {
            session.parseBody(map);
        } catch (IOException | NanoHTTPD.ResponseException e) {
            Log.e(TAG, "getFormContent Exception", e);
            e.printStackTrace();
        }

        return map;
    }

    protected boolean hasParam(NanoHTTPD.IHTTPSession session, String key) {
        String param = getParam(session, key);
        return !TextUtils.isEmpty(param);
    }

    protected String getParam(NanoHTTPD.IHTTPSession session, String key) {
        // Returns only the first value for a key, and an empty string when there are no
        // parameters, no such key or a null value, so callers never get null.
        Map<String, List<String>> params = session.getParameters();

        if (params == null) {
            return "";
        }

        List<String> valueL = params.get(key);

        if (valueL == null) {
            return "";
        }

        String value = valueL.get(0);

        return (value != null) ? value : "";
    }

    /**
     * @return actionPath w/o any params
     */
    protected String getPathAndActionId(String actionId) {
        // For example the path "/files" and actionId "list" give "/files?actionId=list".
        return getPath() + "?actionId=" + actionId;
    }

    /**
     * @return actionPath w/params
     */
    protected String getPathWithActionIdAndParams(String actionId, String... params) {
        String result = getPathAndActionId(actionId);

        // Params are read as name/value pairs and a trailing unpaired name is dropped; only values
        // are URL encoded. For "/files", "del" and ("name", "a b") the result is
        // "/files?actionId=del&name=a+b".
        for (int i = 0; i < params.length-1; i += 2) {
            String name = params[i];
            String value = params[i+1];

            String encodedValue = null;
            try {
                encodedValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            result += "&" + name + "=" + encodedValue;
        }

        return result;
    }

    protected String getPathFromActionId(String actionId) {
        // The path already starts with a slash, so the joined string begins with two; replaceAll
        // collapses them, e.g. "/files" and "x" give "/files/x".
        return ("/" + getPath() + "/" + actionId).replaceAll("//", "/");
    }

    protected void resetHtml() {
        // A fresh buffer drops any earlier page, so this call must come first for each request
        // before content is added.
        mHtml = new StringBuilder();

        addHtml("<html>");
        addHtml("<head>");
        addHtml("<style>");
        addHtml("table, th, td { border: 1px solid black;border-collapse: collapse; }");
        addHtml("* { box-sizing: border-box; }");
        addHtml(".column { float: left;width: 50%;  }");
        addHtml(".row:after { content: \"\";display: table;clear: both; }");
        addHtml("</style>");
        addHtml("</head>");
        addHtml("<body>");

        addHtml("<div>");
        // Home always comes first, followed by the shared header links in the order they were
        // added.
        addHtml("| ");
        addLink("Home", "/", false);
        addHtml(" ");

        for (PairNonNull<String, String> nameVal : sHeaderLinks) {
            addHtml("| ");
            addLink(nameVal.first, nameVal.second, false);
            addHtml(" ");
        }

        addHtml("|");
        addHtml("</div>");

        addH1(getName());
    }

    protected void startForm(String action) {
        // The form posts to this endpoint's path; the action argument becomes the hidden actionId
        // value, and endForm adds the submit button and closes the form.
        addHtml("<form action=\"%s\">", getPath());
        addHtml(" <input type=\"hidden\" id=\"actionId\" name=\"actionId\" value=\"%s\">", action);
    }

    protected void startPageFirstColumn() {
        addHtml("<div>");
        addHtml("<div class=\"row\">");
        addHtml("<div class=\"column\" >");
    }

    protected void startPageSecondColumn() {
        addHtml("</div>");
        addHtml("<div class=\"column\">");
    }

    protected void startTable(String... titles) {
        addHtml("<table><tbody>");
        startTableRow();

        for (String title : titles) {
            addHtml("<th>%s</th>", title);
        }
        endTableRow();
    }

    protected void startTableCellInRow() {
        addHtml("<td>");
    }

    protected void startTableRow() {
        addHtml("<tr>");
    }

    protected void startTableWithSort(String prefix, String... titles) {
        addHtml("<table><tbody>");
        startTableRow();

        for (String title : titles) {
            // Each column title links back to this page with an actionId like "files:sort:Name"
            // for prefix "files", so the handler can tell which column to sort by.
            addHtml("<th><a href=\"%s\">%s</a></th>", getPathAndActionId(prefix + ":sort:" + title), title);
        }
        endTableRow();
    }

    //////////////////////////////////////////////////////////////////
    // PUBLIC STATIC METHODS
    //////////////////////////////////////////////////////////////////

    public static void addHeaderLinks(String text, String link) {
        // Added to the shared list, so the link appears on every page built after this call, until
        // clearHeaderLinks.
        sHeaderLinks.add(new PairNonNull<>(text, link));
    }

    public static void clearHeaderLinks() {
        sHeaderLinks.clear();
    }

}
