/*
 * Runs the main menu of a card game: it scales the menu to the screen, keeps the chosen difficulty
 * level in preferences, asks one-off questions based on stored settings, picks a random promotion
 * banner, and starts the game, online, options, help and records screens. Every launch that goes
 * through carga() first fills the shared intent field, then either shows a loaded interstitial ad
 * or waits up to 5000 ms for one. The ad listener, the MyTimerTask timer and onPause share the
 * waiting, timer and anuncio fields, and whichever of them acts first claims the launch by
 * clearing waiting. The launched screen returns under request code 100, and onActivityResult then
 * restores the menu and may show the ad afterwards. When the games client connects, it either
 * opens a match passed in the connection hint or loads counts of my-turn matches and invitations
 * into two status labels.
 */
package com.game.chinchon;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Invitations.LoadInvitationsResult;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends recordutils, which supplies mGoogleApiClient and initonl, and the connection callbacks
 * that this class overrides and registers through addConnectionCallbacks(this).
 */
public class MainActivity extends recordutils {
	/**
	 * True only while the progress overlay is shown and a launch is waiting for an ad. Whichever
	 * of the timer task, onAdLoaded or onPause sees it set first clears it and takes over, so the
	 * intent is started at most once per wait.
	 */
	boolean waiting=false;
	/**
	 * Created per wait in carga() and set back to null by whichever path ends the wait.
	 */
	Timer timer;
	MyTimerTask myTimerTask;
	/**
	 * One interstitial reused for every launch; onAdClosed requests the next ad as soon as one is
	 * dismissed.
	 */
	InterstitialAd interstitial;
	/**
	 * Exactly one of these flags, or none, is set in onCreate by the random banner choice; the ad1
	 * and ad2 click handlers test them in a fixed order to pick the store page to open.
	 */
	boolean adbrisca=false;
	boolean adgin=false;
	boolean adtute=false;
	boolean adcorazones=false;
	boolean adguinote=false;
	boolean adpocha=false;
	boolean adcinquillo=false;
	boolean adsolitario=false;
	boolean adsevens=false;
	boolean adohhell=false;
	boolean adocholoco=false;
	boolean adsolitarioesp=false;
	boolean adpiramide=false;
	boolean adpiramideesp=false;
	/**
	 * True while an interstitial is shown as the gate before a launch, so onAdClosed knows to
	 * start the game. onActivityResult resets it to false.
	 */
	boolean anuncio=false;
	/**
	 * Difficulty level from 0 to 3, mapped to the nradio0..nradio3 buttons; any other checked id
	 * counts as 1.
	 */
	int nivel=1;
	/**
	 * Shared pending launch intent: filled by the launch handlers and read later, on another
	 * thread or after a delay, by the timer task and onAdClosed.
	 */
	Intent intent;
	/**
	 * Launch counter for the rating prompt: the prompt shows at 10, -1 means never ask again, and
	 * every other value is incremented on each start.
	 */
	int count;

	/**
	 * Right edge of the visible window frame, used as the usable width; Height and StatusBar read
	 * the bottom and top of the same rectangle.
	 */
	int Width() {
		Rect rect= new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.right;
	}
	int Height() {
		Rect rect= new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.bottom;
	}
	/**
	 * Top of the visible frame, which is the status bar height when the bar is shown.
	 */
	int StatusBar() {
		Rect rect= new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}
	/**
	 * Builds a request that also marks the emulator as a test device and starts loading the next
	 * interstitial asynchronously; onAdLoaded fires when it is ready.
	 */
	private void requestNewInterstitial() {
		  AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		interstitial.loadAd(adRequest);
	}

	/**
	 * Reads the difficulty radio group into nivel, builds a new-game intent for njugs players with
	 * the screen metrics, and hands it to carga(), which decides when to start it.
	 */
	private void initpartida(int njugs) {
		if(((RadioGroup) findViewById(R.id.nradioGroup)).getCheckedRadioButtonId()==R.id.nradio0) nivel=0;
		else if(((RadioGroup) findViewById(R.id.nradioGroup)).getCheckedRadioButtonId()==R.id.nradio2) nivel=2;
		else if(((RadioGroup) findViewById(R.id.nradioGroup)).getCheckedRadioButtonId()==R.id.nradio3) nivel=3;
		else nivel=1;
		intent = new Intent(MainActivity.this,Activity1.class);
		intent.putExtra("Cargar", false);
		intent.putExtra("Demo", false);
		intent.putExtra("Njugs", njugs);
		intent.putExtra("Height",Height());
		intent.putExtra("Width",Width());
		intent.putExtra("StatusBar",StatusBar());
		intent.putExtra("Nivel", nivel);
		// The activity is not started here; carga() starts it now through the ad, or after the ad
		// loads or the timer fires.
		carga();
	}

