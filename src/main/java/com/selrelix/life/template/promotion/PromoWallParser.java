/*
 * Downloads and parses two XML feeds with a SAX handler: a list of apps to promote and a single
 * featured app. parseXML runs both feeds through the same handler. startElement captures the
 * attributes of each app or oneApp element, and endElement commits them into four parallel public
 * lists and the one-app fields. Entries whose store link contains this app's package name,
 * ignoring case, are left out. The caller reads the public fields after parseXML returns.
 */
package com.selrelix.life.template.promotion;

import android.content.Context;
import android.util.Log;

import com.selrelix.life.template.R;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class PromoWallParser extends DefaultHandler {
    /**
     * The four lists grow together in endElement, so index i in each list describes the same app.
     */
    public ArrayList<String> appTitles = new ArrayList<String>();
    public ArrayList<String> appCategories = new ArrayList<String>();
    public ArrayList<String> appIconLinks = new ArrayList<String>();
    public ArrayList<String> appMarketLinks = new ArrayList<String>();

    boolean samePackageNameFound = false;
    /**
     * Set to 1 when a featured app was parsed and is not this app, otherwise 0.
     */
    public int oneAppExists = 0;
    /**
     * Counts the committed list entries; parseXML throws when the count stays 0.
     */
    public int sizeOfLists = 0;

    Context context;

    String icon;
    String marketLink;
    String category;
    String title;
    String SERVER_ADDRESS_PREFIX;
    String serverXMLLocation = "";
    String oneAppPromoLocation = "";

    public String onePromoGraphic;
    public String oneMarketLink;
    public String oneTitle;


    public PromoWallParser(Context context) {
        this.context = context;
        SERVER_ADDRESS_PREFIX = context.getString(R.string.cross_promo_link);
        // Each feed URL is built as prefix + directory + File.separator ("/" on Android) + file
        // name, all taken from string resources.
        serverXMLLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) + File.separator + context.getString(R.string.cross_promotion_xml);
        oneAppPromoLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.one_app_promo_directory) + File.separator + context.getString(R.string.one_app_promo_xml);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (qName.equalsIgnoreCase("app")) {
            // Missing attributes become empty strings, so endElement never gets a null field for
            // an app whose start tag was seen.
            icon = (attributes.getValue("gameIconLink") != null ? attributes.getValue("gameIconLink") : "");
            marketLink = (attributes.getValue("googlePlayLink") != null ? attributes.getValue("googlePlayLink") : "");
            category = (attributes.getValue("template") != null ? attributes.getValue("template") : "");
            title = (attributes.getValue("title") != null ? attributes.getValue("title") : "");
        }
        if (qName.equalsIgnoreCase("oneApp")) {
            onePromoGraphic = (attributes.getValue("promoGraphic") != null ? attributes.getValue("promoGraphic") : "");
            oneMarketLink = (attributes.getValue("googlePlayLink") != null ? attributes.getValue("googlePlayLink") : "");
            oneTitle = (attributes.getValue("title") != null ? attributes.getValue("title") : "");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (qName.equalsIgnoreCase("app")) {
            // apps pointing to this app's own package are skipped
            if (!marketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                appTitles.add(title);
                appIconLinks.add(icon);
                appMarketLinks.add(marketLink);
                appCategories.add(category);
                sizeOfLists++;
            } else {
                samePackageNameFound = true;
            }

        } else if (qName.equalsIgnoreCase("oneApp")) {
            // Compares the oneMarketLink set in startElement for the same element. A match with
            // this package turns the featured block off.
            if (!oneMarketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                oneAppExists = 1;
            } else {
                oneAppExists = 0;
            }
        }
    }

    /**
     * synchronized, so concurrent calls on one instance run one after another. Repeated calls keep
     * appending to the same lists.
     */
    public synchronized void parseXML() throws Exception {
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        // Wraps the SAX1 parser in a ParserAdapter so that this handler receives SAX2 startElement
        // and endElement callbacks carrying qName.
        ParserAdapter adapt = new ParserAdapter(parser.getParser());

        adapt.setContentHandler(this);
        // external entities are never fetched
        adapt.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                return new InputSource(new StringReader(""));
            }
        });
        // A failure to fetch or parse the app list is swallowed here and shows up only as
        // sizeOfLists staying 0 below.
        try {
            InputSource is = new InputSource(new URL(serverXMLLocation).openStream());
            // Tells the parser to decode the downloaded bytes as UTF-8.
            is.setEncoding("UTF-8");
            adapt.parse(is);
        } catch (Exception e) {
        }
        try {
            InputSource is2 = new InputSource(new URL(oneAppPromoLocation).openStream());
            is2.setEncoding("UTF-8");
            adapt.parse(is2);
            Log.v("ONE_APP_TEST", "try()");
        } catch (Exception e) {
            oneAppExists = 0;
            Log.v("ONE_APP_TEST", "" + oneAppExists);
        }
        // Throwing when no list entry was collected makes PromoWall show its empty-list text,
        // whatever happened with the featured feed.
        if (sizeOfLists == 0) throw new Exception();

    }
}
