/*
 * Looks up the ad company and ad unit id on a background thread, then adds a banner to the
 * caller's layout on the thread that built the object. The caller must call start(). run() waits
 * briefly and, when use_external_id is set, reads an XML document whose root element can replace
 * both defaults. It then posts a message to arAdHandler, whose key is the company name. The
 * handler reads the company and id fields that run() wrote, and builds an AdView only for the
 * "admob" key. The context must be an Activity that holds a LinearLayout with res_layout_id.
 */
package com.briterel.arlib.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.w3c.dom.Document;

public class arAd2 extends Thread {

    private Context context;
    private String company;
    private String id;
    private int res_layout_id;
    private boolean use_external_id;
    private String xml_url;
    private boolean send_package;
    private arAdHandler handler;

    public arAd2(Context context, String id_default, int res_layout_id) {
        // Defaults to the "admob" company, to fetching the external id and to sending the package
        // name.
        this(context, id_default, res_layout_id, "admob", true, true);
    }
 
    public arAd2(Context context, String id_default, int res_layout_id, String company_default, boolean use_external_id, boolean send_package) {
        this.context = context;
        this.id = id_default;
        this.res_layout_id = res_layout_id;
        this.use_external_id = use_external_id;
        this.send_package = send_package;
        this.company = company_default;
        // Handler() binds to the Looper of the constructing thread, so the banner is built on that
        // thread; constructing this on a thread without a Looper throws.
        this.handler = new arAdHandler();
        xml_url = "http://apps-host.example/apps/ad";
    }


    @Override
    public void run() {
        try {
            sleep(200);
        } catch (InterruptedException e) {
        }
        if (use_external_id) { 
            Document doc;
            if (send_package) {
               // The package name goes in the app query parameter, so the answer can differ per
               // app.
               doc = arBanner.getXMLFromURL(xml_url+"?app="+context.getPackageName());
            } else {
               doc = arBanner.getXMLFromURL(xml_url);
            }
            if (doc != null) { 
               // The root element name is the ad company, its "id" attribute the ad unit id
               String company2 = doc.getDocumentElement().getNodeName();
               // The root element carries the id attribute; comments, processing instructions or a
               // doctype may come before it.
               String id2 = doc.getDocumentElement().getAttribute("id");
               // Both values are replaced together or not at all; getAttribute returns "" for a
               // missing attribute, so <admob id="0"/> or a root with no id keeps the defaults.
               if (!id2.equals("0") && !id2.equals("") && !company2.equals("")) {
                   id = id2;
                   company = company2;
               }
            }
        }
        // Sent even when the fetch fails or is skipped, so the banner still loads with the default
        // id.
        notifyMessage(company, "ok");
    } // run

    private void notifyMessage(String company, String message) {
        Message m = handler.obtainMessage();
        Bundle b = new Bundle();
        // The company is the key and "ok" the value; a company other than "admob" yields no
        // banner.
        b.putString(company, message);
        m.setData(b);
        handler.sendMessage(m);
    }

    public class arAdHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            System.out.println("arAd2: Company: "+company+" id: "+id);
            if (b.containsKey("admob")) {
                if (b.getString("admob") == "ok") {
                     AdView adView = new AdView(context);
                     adView.setAdUnitId(id);
                     adView.setAdSize(AdSize.BANNER);
                     adView.setAdListener(new arAd2Listener_AdMob(context));
                     // Throws ClassCastException if the context is not an Activity.
                     LinearLayout ad_layout = ((Activity)context).findViewById(res_layout_id);
                     ad_layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                     AdRequest request = new AdRequest.Builder().build();  
                     adView.loadAd(request);
                 } // if ok
            } // if admob
        } // handleMessage      
    } // class handler

} // class