	/**
	 * Saves only the visibility of the player-count panel and the black cover, which onCreate
	 * restores.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("Opcs",findViewById(R.id.opcs_layout).getVisibility());
		savedInstanceState.putInt("Black", findViewById(R.id.blackLayout).getVisibility());
	}

	/**
	 * Gates a launch behind the interstitial. If an ad is ready it is shown and onAdClosed starts
	 * the intent. Otherwise a progress overlay appears and waiting is set, so that either a late
	 * onAdLoaded or the timer after 5000 ms starts it. The intent field must be set before this is
	 * called.
	 */
	public void carga() {
		if (interstitial.isLoaded()) {
			anuncio=true;
		      interstitial.show();
		}
		else {
			// The overlay has an empty click listener, so taps do not reach the menu underneath
			// while the launch waits.
			findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
			waiting=true;
			timer = new Timer();
            myTimerTask = new MyTimerTask();
			// The task cancels the timer the first time it finds waiting set, and onAdLoaded() and
			// onPause() cancel it when they clear waiting, so the 5000 ms period never repeats.
			timer.schedule(myTimerTask, 5000, 5000);
		}
	}

	/**
	 * Fallback for when no ad loads in time. It runs on the Timer thread, so the launch is posted
	 * to the UI thread. It does nothing if onAdLoaded or onPause has already cleared waiting.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if(waiting){
				waiting=false; 
				runOnUiThread(new Runnable() {
                    public void run() {
                    	startActivityForResult(intent, 100);
                    }
				});
	            // Cancelling from inside the task is allowed and stops the later repeats of the
	            // 5000 ms period.
	            timer.cancel(); 
	            timer=null;
			}
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuprincipal);
		// The interstitial and its listener are set up before any launch can call carga(), and the
		// first load request goes out at the end of this block.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.setAdListener(new AdListener() {
			@Override
	        public void onAdLoaded() {
				// An ad that finishes loading during the wait replaces the timer: waiting is
				// cleared and the timer cancelled first so the task cannot also start the intent,
				// then anuncio marks that closing this ad must launch the game.
				if(waiting){
					waiting=false;
					timer.cancel();
					timer=null;
					anuncio=true;
					interstitial.show();
				}
	        }
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onAdClosed() {
             // Loading the next ad right away lets a later carga() find one ready.
             requestNewInterstitial();
			 // anuncio is false when this ad was shown after returning from a game in
			 // onActivityResult, and in that case nothing is launched.
			 if(anuncio){
					// The black cover and the hidden action bar fill the screen during the 500 ms
					// delay before the game starts. onActivityResult for code 100 undoes both.
					findViewById(R.id.blackLayout).setVisibility(View.VISIBLE);
					Handler HandlerOrd = new Handler();
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        	ActionBar actionBar =getActionBar();
			        	if (actionBar != null) {
			        		actionBar.hide();
			        	}
				    }
					HandlerOrd.postDelayed(new Runnable(){
						public void run() {
							startActivityForResult(intent, 100);
						}},500);
			 }
			}
		});
		requestNewInterstitial();
		
		// Preference file "Chinchon" in mode 0 (private), shared with every other read and write
		// in this class.
		SharedPreferences settings = getSharedPreferences("Chinchon", 0);
		// A stored "Count" of -2 never occurs, because the counter code only writes -1, 1 or
		// values from 1 upward, so this tests whether "Count" was ever stored. On such a first
		// run, unless the package name is the one compared here, the level starts at 0; otherwise
		// the saved "Nivel" is used, with 1 as the default.
		if(settings.getInt("Count",-2)==-2 && !getPackageName().equals("com.game.chinchon_on")) nivel=0;
		else nivel=settings.getInt("Nivel",1);
		if(nivel==2) ((RadioGroup) findViewById(R.id.nradioGroup)).check(R.id.nradio2);
		else if(nivel==0) ((RadioGroup) findViewById(R.id.nradioGroup)).check(R.id.nradio0);
		else if(nivel==3) ((RadioGroup) findViewById(R.id.nradioGroup)).check(R.id.nradio3);
		else ((RadioGroup) findViewById(R.id.nradioGroup)).check(R.id.nradio1);
		// Asks only when "CartasHD" was never stored but "vel" was, which means an install that
		// has other settings but not this one. Each answer stores both the card quality and the
		// sound choice.
		if(settings.getString("CartasHD","ERROR").equals("ERROR") && settings.getInt("vel", -1)!=-1){
			// The negative button carries the yes label and stores "Auto" with sound on; the
			// positive button carries no and stores "LD" with sound off.
			new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.acthdsonido)).setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences settings = getSharedPreferences("Chinchon", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("CartasHD","Auto");
					editor.putBoolean("sonido",true);
					editor.commit();
					Toast.makeText(getApplicationContext(),getString(R.string.actopciones), Toast.LENGTH_LONG).show();
				}
			}).setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences settings = getSharedPreferences("Chinchon", 0);
		  	 		SharedPreferences.Editor editor = settings.edit();
		  	 		editor.putString("CartasHD","LD");
		  	 		editor.putBoolean("sonido", false);
		  	 		editor.commit();
		  			Toast.makeText(getApplicationContext(),getString(R.string.actopciones), Toast.LENGTH_LONG).show();
		        }
			}).show();	
		}
        // the two defaults differ only while "animacion" has never been stored
        if(settings.getBoolean("animacion",false)!=settings.getBoolean("animacion",true) && settings.getInt("vel", -1)!=-1){
			// As in the card-quality dialog, the negative button carries yes and stores animation
			// on, and the positive button carries no and stores it off.
			new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.actanimacion)).setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences settings = getSharedPreferences("Chinchon", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("animacion",true);
					editor.commit();
					Toast.makeText(getApplicationContext(),getString(R.string.actopciones), Toast.LENGTH_LONG).show();
				}
			}).setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences settings = getSharedPreferences("Chinchon", 0);
		  	 		SharedPreferences.Editor editor = settings.edit();
		  	 		editor.putBoolean("animacion", false);
		  	 		editor.commit();
		  			Toast.makeText(getApplicationContext(),getString(R.string.actopciones), Toast.LENGTH_LONG).show();
		        }
			}).show();			
		}
		
		// The games client is only built here and given this activity as connection callback;
		// onConnected and onConnectionSuspended below handle its events.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addApi(Games.API)
        .addScope(Games.SCOPE_GAMES)
        .build();
		
		// aux shrinks sizes on screens squarer than 1.45:1 so that they scale as on a 16:9 screen.
		// For example, 1536x2048 has a ratio of 1.333, so aux = 1.333/1.778 = 0.75, while
		// 1080x1920 (1.778) keeps aux = 1.0.
		double aux;
		if(Width()<Height()){if(Height()*1.0/Width()<1.45) aux=Height()*1.0/Width()/1.778;else aux=1.0;}
		else{if(Width()*1.0/Height()<1.45) aux=Width()*1.0/Height()/1.778;else aux=1.0;}
		int TSize;
		int ancho;
		// Width()/22 is integer division done before multiplying by aux. For 1536 px wide with aux
		// 0.75 this gives 69*0.75 = 51.75, so TSize = 51 and ancho = 768. For 1080 px with aux 1.0
		// it gives TSize = 49 and ancho = 540.
		if(Width()<Height()){TSize=(int) (Width()/22*aux);ancho=Width()/2;}
		else{TSize=(int) (Height()/23*aux);ancho=Height()/2;}
		// Player-count buttons and level radios get half the short side as width and multiples of
		// TSize as height, for example (int)(49*2.8) = 137 px on a 1080 px wide portrait screen.
		findViewById(R.id.mpersonalizar).getLayoutParams().width = (int)(ancho/1.85);
		findViewById(R.id.jugadores2).getLayoutParams().width=ancho;
		findViewById(R.id.jugadores3).getLayoutParams().width=ancho;
		findViewById(R.id.jugadores4).getLayoutParams().width=ancho;
		findViewById(R.id.jugadores2).getLayoutParams().height=(int) (TSize*2.8);
		findViewById(R.id.jugadores3).getLayoutParams().height=(int) (TSize*2.8);
		findViewById(R.id.jugadores4).getLayoutParams().height=(int) (TSize*2.8);
		findViewById(R.id.mpersonalizar).getLayoutParams().height = (int)(TSize*1.2);
		((LinearLayout.LayoutParams) findViewById(R.id.jugadores2).getLayoutParams()).setMargins(0, (int)(TSize/1.5), 0, (int)(TSize/3.1));
		((LinearLayout.LayoutParams) findViewById(R.id.jugadores3).getLayoutParams()).setMargins(0, (int)(TSize/3.1), 0, (int)(TSize/3.1));
		((LinearLayout.LayoutParams) findViewById(R.id.jugadores4).getLayoutParams()).setMargins(0, (int)(TSize/3.1), 0, (int)(TSize/1.5));
		((RelativeLayout.LayoutParams) findViewById(R.id.mpersonalizar).getLayoutParams()).setMargins(0, (int)(TSize/1.6), (int)(TSize/1.6), 0);;
		((LinearLayout.LayoutParams) findViewById(R.id.nradioGroup).getLayoutParams()).setMargins(0, (int)(TSize/1.5), 0, (int)(TSize/1.5));
		findViewById(R.id.nradio0).getLayoutParams().width=ancho;
		findViewById(R.id.nradio0).getLayoutParams().height=(int) (TSize*2.4);
		findViewById(R.id.nradio1).getLayoutParams().width=ancho;
		findViewById(R.id.nradio1).getLayoutParams().height=(int) (TSize*2.4);
		findViewById(R.id.nradio2).getLayoutParams().width=ancho;
		findViewById(R.id.nradio2).getLayoutParams().height=(int) (TSize*2.4);
		findViewById(R.id.nradio3).getLayoutParams().width=ancho;
		findViewById(R.id.nradio3).getLayoutParams().height=(int) (TSize*2.4);
		
		// A larger unit is used for the six menu entries: short side / 15 in portrait or / 18 in
		// landscape, so 1080/15 = 72 px at aux 1.0.
		if(Width()<Height()){TSize=(int) (Width()/15*aux);}
		else{TSize=(int) (Height()/18*aux);}
		// The six menu entries are looked up by name as TextView1..6, LinearLayout1..6, RL1..6 and
		// imageView1..6, so those ids must exist in the layout for i from 1 to 6.
		for(int i=1; i<7; i++) {((TextView) findViewById(getResources().getIdentifier("TextView"+i, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
		// Portrait stacks each entry's icon and text vertically. Landscape lays them out in a row
		// and sets the margins below.
		if(Width()<Height()) ((LinearLayout) findViewById(getResources().getIdentifier("LinearLayout"+i, "id", getPackageName()))).setOrientation(LinearLayout.VERTICAL);
		else{((LinearLayout) findViewById(getResources().getIdentifier("LinearLayout"+i, "id", getPackageName()))).setOrientation(LinearLayout.HORIZONTAL);
		    LinearLayout.LayoutParams lp;
			// In landscape, RL1 and RL4 get fresh wrap-content params, centred with a right margin
			// of TSize, in place of their layout params.
			if(i==1||i==4){
				lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				lp.rightMargin =TSize;
				findViewById(getResources().getIdentifier("RL"+i, "id", getPackageName())).setLayoutParams(lp);
				findViewById(getResources().getIdentifier("RL"+i, "id", getPackageName())).requestLayout();
			}
			else if(i==5 && getString(R.string.idioma).equals("es")) ((LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("TextView"+i, "id", getPackageName())).getLayoutParams()).setMargins(0, 0, TSize*2, 0);
			else ((LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("TextView"+i, "id", getPackageName())).getLayoutParams()).setMargins(0, 0, TSize, 0);
			// For the Spanish string resource, entry 5 gets wider text and icon margins (2 and
			// 3.15 TSize) than the other entries, which get TSize.
			if(i==5 && getString(R.string.idioma).equals("es")) ((LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("imageView"+i, "id", getPackageName())).getLayoutParams()).setMargins((int)(TSize*3.15), 0, 0, 0);
			else((LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("imageView"+i, "id", getPackageName())).getLayoutParams()).setMargins(TSize, 0, TSize, 0);
		}
		// Each entry's icon is a square two TSize units wide, in both orientations.
		findViewById(getResources().getIdentifier("imageView"+i, "id", getPackageName())).getLayoutParams().width=TSize*2;
		findViewById(getResources().getIdentifier("imageView"+i, "id", getPackageName())).getLayoutParams().height=TSize*2;
		}
		((TextView) findViewById(R.id.TVGrab)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize/2);
		((TextView) findViewById(R.id.TVTurno)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize/2);
		((TextView) findViewById(R.id.TVInv)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize/2);
		((Button) findViewById(R.id.mpersonalizar)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.5));
		// Third size unit, short side / 14.5 in portrait or / 16 in landscape, for the
		// player-count and level button text.
		if(Width()<Height()){TSize=(int) (Width()/14.5*aux);}
		else{TSize=(int) (Height()/16*aux);}
		((Button) findViewById(R.id.jugadores2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.8));
		((Button) findViewById(R.id.jugadores3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.8));
		((Button) findViewById(R.id.jugadores4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.8));
		((RadioButton) findViewById(R.id.nradio0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.65));
		((RadioButton) findViewById(R.id.nradio1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.65));
		((RadioButton) findViewById(R.id.nradio2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.65));
		((RadioButton) findViewById(R.id.nradio3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.65));
		
		final RelativeLayout button1=(RelativeLayout) findViewById(R.id.RelativeLayout1);
		final RelativeLayout button2=(RelativeLayout) findViewById(R.id.RelativeLayout2);
		final RelativeLayout button3=(RelativeLayout) findViewById(R.id.RelativeLayout3);
		final RelativeLayout button4=(RelativeLayout) findViewById(R.id.RelativeLayout4);
		final RelativeLayout button5=(RelativeLayout) findViewById(R.id.RelativeLayout5);
		final RelativeLayout ldemo=(RelativeLayout) findViewById(R.id.RelativeLayout6);

		// Restores the panel and cover visibility saved by onSaveInstanceState. A fresh start
		// hides both.
		if (savedInstanceState!=null) {
			findViewById(R.id.opcs_layout).setVisibility(savedInstanceState.getInt("Opcs",View.GONE));
			findViewById(R.id.blackLayout).setVisibility(savedInstanceState.getInt("Black", View.GONE));
		}
		else {findViewById(R.id.opcs_layout).setVisibility(View.GONE);
		findViewById(R.id.blackLayout).setVisibility(View.GONE);
        }

		// A nonzero "Rootncartas" marks a game that can be recovered. It is offered only when
		// "Rootonline" is false; otherwise it is cleared without asking.
		if (settings.getInt("Rootncartas",0)!=0) {
			  if (!settings.getBoolean("Rootonline", false)) {
				  new AlertDialog.Builder(this).setMessage(getString(R.string.recuperar)).setCancelable(false).setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						  // This recovery intent has no Njugs or Nivel extras, unlike the one
						  // built by initpartida.
						  intent = new Intent(MainActivity.this,Activity1.class);
						  intent.putExtra("Cargar", false);
						  intent.putExtra("Demo", false);
						  intent.putExtra("Height",Height());
						  intent.putExtra("Width",Width());
						  intent.putExtra("StatusBar",StatusBar());
								carga();
					  }
				  }).setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						  SharedPreferences settings = getSharedPreferences("Chinchon", 0);
						  SharedPreferences.Editor editor = settings.edit();
						  editor.putInt("Rootncartas",0);
						  editor.commit();
					  }
				  }).show();
			  }
			  else {
				  SharedPreferences.Editor editor = settings.edit();
				  editor.putInt("Rootncartas",0);
				  editor.commit();
			  }
		}	

		// The rating prompt runs only when the package name differs from the one compared here.
		if (!getPackageName().equals("com.game.chinchon_on")) {
			count=settings.getInt("Count", 0);
			if(count==10) {
				new AlertDialog.Builder(this).setMessage(getString(R.string.votar)).setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					   Uri uri = Uri.parse("market://details?id=" + getPackageName());
					   Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					   try {startActivity(goToMarket);} 
					   catch (ActivityNotFoundException e) {Toast.makeText(getApplicationContext(),getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();count--;}
					   // After a store page opens, count becomes 11, and since later starts only
					   // increment it, it never equals 10 again. If no store app is found, the
					   // count-- in the catch and this count++ cancel out and leave 10, so the
					   // prompt returns on the next start.
					   count++;SharedPreferences settings = getSharedPreferences("Chinchon", 0);	SharedPreferences.Editor editor = settings.edit();	editor.putInt("Count", count);	editor.commit();
					}
				}).setNeutralButton(getString(R.string.mastarde), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choosing later restarts the count at 1, so the prompt returns after 9
						// more starts.
						count=1;
						SharedPreferences settings = getSharedPreferences("Chinchon", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("Count", count);
						editor.commit();
					}
				}).setPositiveButton(getString(R.string.nunca), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// -1 is the never value; the increment branch below skips it.
					count=-1;
					SharedPreferences settings = getSharedPreferences("Chinchon", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("Count", count);
					editor.commit();
				}
			}).show();
		 }
			else if(count!=-1){
				// Runs on each start that is not the prompt start, including the first start, when
				// the count is read as 0.
				count++;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Count", count);
				editor.commit();
			}
		}

	 // For the package name compared here, both banner views are hidden and no banner flag is set.
	 // The click handlers are still attached.
	 if (getPackageName().equals("com.game.chinchon_pr")) {
		findViewById(R.id.ad1).setVisibility(View.GONE);
		findViewById(R.id.ad2).setVisibility(View.GONE);
	 }
	 else {
        // Each branch of the cascade below draws a fresh random number, with chances 1/15, 1/14,
        // 1/13 down to 1/4, then 0.33 and 0.5. Each of the 14 branches is then picked with a
        // chance of about 1/15, and about 1/15 of the time no flag is set, in which case the click
        // handlers open their final fallback page.
        double por=0.07142857142857142;
		double por2=0.06666666666666667;
		Calendar validDate2 = Calendar.getInstance();
		Calendar validDate4 = Calendar.getInstance();
		Calendar currentDate = Calendar.getInstance();
		// Before the first of these two fixed dates, both of the first two branches use 0.4,
		// giving 0.4 and 0.6*0.4 = 0.24. Between the dates only the first branch uses 0.6.
		validDate2.set(2017, Calendar.MAY, 15);
		validDate4.set(2017, Calendar.JUNE, 10);
		if (currentDate.before(validDate2)) {
			por=4.0/10.0;
			por2=4.0/10.0;
		}
		else if (currentDate.before(validDate4)) por2=6.0/10.0;

		// The first branch and the second branch also pick a different image depending on which
		// date has passed.
		if(Math.random()<por2) {
			adpiramideesp=true;
			if (currentDate.before(validDate4)) ((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpiramideesp);
			else ((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpiramideesp1);
		 }
		else if(Math.random()<por) {
			adpiramide=true;
			if (currentDate.before(validDate2)) ((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpiramide);
			else ((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpiramide1);
		  }
		else if(Math.random()<1.0/13.0) {adsolitarioesp=true;((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adsolitarioesp1);}
		else if(Math.random()<1.0/12.0) {adocholoco=true;((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adocholoco1);}
		else if(Math.random()<1.0/11.0) {adohhell=true; ((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adohhell1);}
		else if(Math.random()<1.0/10.0) {adsevens=true;((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adsevens1);}
		else if(Math.random()<1.0/9.0) {adsolitario=true;((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adsolitario1);}
		else if(Math.random()<1.0/8.0) {adcinquillo=true;((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adcinquillo1);}
	    else if(Math.random()<1.0/7.0) {adpocha=true;((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpocha1);}
		else if(Math.random()<1.0/6.0) {adcorazones=true;((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adcorazones1);}
		else if(Math.random()<1.0/5.0) {adguinote=true;((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adguinote1);}
		else if(Math.random()<1.0/4.0) {adtute=true; ((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adtute1);}
		else if(Math.random()<33.0/100.0) {adbrisca=true;((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adbrisca1);}
		else if(Math.random()<0.5) {adgin=true; ((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adgin1);}
	 }

	 // These empty listeners make the black cover and the progress overlay absorb taps, so menu
	 // buttons cannot start a second launch while one is pending.
	 findViewById(R.id.blackLayout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {}
		});
     findViewById(R.id.progressLayout).setOnClickListener(new OnClickListener() {
		 public void onClick(View v) {}
	 });

    // Opens the store page for the banner flag set in onCreate, using the same order of tests as
    // the ad2 handler. If no activity can handle a store link, it shows a toast.
    findViewById(R.id.ad1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		  	  Uri uri;
			  if(adgin) uri=Uri.parse("market://details?id=com.example.gin_on");
			  else if(adbrisca) uri=Uri.parse("market://details?id=com.game.brisca");
			  else if(adtute) uri=Uri.parse("market://details?id=com.example.tute");
			  else if(adguinote) uri=Uri.parse("market://details?id=com.example.guinote");
			  else if(adcorazones) uri=Uri.parse("market://details?id=com.example.corazones_on");
			  else if(adpocha) uri=Uri.parse("market://details?id=com.example.pocha");
			  else if(adcinquillo) uri=Uri.parse("market://details?id=com.example.cinquillo");
			  else if(adsolitario) uri=Uri.parse("market://details?id=com.example.solitario");
			  else if(adsevens) uri=Uri.parse("market://details?id=com.example.sevens");
			  else if(adohhell) uri=Uri.parse("market://details?id=com.example.ohhell");
			  else if(adocholoco) uri=Uri.parse("market://details?id=com.example.ocholoco");
		      else if(adsolitarioesp) uri=Uri.parse("market://details?id=com.example.solitarioesp");
			  else if(adpiramide) uri=Uri.parse("market://details?id=com.example.piramide");
			  else if(adpiramideesp) uri=Uri.parse("market://details?id=com.example.piramideesp");
			  else uri=Uri.parse("market://details?id=com.game.escoba");
		      Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			  try {startActivity(goToMarket);} 
			  catch (ActivityNotFoundException e) {Toast.makeText(getApplicationContext(),getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();}
			}
		});
		findViewById(R.id.ad2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Uri uri;
				if(adgin) uri=Uri.parse("market://details?id=com.example.gin_on");
	  	  		else if(adbrisca) uri=Uri.parse("market://details?id=com.game.brisca");
	  	  		else if(adtute) uri=Uri.parse("market://details?id=com.example.tute");
	  	  	    else if(adguinote) uri=Uri.parse("market://details?id=com.example.guinote");
		 		else if(adcorazones) uri=Uri.parse("market://details?id=com.example.corazones_on");
			    else if(adpocha) uri=Uri.parse("market://details?id=com.example.pocha");
				else if(adcinquillo) uri=Uri.parse("market://details?id=com.example.cinquillo");
				else if(adsolitario) uri=Uri.parse("market://details?id=com.example.solitario");
		        else if(adsevens) uri=Uri.parse("market://details?id=com.example.sevens");
				else if(adohhell) uri=Uri.parse("market://details?id=com.example.ohhell");
			    else if(adocholoco) uri=Uri.parse("market://details?id=com.example.ocholoco");
			    else if(adsolitarioesp) uri=Uri.parse("market://details?id=com.example.solitarioesp");
				else if(adpiramide) uri=Uri.parse("market://details?id=com.example.piramide");
				else if(adpiramideesp) uri=Uri.parse("market://details?id=com.example.piramideesp");
				else uri=Uri.parse("market://details?id=com.game.escoba");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {startActivity(goToMarket);} 
				catch (ActivityNotFoundException e) {Toast.makeText(getApplicationContext(),getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();}
			}
		});
		
		// The online screen also goes through carga(), so it gets the same ad gate, and it
		// receives the inherited initonl value.
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(MainActivity.this,OnlineActivity.class);
	            intent.putExtra("Cargar", false);
	            intent.putExtra("Demo", false);
	            intent.putExtra("Height",Height());
				intent.putExtra("Width",Width());
				intent.putExtra("StatusBar",StatusBar());
				intent.putExtra("Initonl",initonl);
				carga();
			}
		});
		
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,opciones1.class);
				startActivity(intent);
			}
		});
		
		// New game: if a saved game exists ("ncartas" nonzero), it asks whether to load it;
		// otherwise, or when the user answers no, it shows the player-count panel, whose buttons
		// call initpartida.
		button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("Chinchon", 0);
				if(settings.getInt("ncartas",0)!=0) {
					new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.partidagrabada)).setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
					 	public void onClick(DialogInterface dialog, int which) {
						 	intent = new Intent(MainActivity.this,Activity1.class);
							intent.putExtra("Cargar", true);
							intent.putExtra("Demo", false);
							intent.putExtra("Height",Height());
							intent.putExtra("Width",Width());
							intent.putExtra("StatusBar",StatusBar());
							carga();
					  }
					}).setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);
					    }
					}).show();	
				}
				else findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);
			}
		});
		
		// Started for result 102, but onActivityResult acts only on codes 100 and 101.
		findViewById(R.id.mpersonalizar).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,personalizar.class);
                startActivityForResult(intent, 102);
			}
		});
		
		// The help screen returns under code 101 and can ask, through the boolean extra "demo",
		// for a demo game to be started.
		ldemo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,Ayuda.class);
				startActivityForResult(intent, 101);
			}
		});
		
		// Load game: with no saved game it only shows a toast; otherwise it launches Activity1
		// with Cargar true through the ad gate.
		button4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("Chinchon", 0);
				if(settings.getInt("ncartas",0)==0)	Toast.makeText(getApplicationContext(),getString(R.string.nograbada), Toast.LENGTH_SHORT).show();	
				else {
					intent = new Intent(MainActivity.this,Activity1.class);
					intent.putExtra("Cargar", true);
					intent.putExtra("Demo", false);
					intent.putExtra("Height",Height());
					intent.putExtra("Width",Width());
					intent.putExtra("StatusBar",StatusBar());
					carga();
				}
			}
		});
		
		button5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,records1.class);
				startActivity(intent);
			}
		});	
		
		findViewById(R.id.jugadores2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initpartida(2);
			}
		});
		
		findViewById(R.id.jugadores3).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initpartida(3);	
			}
		});
		
		findViewById(R.id.jugadores4).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initpartida(4);	
			}
		});
	}

    
	/**
	 * Code 100 is every launch made through carga() or onAdClosed; code 101 is the help screen.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	 // Undoes what the launch set up: it hides the player panel, the progress overlay and the
	 // black cover, and shows the action bar again.
	 if (requestCode == 100) {  
         findViewById(R.id.opcs_layout).setVisibility(View.GONE);
         findViewById(R.id.progressLayout).setVisibility(View.GONE);
         findViewById(R.id.blackLayout).setVisibility(View.GONE);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    	    ActionBar actionBar =getActionBar();
    	    if (actionBar != null) actionBar.show();
         }
         // When the game was started by the timer without an ad (anuncio false), a ready ad is
         // shown now. Because anuncio is reset to false before it closes, onAdClosed will not
         // relaunch the game.
         if(!anuncio && interstitial.isLoaded()){ 
        	 interstitial.show();
         }
      	 anuncio=false;
	 }
    else if (requestCode == 101) {
   	   // A demo game is started directly with startActivity, with no ad gate and no request code,
   	   // so returning from it does not run the code 100 cleanup.
   	   if (data != null) {
   		   if(data.getBooleanExtra("demo", false)) {
   			   Intent intent = new Intent(MainActivity.this,Activity1.class);
   			   intent.putExtra("Cargar", false);
   			   intent.putExtra("Demo", true);
   			   intent.putExtra("Height",Height());
   			   intent.putExtra("Width",Width());
   			   intent.putExtra("StatusBar",StatusBar());
   			   startActivity(intent);
   		   }
   	   }
    }
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Only the actionsalir item is handled here; it finishes the activity, and any other item goes
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res=false;
		if(item.getItemId()==R.id.actionsalir) 
		{
			finish();
			res=true;
		}	
		else res= super.onOptionsItemSelected(item);
		return res;
	}

	 /**
	  * Runs on each return to the menu, so the saved-game label follows the current "ncartas"
	  * value.
	  */
	 public void onStart() {
		  super.onStart();
		  SharedPreferences settings = getSharedPreferences("Chinchon", 0);
		  if(settings.getInt("ncartas",0)!=0) {
		  ((TextView) findViewById(R.id.TVGrab)).setText(getString(R.string.tpartidagrabada));
		  findViewById(R.id.TVGrab).setVisibility(View.VISIBLE);
		  }
		  else findViewById(R.id.TVGrab).setVisibility(View.GONE);
		} 
		 
