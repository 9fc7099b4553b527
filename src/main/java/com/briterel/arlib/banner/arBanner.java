/*
 * Downloads a document over HTTP and parses it as XML, logging any failure and turning it into
 * null, so callers need to check only for null.
 */
package com.briterel.arlib.banner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Fetches the ad configuration.
 */
public class arBanner {

    // Returns the XML served at url, or null on any failure (no network, bad status, bad XML).
    public static Document getXMLFromURL(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are ten seconds, so a dead server ends in a caught timeout and null
            // rather than blocking the caller.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                // Any status but 200 gives null without reading the body, and the outer finally
                // still disconnects.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                try {
                    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            System.out.println("arBanner: " + url + ": " + e);
            return null;
        }
    } // getXMLFromURL

} // class
