package com.game.chinchon;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.games.Games;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	int combpuso,jugcerr,jugpuso;
	int palmm,maxmm,minmm,reeng;
	int ncoms,njugs,npunts,valsalir,hjug;
	boolean oland;
	tpunt []puntuacion;
	tpuesta [][]puesta;
	boolean []menos;
	boolean [][]esc;
	int [][]ligada;
	int [][]comms;
	boolean [][]comesc;
	tcarta [][]cartasjug;
	ImageView [][]Icartas;
	ImageView []Bcartas;
	String []nombres;
	boolean ddorso,jugando,cerrado;
	boolean pausado,salir,demostracion,online;
	int seleccion;
	AlertDialog alertDialog;
	boolean sumo;
	/**
	 * Scores one finished round. The sumo flag lets this run once per round; a repeat call only
	 * logs the error and changes nothing.
	 */
	protected void sumpuns (boolean chin, int ll) {
		int []mpuntos = new int[njugs];
		if (!sumo) {
			sumo = true;
			// History keeps at most 50 rounds. Past that, every column shifts left and the oldest
			// is dropped, so the last slot is reused.
			if (npunts < 50) {
				npunts++;
			} else {
				for (int i=0;i<npunts-1;i++)
					for (int ii=0;ii<njugs;ii++)
						puntuacion[ii].punts[i] = puntuacion[ii].punts[i+1];
			}
			int nsal=0,max=0,juggan=-1;
			for (int i=0;i<njugs;i++) {
				// Each round's total starts from the previous round's total, or from 0 in the
				// first round.
				if (npunts > 1)
					puntuacion[i].punts[npunts-1] = puntuacion[i].punts[npunts-2];
				else puntuacion[i].punts[npunts-1] = 0;
				// Players already at or above valsalir are out. They are not scored this round,
				// and mpuntos -1 keeps their round points out of the summary toast.
				if (puntuacion[i].punts[npunts-1] < valsalir) {
					int ncom=0;
					// All seven cards linked to a combination flagged in esc: -50 with one card of
					// valor -1, -25 with two, 0 otherwise.
					boolean ccom1=esc[i][0];
					boolean ccom2=esc[i][1];
					for (int ii=0;ii<7;ii++) {
						if (ligada[i][ii]!=1) ccom1 = false;
						if (ligada[i][ii]!=2) ccom2 = false;
						if (cartasjug[i][ii].valor == -1) ncom++;
					}
					mpuntos[i] = 0;
					if (ccom1 || ccom2) {
						if (ncom==1)
							mpuntos[i] = -50;
						else if (ncom==2)
							mpuntos[i] = -25;
					} else {
						if (menos[i]) {
							mpuntos[i] = -10;
						} else {
							// Normal scoring adds the vcarta value of every card not placed in
							// puesta.
							for (int ii=0;ii<7;ii++) {
								if (!puesta[i][ii].bol) mpuntos[i] += vcarta(cartasjug[i][ii].valor);
							}
						}
					}
					puntuacion[i].punts[npunts-1] += mpuntos[i];
				} else mpuntos[i] = -1;
				// nsal counts players who are out. max is the highest total among the rest, and
				// stays 0 if nobody remains.
				if (puntuacion[i].punts[npunts-1] >= valsalir) nsal++;
				else if (puntuacion[i].punts[npunts-1] > max) max = puntuacion[i].punts[npunts-1];
			}
			ddorso = false;
			if (!chin) {
				// Everyone is out, so the game ends in a tie.
				if (nsal == njugs) {
					for (int i=0;i<njugs;i++) {if (i != hjug) redcarjug(i,false,false);}
					dmarcador();
					jugando = false;cerrado = false;
					if (!online) {
						part++;
						if (mGoogleApiClient.isConnected() && initcpu==numrec && ppart == 0)
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas_cpu), part);
						else
							ppart++;
					} else opart++;
					((TextView)findViewById(R.id.Mens)).setText(getString(R.string.empatamos));
					guardrecords();
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setMessage(getString(R.string.tempatamos))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							SharedPreferences settings= getSharedPreferences("Chinchon", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// Clearing Rootncartas before finish() stops the ended game from being
							// offered again.
							editor.putInt("Rootncartas",0);
							editor.commit();
							salir = true;
							finish();
						}
					});
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					if (oland){
						alertDialog.getWindow().setLayout(Width()/3, Height()/3);
					}
				} else if (nsal == njugs-1) {
					for (int i=0;i<njugs;i++) {if (i != hjug) redcarjug(i,false,false);if (puntuacion[i].punts[npunts-1] < valsalir) juggan=i;}
					dmarcador();
					gana (juggan,false,false,true);
				} else {
					// Rejoining: reeng -1 allows unlimited rejoins, otherwise at most reeng per
					// player. The count covers earlier rounds only. A rejoining player takes the
					// current highest remaining total.
					if (reeng != 0) {
						for (int i=0;i<njugs;i++) {
							int nreeng=0;
							for (int ii=0;ii<npunts-1;ii++)
								if (puntuacion[i].regan[ii]) nreeng++;
							if (puntuacion[i].punts[npunts-1] >= valsalir && (reeng==-1 || nreeng < reeng)) {
								puntuacion[i].punts[npunts-1] = max;
								puntuacion[i].regan[npunts-1] = true;
							}
						}
					}
					// The human is still out after rejoining, so juggan is -1 here. gana takes the
					// perder branch and never reads nombres[-1].
					if (puntuacion[hjug].punts[npunts-1] >= valsalir) {
						for (int i=0;i<njugs;i++) {if (i != hjug) redcarjug(i,false,false);}
						gana (juggan,false,true,true);
					} 
				}
			} else {
				// On a chinchon round only the flag is recorded. The end-of-game checks are
				// skipped.
				puntuacion[jugcerr].chinchon[npunts-1] = true;
			}
			String msg = "";
			if (cerrado) {
				for (int i=0;i<njugs;i++) {
					if (i != hjug) redcarjug(i,false,false);
					String aux = "";
					if (mpuntos[i] >= 0) aux = mpuntos[i]+" ";
					msg += nombres[i]+": "+aux+"("+puntuacion[i].punts[npunts-1]+")";
					if (i < njugs-1) msg += "\n";
				}
			}
			if (!chin) dmarcador();
			if ((!chin) && (cerrado)) Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
			if (cerrado) ddorso=true;
		} else Depuracion("Error - SUMO!!!!"+pausado+cerrado+jugando+ll,true);
	}
	protected void gana (int jug,boolean chinchon,boolean perder,boolean suma) {
		String msg;
		int i,min=1000;
		// Non-zero whenever any CPU result is still pending. ppond is scaled by 10 to match the
		// weighted-score leaderboard.
		long ppar = pgan + pperd + (long)ppond*10;
		jugando = false;cerrado = false;
		
		// Scores are submitted directly only when connected and no results are pending locally
		if (!demostracion && suma) {
			if (!online) {
				part++;
				if (mGoogleApiClient.isConnected() && initcpu==numrec && ppar == 0)
					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas_cpu), part);
				else
					ppart++;
			} else opart++;
		}
		if (jug == hjug) {
			msg = getString(R.string.ganaspartida);
			// min is the lowest opponent total, used for the winning-margin achievements, e.g. 120
			// - 40 = 80 unlocks the 50 and 75 ones.
			for (i=0;i<njugs;i++) {if (i != hjug) if (puntuacion[i].punts[npunts-1] < min) min = puntuacion[i].punts[npunts-1];}
			if (!demostracion && suma) {
				if (!online) {
					gan++;
					// The weighted win adds half the player count, e.g. 4 players add 2.0, sent as
					// 20 (pond*10).
					pond += njugs/2.0;
					if (mGoogleApiClient.isConnected() && initcpu==numrec && ppar == 0) {
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas_cpu), gan);
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_victorias_ponderadas_cpu), (long)(pond*10));
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas_cpu), perd);
					} else {
						// Offline or with earlier results pending, the result is queued in the p*
						// counters instead of being submitted.
						pgan++;
						ppond += njugs/2.0;
					}
					if (chinchon) {
						cjug++;
						if (mGoogleApiClient.isConnected() && initcpu==numrec && pcjug == 0)
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_chinchones_jugador_cpu), cjug); 
						else
							pcjug++;
					} else {
						if (mGoogleApiClient.isConnected()) {
							if ((min-puntuacion[hjug].punts[npunts-1]) > 50) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_cpu_50_o_ms));
							if ((min-puntuacion[hjug].punts[npunts-1]) > 75) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_cpu_75_o_ms));
							if ((min-puntuacion[hjug].punts[npunts-1]) > 100) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_cpu_100_o_ms));
						}
					}
					if (mGoogleApiClient.isConnected()) {
						Games.Achievements.setStepsImmediate(mGoogleApiClient, getString(R.string.achievement_conseguir_100_victorias_ponderadas_contra_cpu), (int)(pond*10));
						if (njugs == 2) 
							Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_2_jugadores_contra_cpu));
						else if (njugs == 3) 
							Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_3_jugadores_contra_cpu));
						else if (njugs == 4) 
							Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_4_jugadores_contra_cpu));
					}
				
				} else {
					ogan++;
					opond += njugs/2.0;
					if (chinchon) {
						ocjug++;
						
					} else {
						if (mGoogleApiClient.isConnected()) {
							if ((min-puntuacion[hjug].punts[npunts-1]) > 50) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online_50_o_ms));
							if ((min-puntuacion[hjug].punts[npunts-1]) > 75) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online_75_o_ms));
							if ((min-puntuacion[hjug].punts[npunts-1]) > 100) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online_100_o_ms));
						}
					}
					if (mGoogleApiClient.isConnected()) {
						Games.Achievements.setStepsImmediate(mGoogleApiClient, getString(R.string.achievement_conseguir_100_victorias_ponderadas_online), (int)(opond*10));
						Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online));
					}
					
				}
			}
		} else {
			if (perder)
				msg = getString(R.string.pierdespartida);
			else
				msg = getString(R.string.ganapartida)+" "+nombres[jug];
			if (!demostracion && suma) {
				if (!online) {
					perd++;
					if (mGoogleApiClient.isConnected() && initcpu==numrec && ppar == 0) {
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas_cpu), gan);
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_victorias_ponderadas_cpu), (long)(pond*10));
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas_cpu), perd);
					} else
						pperd++;
					if (chinchon) {
						cord++;
						if (mGoogleApiClient.isConnected() && initcpu==numrec && pcord == 0) 
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_chinchones_cpu), cord);
						else
							pcord++;
					}
				
				}
				else {
					operd++;
					if (chinchon) {
						ocord++;
					}
				}
			}
		}
		if (!demostracion && suma && mGoogleApiClient.isConnected()){
			if (!online) {
				// part/2 is integer division: with 101 games, pond must exceed 50.
				if (part >= 100 && pond > (part/2)) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_cpu_en_partidas));
			} else {
				if (opart >= 100 && opond > (opart/2)) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_online_en_partidas));
			}
		}
		if (!demostracion && suma && !chinchon){
			if (!online) {
				if (puntuacion[hjug].punts[npunts-1] < mjpar) mjpar = puntuacion[hjug].punts[npunts-1];
				if (puntuacion[hjug].punts[npunts-1] < pmjpar) {
					// A best score is submitted only while no pending best is held (pmjpar still
					// defrec2). Otherwise it is kept as pending.
					if (mGoogleApiClient.isConnected() && initcpu==numrec && pmjpar == defrec2) 
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_mejor_puntuacin_cpu), puntuacion[hjug].punts[npunts-1]);
					else
						pmjpar = puntuacion[hjug].punts[npunts-1];
				}
			} else {
				if (puntuacion[hjug].punts[npunts-1] < omjpar) omjpar = puntuacion[hjug].punts[npunts-1];
			}
		}
		if (!demostracion && suma) guardrecords();
		((TextView)findViewById(R.id.Mens)).setText(msg);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				SharedPreferences settings= getSharedPreferences("Chinchon", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Rootncartas",0);
				editor.commit();
				salir = true;
				finish();
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// In landscape the dialog is limited to a third of the screen in each direction.
		if (oland){
			alertDialog.getWindow().setLayout(Width()/3, Height()/3);
		}
	}
	/**
	 * Picks for jug the combination whose unlinked cards add up to the lowest value. ligada holds
	 * 0 for unlinked cards, or 1 or 2 for the combination number.
	 */
	private void ligcars (int jug) {
		int i,ii;
		ncoms=0;int val,valmin=200,commin=-1;
		boolean com1,com2;
		reinicializa(ncoms);
		combinaciones(jug);
		if (ncoms >0 ) {
			newcoms(ncoms);
			// choose the combination leaving the lowest value of unlinked cards
			for (i=ncoms-1;i>=0;i--) { 
				val=0;
				for (ii=0;ii<7;ii++)
					if (comms[i][ii]==0) val+=vcarta(cartasjug[jug][ii].valor);
				if (val<=valmin) {valmin=val;commin=i;}
			}
		}
		if (commin!=-1) {
			com1=false;com2=false;
			for (i=0;i<7;i++) {
				ligada[jug][i] = comms[commin][i];
				if (comms[commin][i] == 1) com1 = true;
				if (comms[commin][i] == 2) com2 = true;
			}
			esc[jug][0] = comesc[commin][0];esc[jug][1] = comesc[commin][1];
			// When both combinations exist and only the first is a run, the labels are swapped so
			// the run is always combination 2.
			if (com1 && com2 && esc[jug][0] && !esc[jug][1]) {
				for (i=0;i<7;i++) {if (ligada[jug][i] == 1) ligada[jug][i] = 2; else if (ligada[jug][i] == 2) ligada[jug][i] = 1;}
				esc[jug][0] = false;esc[jug][1] = true;
			}
		} else {
			for (i=0;i<7;i++) {ligada[jug][i] = 0;}
			esc[jug][0] = false;esc[jug][1] = false;
		}
	}
	/**
	 * comb is 0-based while ligada is 1-based. Cards of valor -1 are ignored. With no matching
	 * card, minmm stays 20, maxmm stays -1 and palmm is unchanged.
	 */
	protected void minmaxesc (int jug,int comb) {
		minmm=20;maxmm=-1;
		for (int i=0;i<7;i++) {
			if (ligada[jug][i]==comb+1 && cartasjug[jug][i].valor!=-1) {
				palmm = cartasjug[jug][i].palo;
				if (cartasjug[jug][i].valor > maxmm) {maxmm = cartasjug[jug][i].valor;}
				if (cartasjug[jug][i].valor < minmm) {minmm = cartasjug[jug][i].valor;}
			}
		}
	}
	private void dibcarta (int jug, int car) {
		// Only non-human hands are redrawn here.
		if (jug != hjug) {
			int resID = getResources().getIdentifier(cartasjug[jug][car].getbitmapname(), "drawable",getPackageName());
			Icartas[jug][car].setImageResource(resID);
			Icartas[jug][car].invalidate();
		}
	}
	protected void atenuar () {
		// Highlights the cards placed by jugpuso in combpuso. Mode 2 dims their backgrounds to
		// alpha 95 of 255. Other modes clear opponents' backgrounds only.
		if (seleccion != 1 && jugpuso != -1 && combpuso != -1) {
			Drawable bkg;
			for (int i=0;i<njugs;i++) {
				for (int ii=0;ii<7;ii++) {
					if (puesta[i][ii].jugpues == jugpuso && puesta[i][ii].comb == combpuso+1) {
						if (seleccion == 2) {bkg = (hjug==i)?Bcartas[ii].getBackground():Icartas[i][ii].getBackground(); if (bkg != null) bkg.setAlpha(95);}
						else if (hjug != i) setBackgroundEmpty(Icartas[i][ii]);
					}
				}
			}
		} else return;
	}
}