      /**
       * Reconnects at once whenever the games connection is suspended.
       */
      public void onConnectionSuspended(int i) {
	      mGoogleApiClient.connect();
     }
     
     /**
      * Builds the my-turn label from the loaded matches: one match gives the singular text, more
      * give prefix + count + suffix, and zero or no list leaves the text empty and hides the
      * label. On a failed status the label is not touched.
      */
     private void processResult(TurnBasedMultiplayer.LoadMatchesResult result) {
 		String msg="";
    	if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
    	   if(result.getMatches().getMyTurnMatches()!=null) {
    		  if(result.getMatches().getMyTurnMatches().getCount()==1) msg=getString(R.string.turno1partida);
    		  else if(result.getMatches().getMyTurnMatches().getCount()>1) msg=getString(R.string.turnopartidai)+" "+result.getMatches().getMyTurnMatches().getCount()+" "+getString(R.string.turnopartidaf);
    	   }
    	  ((TextView) findViewById(R.id.TVTurno)).setText(msg);
    	  if(msg.equals("")) findViewById(R.id.TVTurno).setVisibility(View.GONE);
    	  else findViewById(R.id.TVTurno).setVisibility(View.VISIBLE);
    	  // The result is released only after its counts have been read.
    	  result.release();
    	}
	}
	 
    /**
     * Same as the matches version, for pending invitations and the TVInv label.
     */
    private void processResult(Invitations.LoadInvitationsResult result) {
	String msg="";
	if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
	   if(result.getInvitations()!=null) {
		   if(result.getInvitations().getCount()==1) msg=getString(R.string.turno1invitacion);
		   else if(result.getInvitations().getCount()>1) msg=getString(R.string.turnoinvitacioni)+" "+result.getInvitations().getCount()+" "+getString(R.string.turnoinvitacionf);
	   }
	  ((TextView) findViewById(R.id.TVInv)).setText(msg);
	  if(msg.equals("")) findViewById(R.id.TVInv).setVisibility(View.GONE);
	  else findViewById(R.id.TVInv).setVisibility(View.VISIBLE);
	  result.release();
	 }
	}

     /**
      * If the connection hint carries a turn-based match, that match is opened in OnlineActivity
      * with its id and the superclass handler is not called. Otherwise the superclass runs and two
      * asynchronous loads fill the turn and invitation labels.
      */
     public void onConnected(Bundle connectionHint) {
    	if (connectionHint != null && connectionHint.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH) != null) {
		  TurnBasedMatch mTurnBasedMatch = connectionHint
		    .getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH);
		  if (mTurnBasedMatch != null) {
			  Intent intent = new Intent(MainActivity.this,OnlineActivity.class);
			  intent.putExtra("Cargar", false);
			  intent.putExtra("Demo", false);
			  intent.putExtra("Height",Height());
			  intent.putExtra("Width",Width());
			  // The status-bar extra is the larger of the system status_bar_height dimension and
			  // the visible-frame top, so it is not 0 when the frame has no top inset at this
			  // point.
			  intent.putExtra("StatusBar",Math.max(getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android")),StatusBar()));
			  intent.putExtra("Id",mTurnBasedMatch.getMatchId());
			  intent.putExtra("Initonl",initonl);
		      startActivity(intent);
		  }
		} 
    	else {
         super.onConnected(connectionHint);
		 // Only matches with my-turn status are requested, so the count shown is the number of
		 // games waiting for this player.
		 Games.TurnBasedMultiplayer.loadMatchesByStatus(mGoogleApiClient, new int[] {TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN}).
		 setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
			@Override
			public void onResult(LoadMatchesResult result) {
				processResult(result);
			}
		 });
		 Games.Invitations.loadInvitations(mGoogleApiClient).
	     setResultCallback(new ResultCallback<Invitations.LoadInvitationsResult>() {
			@Override
			public void onResult(LoadInvitationsResult result) {
				processResult(result);
			}
	     });
		}
    }

