/*
 * Shows the player's game records screen: one panel of stats against the CPU and one of online
 * stats, sized from the screen dimensions, where tapping a stat opens the matching Google Play
 * Games leaderboard. onCreate builds a GoogleApiClient with this activity as both connection
 * listeners, and the connection callbacks swap between the sign-in button and the
 * achievements/leaderboards buttons, with desconectabotones as the shared signed-out fallback.
 * onResume refreshes both panels through actualizacpu and actualizaonl, each of which calls its
 * superclass version before reading inherited fields such as part, gan and pond. The mtoast flag
 * is true only between onResume and onPause, so connection callbacks show toasts only while the
 * screen is in the foreground.
 */
package com.game.chinchon;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.PlusOneButton;

public class records1  extends recordutils
implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code for the sign-in resolution flow; onActivityResult matches it to reset both
	 * sign-in flags, and it differs from the 0, 1001 and 1002 codes used for the leaderboard and
	 * achievement screens.
	 */
	private static final int RC_SIGN_IN = 9001;
	// Are we currently resolving a connection failure?
	private boolean mResolvingConnectionFailure = false;

	// Has the user clicked the sign-in button?
	private boolean mSignInClicked = false;

	/**
	 * mtoast gates every toast shown by the connection callbacks, and mT keeps the last toast so
	 * onPause can cancel it while it is still on screen.
	 */
	boolean mtoast=true;
	Toast mT =null;

	/**
	 * On API 17 and later getRealMetrics reports the full display including system decorations;
	 * older devices fall back to getMetrics. The annotation allows the newer call to compile, and
	 * the SDK_INT check keeps it from running where it does not exist.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int Width() {
		DisplayMetrics metrics = new DisplayMetrics();
	    if (android.os.Build.VERSION.SDK_INT >= 17){
	        // real metrics, including system decorations
	        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
	    } else {
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    }
		return metrics.widthPixels;
	}

	/**
	 * Same lookup as Width but returns the height; onCreate calls both several times, and each
	 * call measures the display again.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int Height() {
		DisplayMetrics metrics = new DisplayMetrics();
	    if (android.os.Build.VERSION.SDK_INT >= 17){
	        // real metrics, including system decorations
	        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
	    } else {
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    }
		return metrics.heightPixels;
	}

	/**
	 * Fills the CPU panel after the superclass call. With part=20 and gan=7 the wins field reads
	 * "7 (35%)". The weighted field gets a percentage only when pond/part is at most 1, so pond=6
	 * and part=10 gives " (60%)". When part is 0 both suffixes stay empty, which keeps the
	 * percentage math from dividing by zero.
	 */
	@Override
	public void actualizacpu() {
		super.actualizacpu();
		String ecomp="";
		String epond= "";

		if (part>0) {
			ecomp=" ("+Math.round(gan*100.0/part)+"%)";
			if (pond/part<=1) epond = " ("+Math.round(pond*100.0/part)+"%)";
		}
		((TextView)findViewById(R.id.TV_CpuJugadas)).setText(Long.toString(part));
		((TextView)findViewById(R.id.TV_CpuGanadas)).setText(Long.toString(gan)+(ecomp));
		((TextView)findViewById(R.id.TV_CpuPerdidas)).setText(Long.toString(perd));
		((TextView)findViewById(R.id.TV_CpuVencidos)).setText(Float.toString(pond)+(epond));
		((TextView)findViewById(R.id.TV_CpuChinchonesjug)).setText(Long.toString(cjug));
		((TextView)findViewById(R.id.TV_CpuChinchonesord)).setText(Long.toString(cord));


		// While mjpar still equals defrec2, the best-score field is left blank instead of showing
		// that value.
		String mpar; 
		if (mjpar==defrec2) mpar = "";
		else mpar = Long.toString(mjpar);
		((TextView)findViewById(R.id.TV_CpuMejor)).setText(mpar);


	}



	/**
	 * Rewrites the online panel only when initonl is 0 or equals numrec. Otherwise the TextViews
	 * keep their previous text. The percentage rules match actualizacpu, using the o-prefixed
	 * fields.
	 */
	@Override
	public void actualizaonl() {
		super.actualizaonl();
		if (initonl==0 || initonl==numrec) {
			String ecomp="";
			String epond= "";
			if (opart>0) {
				ecomp=" ("+Math.round(ogan*100.0/opart)+"%)";
				if (opond/opart<=1) epond = " ("+Math.round(opond*100.0/opart)+"%)";
			}				
			((TextView)findViewById(R.id.TV_OnJugadas)).setText(Long.toString(opart));
			((TextView)findViewById(R.id.TV_OnGanadas)).setText(Long.toString(ogan)+(ecomp));
			((TextView)findViewById(R.id.TV_OnPerdidas)).setText(Long.toString(operd));
			((TextView)findViewById(R.id.TV_OnVencidos)).setText(Float.toString(opond)+(epond));
			((TextView)findViewById(R.id.TV_OnChinchonesjug)).setText(Long.toString(ocjug));
			((TextView)findViewById(R.id.TV_OnChinchonesord)).setText(Long.toString(ocord));

			String mpar; 
			if (omjpar==defrec2) mpar = "";
			else mpar = Long.toString(omjpar);
			((TextView)findViewById(R.id.TV_OnMejor)).setText(mpar);


		}  
	}


	/**
	 * setContentView must run before any findViewById. The client is built here, but this class
	 * connects it only from the sign-in button, after a suspension or after a successful sign-in
	 * result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.records);

		TextView a;

		int TSize;

		// Stored in the inherited field so desconectabotones can hide it later; that method
		// null-checks it because the view may be absent.
		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

		// Create the Google Api Client with access to Games
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();


		// Button sizes come from the shorter screen side. On a 1080x1920 portrait screen TSize=49,
		// ancho=(int)432.0=432 and the button height is (int)(49*2.4)=117. The logros margins
		// become 49 on top and (int)12.25=12 below, and records gets the mirror image.
		int ancho;

		if (Width()<Height()) {
			TSize = Width()/22;
			ancho = (int) (Width()/2.5);
		} else {
			TSize = Height()/22;
			ancho = (int) (Height()/2.5);
		}

		((android.widget.Button) findViewById(R.id.records)).getLayoutParams().width = ancho;
		((android.widget.Button) findViewById(R.id.logros)).getLayoutParams().width = ancho;
		
		((android.widget.Button) findViewById(R.id.records)).getLayoutParams().height= (int)(TSize* 2.4);
		((android.widget.Button) findViewById(R.id.logros)).getLayoutParams().height = (int)(TSize* 2.4);		

		((android.widget.Button) findViewById(R.id.records)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		((android.widget.Button) findViewById(R.id.logros)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		
		((RelativeLayout.LayoutParams)((android.widget.Button) findViewById(R.id.logros)).getLayoutParams()).setMargins(0, TSize*1, 0, (int)(TSize*0.25));
		((RelativeLayout.LayoutParams)((android.widget.Button) findViewById(R.id.records)).getLayoutParams()).setMargins(0, (int)(TSize*0.25), 0, TSize*1);


		// Stat labels use the width alone, whatever the orientation. A 1080-pixel width gives
		// TSize=40 and a side padding of (int)(40/1.5)=26.
		TSize = Width()/27;

		// Resolves TV_1 through TV_10 by name at runtime. Every one of those ids must exist in the
		// records layout, or getIdentifier returns 0 and findViewById yields null.
		for (int i=1;i<=10;i++) {

			a = (TextView)findViewById(getResources().getIdentifier("TV_"+i, "id", getPackageName()));
			a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
			findViewById(getResources().getIdentifier("TV_"+i, "id", getPackageName())).setPadding((int)(TSize/1.5),0,(int)(TSize/1.5),0);
		}	
		a = (TextView)findViewById(getResources().getIdentifier("TV_CpuJugadas", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_CpuGanadas", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_CpuVencidos", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_CpuPerdidas", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_CpuMejor", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_CpuChinchonesjug", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_CpuChinchonesord", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_OnJugadas", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_OnGanadas", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_OnVencidos", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_OnPerdidas", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_OnMejor", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_OnChinchonesjug", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		a = (TextView)findViewById(getResources().getIdentifier("TV_OnChinchonesord", "id", getPackageName()));
		a.setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);



		// Each stat field opens its own leaderboard with request code 0, which onActivityResult
		// recognises for reconnect handling. When the client is not connected, or the call throws
		// SecurityException, the listener falls back to desconectabotones so the user sees the
		// sign-in button again.
		findViewById(R.id.TV_CpuJugadas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_partidas_jugadas_cpu)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_CpuGanadas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_partidas_ganadas_cpu)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_CpuVencidos).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_victorias_ponderadas_cpu)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_CpuPerdidas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_partidas_perdidas_cpu)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_CpuMejor).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_mejor_puntuacin_cpu)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_CpuChinchonesjug).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_chinchones_jugador_cpu)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_CpuChinchonesord).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_chinchones_cpu)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		// The online fields follow the same pattern but point at the leaderboard ids without the
		// _cpu suffix.
		findViewById(R.id.TV_OnJugadas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_partidas_jugadas)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_OnGanadas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_partidas_ganadas)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_OnVencidos).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_victorias_ponderadas)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_OnPerdidas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_partidas_perdidas)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_OnMejor).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_mejor_puntuacin)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_OnChinchonesjug).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_chinchones_jugador)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});
		findViewById(R.id.TV_OnChinchonesord).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try{	
						if(mGoogleApiClient.isConnected()) {

							startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
									getString(R.string.leaderboard_chinchones_oponente)),0);

						}else {
							desconectabotones(); 	   				   
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				}

			});


		// Open the connection to Google Play Game Services.
		((SignInButton)findViewById(R.id.sign_in_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting the flag before connect makes a resulting onConnectionFailed try to
				// resolve the failure, instead of quietly showing the sign-in button.
				mSignInClicked = true;
				mGoogleApiClient.connect();
			}    	 
		});

		((android.widget.Button)findViewById(R.id.logros)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{	
					if(mGoogleApiClient.isConnected()) {

						// 1001 is one of the codes onActivityResult treats as a games screen that
						// may report RESULT_RECONNECT_REQUIRED.
						final int requestCode = 1001;


						// show list of achievements
						startActivityForResult(
								Games.Achievements.getAchievementsIntent(mGoogleApiClient),
								requestCode);

					}else {
						desconectabotones(); 
					}
				}catch(SecurityException s) {

					desconectabotones();

				}

			}
		});


		((android.widget.Button)findViewById(R.id.records)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{	
						if(mGoogleApiClient.isConnected()) {

							// 1002 is handled the same way as 1001 and 0 when the leaderboard list
							// returns with a reconnect-required result.
							final int requestCode = 1002;



							// show list of leaderboards
							startActivityForResult(
									Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
									requestCode);

						}else {
							desconectabotones(); 
						}
					}catch(SecurityException s) {

						desconectabotones();

					}

				} 
			});



	}

	/**
	 * The signed-out state: the superclass runs first, then the achievements, leaderboards and +1
	 * buttons are hidden and the sign-in button is shown.
	 */
	@Override
	protected void desconectabotones() {

		super.desconectabotones();


		findViewById(R.id.logros).setVisibility(View.GONE);
		findViewById(R.id.records).setVisibility(View.GONE);
		if (mPlusOneButton!=null) mPlusOneButton.setVisibility(View.GONE);
		findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);

	}


	/**
	 * Reconnects as soon as the connection is suspended, without waiting for user action.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		mGoogleApiClient.connect();

	}

	/**
	 * Clearing mSignInClicked means a later failure is not treated as user-initiated. The toast
	 * appears only while mtoast is true, then the view switches from the sign-in button to the
	 * achievements and leaderboards buttons.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		mSignInClicked = false;

		if (mtoast) {
			mT = Toast.makeText(getApplicationContext(),getString(R.string.pulsa), Toast.LENGTH_SHORT); 
			mT.show();
		}

		findViewById(R.id.sign_in_button).setVisibility(View.GONE);
		findViewById(R.id.logros).setVisibility(View.VISIBLE);
		findViewById(R.id.records).setVisibility(View.VISIBLE);

	}

	/**
	 * If the user has not pressed sign-in, the failure only offers the sign-in button and hides
	 * +1. If the user pressed it and no resolution is running, BaseGameUtils tries to resolve with
	 * RC_SIGN_IN, and its return value marks whether a resolution is now in progress. While one is
	 * already running, further failures are ignored.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {


		if (!mSignInClicked) {
			if (mtoast) {
				mT =Toast.makeText(this, getString(R.string.conectate), Toast.LENGTH_SHORT);
				mT.show();
			}
			findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
			findViewById(R.id.plus_one_button).setVisibility(View.GONE);
		} else if (!mResolvingConnectionFailure && mSignInClicked) {
			mSignInClicked = false;
			mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, 
					connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error));
		} 

	}





	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {

		super.onActivityResult(requestCode, responseCode, intent);

		// A sign-in result always clears both flags so the next failure is judged afresh.
		// RESULT_OK triggers a new connect; any other response shows the sign-in error.
		if (requestCode == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (responseCode == RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this,requestCode,responseCode, R.string.signin_other_error);
			}
		}else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){	 
			switch (requestCode) {
			case 1001:	
			case 1002:	
			case 0:
			desconectabotones();
			break;
			}
		}                           
	} 

	/**
	 * Runs every time the screen comes back, including after a leaderboard or achievements
	 * activity closes. Toasts are re-enabled, the stale toast reference is dropped, and both
	 * panels are redrawn from current values.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mtoast=true;
		mT = null;

		actualizacpu();
		actualizaonl();

	}
	/**
	 * Disabling toasts first stops callbacks that arrive while paused from showing new ones, and
	 * any toast still visible is cancelled.
	 */
	@Override
	public void onPause() {
		super.onPause();

		mtoast=false;
		if (mT!=null) mT.cancel();


	}




}
