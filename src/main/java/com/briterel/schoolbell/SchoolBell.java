/*
 * Single-screen activity that rings a bell sound, with one button that starts and stops it. The
 * button's text holds the state. The click handler reads that text to pick start or stop, and
 * onStop halts playback and resets the text to start, so the next click starts again. onCreate
 * locks portrait orientation, sets up the privacy dialog and shows it. The options menu shows an
 * info dialog, opens the more-apps page, shows the privacy dialog again or finishes. onDestroy
 * then ends the whole process.
 */
package com.briterel.schoolbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briterel.arlib.utils.arMisc;
import com.briterel.arlib.utils.arPrivacy;

public class SchoolBell extends Activity {
	
	Button add ;
	TextView display;
	String label;
  	int counter;
  	MediaPlayer suono;
  	 
  	public arPrivacy privacy;
  	
  	private PowerManager.WakeLock wake_lock;
  	private PowerManager power_manager;
  	String _FULL_VER = "http://apps-host.example/apps/redir/?act=full&app=";
  	
  	static boolean _FULL = true;
  	// Pubblicita
  	static String _ADMOB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
  	static String _EMAIL = "developer@mail.example";
  	static String _MORE_APPS = "http://apps-host.example";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        power_manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wake_lock = power_manager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK ,this.getClass().getName());

        // Disabilita la ruotazione
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
                     
        privacy = new arPrivacy(this,"http://apps-host.example/privacy/app.php");
        // The ad id and ad layout are set before ShowDialog; the menu shows the same dialog with
        // the last argument true instead of false.
        privacy.setAdID(_ADMOB_ID);
        privacy.setAdLayoutID(R.id.ad_layout);        
        privacy.ShowDialog(R.string.privacy_title, R.string.privacy_text,R.string.privacy_dont_ask_again, R.string.privacy_laccept, R.string.privacy_linfo,R.string.privacy_lexit,false);               
      
        
        // Counts every click of the button.
        counter = 0;
        add = findViewById(R.id.bAdd);
		display = findViewById(R.id.tvDisplay); 
		add.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){ 
			counter +=1 ;
			
			// label keeps the text from before this click, so after the first branch sets "stop" the
			// second check still sees "start" and only one branch runs per click.
			label = (String) add.getText();
			System.out.println(label);
			if(label.equals(getString(R.string.start))){
				// A new player is created on every start, after the one made by the last start is
				// released; the stop branch uses the new one.
				if (suono != null) suono.release();
				suono = MediaPlayer.create(SchoolBell.this, R.raw.bell);
				suono.start();
				add.setText(getString(R.string.stop));
				}
			if (label.equals(getString(R.string.stop))){
				// The player is only stopped here, not released; the next start releases it before
				// creating another.
				suono.stop();
				add.setText(getString(R.string.start));
				}
			}
			
		});
	}
    
    @Override
    public void onStop(){
    super.onStop();
    
    if(suono != null){
    // Stopping without releasing leaves the player for the start branch to release, since the
    // reset text below sends the next click there.
    suono.stop();
    }
    
    // add is assigned in onCreate, which runs before any onStop.
    add.setText(getString(R.string.start));
    
    }
    
    @Override
	public boolean onCreateOptionsMenu (Menu menu) {
		  // Inflate the menu; this adds items to the action bar if it is present.
	      getMenuInflater().inflate(R.xml.main_menu, menu);
		  // Returning true lets the inflated menu be shown.
		  return true;
	} // onCreateOptionsMenu
    
    @Override
	// Controlla quando un item del menu è stato premuto
    public boolean onOptionsItemSelected (MenuItem item) {
		AlertDialog.Builder builder;
    	// Each handled item returns true to consume the selection; any other item goes to the
    	// superclass.
    	switch (item.getItemId()) 
    	{
    		// help
    		case R.id.mm_info:     
    	 		builder = new AlertDialog.Builder(this); 
    	 		builder.setTitle(R.string.app_name); 
    	 		builder.setCancelable(true); 
    	 		builder.setMessage(getText(R.string.info_txt));
    	 		// Solo un bottone
    	 		builder.setNeutralButton(R.string.ok, null);
    	 		builder.show(); 
    	 	return true;
    	 	
   			case R.id.mm_more_apps :
   				// openUri shows the err_no_browser toast instead of crashing when no app can open
   				// the link.
   				openUri(Uri.parse(_MORE_APPS));
   			   return true;

   			case R.id.mm_privacy :
	        privacy.ShowDialog(R.string.privacy_title, R.string.privacy_text,R.string.privacy_dont_ask_again, R.string.privacy_laccept, R.string.privacy_linfo,R.string.privacy_lexit,true);
   			return true;

            case R.id.mm_exit :
                // finish() leads to onDestroy, which terminates the process.
                finish();
                return true;
                
    		default:
      		return super.onOptionsItemSelected(item);
    	}
	} // onOptionsItemSelected

    public void openUri(Uri uri) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        } catch (Exception e) {
            // Any exception from startActivity, such as no activity handling ACTION_VIEW, ends up
            // here.
            arMisc.Toast(this,R.string.err_no_browser, true);
        }
    }
    
    @Override
    public void onDestroy() {
    super.onDestroy();
    System.out.println("->onDESTROY");
    System.runFinalizersOnExit(true); 
    // Terminates the process with status 0 after the activity's own teardown, so nothing else in
    // the app keeps running.
    System.exit(0);
    }

}