/**
 * Back closes the player-count panel if it is open; otherwise it finishes the activity.
 */
@Override
public void onBackPressed() {
	if(findViewById(R.id.opcs_layout).getVisibility()==View.VISIBLE) findViewById(R.id.opcs_layout).setVisibility(View.GONE);
	else finish();
}

    /**
     * Leaving during a wait cancels it, so neither the timer nor a late onAdLoaded starts the game
     * after the user has left.
     */
    @Override
    public void onPause(){ 
    	super.onPause();
    	if(waiting){
    		waiting=false;
    		findViewById(R.id.progressLayout).setVisibility(View.GONE);
    		timer.cancel(); 
            timer=null;
    	}
    	// The level is read back from the radio group and committed on every pause, so onCreate
    	// restores the last choice.
    	if(((RadioGroup) findViewById(R.id.nradioGroup)).getCheckedRadioButtonId()==R.id.nradio0) nivel=0;
		else if(((RadioGroup) findViewById(R.id.nradioGroup)).getCheckedRadioButtonId()==R.id.nradio2) nivel=2;
		else if(((RadioGroup) findViewById(R.id.nradioGroup)).getCheckedRadioButtonId()==R.id.nradio3) nivel=3;
		else nivel=1;
		SharedPreferences settings = getSharedPreferences("Chinchon", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Nivel",nivel);
		editor.commit();
     }
 
}
