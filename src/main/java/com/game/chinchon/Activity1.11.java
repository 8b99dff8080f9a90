package com.game.chinchon;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener
{
	int nbars, njugs, npunts, pbaraja, reeng, combpuso, minpuso, palpuso, maxpuso, nivel[], jugemp, jugpuso, jugcerr, ojug, hjug, ncarq, ncarta, bcomb, vel;
	tcarta carta[], cartacero, cardes, antcardes, cartasjug[][];
	boolean cerrado, echar, menos[], salir, pcerrar, descu, dvuel, mossel=false, pusohjug, cerrfin, primera=false, oland;
	boolean online, redib, escpuso, comon, poniendo, jugando, pnuevamano, demostracion;
	boolean pausado=false, ddorso=false, ppcerrar=false, scomb=false;
	int pfinanimacion, pccierre, pfiguras, jugpesc;
	tpunt puntuacion[];
	tpuesta puesta[][];
	boolean sels[][],esc[][],puscomb[][];
	int ligada[][],coljug[][],bcoljug[][];
	String nombres[];
	int pcomodines, valcerr, valsalir;
	AlertDialog alertDialog;

	/**
	 * Restores a game stored under the key prefix sjug. A stored ncartas of 0 means no saved game,
	 * and only a toast is shown.
	 */
	public void carga(String sjug)
	{
		SharedPreferences settings = this.getSharedPreferences("Chinchon",MODE_PRIVATE);
				int auxncartas;
					auxncartas=settings.getInt(sjug+"ncartas",0);
					if (auxncartas!=0)
					{
						int ncom=0;
						// ncom counts the extra jokers, so the deck holds pbaraja*nbars+ncom
						// cards; with pbaraja 40, nbars 2 and pcomodines 3 that is 82. The saved
						// pcomodines is read only near the end, so the value already in the field
						// sizes these loops.
						if (pcomodines>1) ncom=pcomodines-1;
						int ii,i,valor, palo;
						ncarta=auxncartas;
						online=settings.getBoolean(sjug+"online", false);
						pausado=settings.getBoolean(sjug+"pausado", false);
						pfinanimacion=settings.getInt(sjug+"pfinanimacion", 0);
						pnuevamano=settings.getBoolean(sjug+"pnuevamano", false);
						demostracion=settings.getBoolean(sjug+"demostracion", false);
						ojug=settings.getInt(sjug+"ojug", 0);
						njugs=settings.getInt(sjug+"njugs", 0);
						nbars=settings.getInt(sjug+"nbars", 0);
						pbaraja=settings.getInt(sjug+"pbaraja", 0);
						hjug=settings.getInt(sjug+"hjug", 0);
						jugemp=settings.getInt(sjug+"jugemp", 0);
						ncarq=settings.getInt(sjug+"ncarq", 0);
						jugcerr=settings.getInt(sjug+"jugcerr", 0);
						npunts=settings.getInt(sjug+"npunts", 0);
						jugpesc=settings.getInt(sjug+"jugpesc", 0);
						jugpuso=settings.getInt(sjug+"jugpuso", 0);
						combpuso=settings.getInt(sjug+"combpuso", 0);
						minpuso=settings.getInt(sjug+"minpuso", 0);
						palpuso=settings.getInt(sjug+"palpuso", 0);
						maxpuso=settings.getInt(sjug+"maxpuso", 0);
						echar=settings.getBoolean(sjug+"echar", false);
						comon=settings.getBoolean(sjug+"comon", false);
						reeng=settings.getInt(sjug+"reeng", 0);
						// Unlike the other flags, descu defaults to true when the key is missing.
						descu=settings.getBoolean(sjug+"descu", true);
						dvuel=settings.getBoolean(sjug+"dvuel", false);
						escpuso=settings.getBoolean(sjug+"escpuso", false);
						pusohjug=settings.getBoolean(sjug+"pusohjug", false);
						cerrfin=settings.getBoolean(sjug+"cerrfin", false);
						jugando=settings.getBoolean(sjug+"jugando", false);
						poniendo=settings.getBoolean(sjug+"poniendo", false);
						cerrado=settings.getBoolean(sjug+"cerrado", false);
						redib=settings.getBoolean(sjug+"redib", false);
						ddorso=settings.getBoolean(sjug+"ddorso", false);
						String msg=settings.getString(sjug+"mesg", "");
						bcomb=settings.getInt(sjug+"bcomb", 0);
						pcerrar=settings.getBoolean(sjug+"pcerrar", false);
					// Cards are restored in place, so carta must already hold at least this many
					// entries.
					for (i=0;i<pbaraja*nbars+ncom;i++)
					{
						carta[i].valor=settings.getInt(sjug+"cartavalor"+i, 0);
						carta[i].palo=settings.getInt(sjug+"cartapalo"+i, 0);
					}
					
					valor=settings.getInt(sjug+"cardesvalor", 0);
					palo=settings.getInt(sjug+"cardespalo", 0);
					// A stored valor of 0 means no card. Otherwise the card is found by palo and
					// valor. With several decks the last match wins, and if nothing matches,
					// cardes keeps its previous value.
					if (valor==0) cardes=cartacero;
					else
					{
						for (ii=0;ii<pbaraja*nbars+ncom;ii++)
						{
							if (palo==carta[ii].palo && valor==carta[ii].valor)
							{
						    	  cardes=carta[ii];
							}
						}
					}
					valor=settings.getInt(sjug+"antcardesvalor", 0);
					palo=settings.getInt(sjug+"antcardespalo", 0);
					if (valor==0) antcardes=cartacero;
					else
					{
						for (ii=0;ii<pbaraja*nbars+ncom;ii++)
						{
							if (palo==carta[ii].palo && valor==carta[ii].valor)
							{
						    	  antcardes=carta[ii];
							}
						}
					}
					for (i=0;i<njugs;i++)
					{
						nivel[i]=settings.getInt(sjug+"nivel"+i, 0);
						nombres[i]=settings.getString(sjug+"nombre"+i, "");
						for (ii=0;ii<npunts;ii++)
						{
							puntuacion[i].punts[ii]=settings.getInt(sjug+""+i+"puntuacionpunts"+ii, 0);
							puntuacion[i].regan[ii]=settings.getBoolean(sjug+""+i+"puntuacionregan"+ii, false);
							puntuacion[i].chinchon[ii]=settings.getBoolean(sjug+""+i+"puntuacionchinchon"+ii, false);
						}
					}
					for (i=0;i<njugs;i++)
					{
						menos[i]=settings.getBoolean(sjug+"menos"+i, false);
						// Each hand holds 7 cards. Slot 7 is then set to cartacero, so every
						// cartasjug row needs 8 entries.
						for (ii=0;ii<7;ii++)
						{
							valor=settings.getInt(sjug+"carta"+i+"valor"+ii, 0);
							palo=settings.getInt(sjug+"carta"+i+"palo"+ii, 0);
							for (int iii=0;iii<pbaraja*nbars+ncom;iii++)
							{
								if (palo==carta[iii].palo&&valor==carta[iii].valor)
								{
							    	  cartasjug[i][ii]=carta[iii];
								}
							}
							ligada[i][ii]=settings.getInt(sjug+""+i+"ligada"+ii, 0);
							puesta[i][ii].bol=settings.getBoolean(sjug+""+i+"puesta"+ii+"bol", false);
							puesta[i][ii].jugpues=settings.getInt(sjug+""+i+"puesta"+ii+"jugpues", 0);
							puesta[i][ii].comb=settings.getInt(sjug+""+i+"puesta"+ii+"comb", 0);

							// Selections are stored only for the local player hjug, per card, for
							// each of the two combinations.
							if (i==hjug)
							{
								sels[ii][0]=settings.getBoolean(sjug+""+ii+"sels0", false);
								sels[ii][1]=settings.getBoolean(sjug+""+ii+"sels1", false);
							}
						}
						for (ii=0;ii<2;ii++)
						{
							esc[i][ii]=settings.getBoolean(sjug+""+i+"esc"+ii, false);
							puscomb[i][ii]=settings.getBoolean(sjug+""+i+"puscomb"+ii, false);
						}
						cartasjug[i][7]=cartacero;
					}
					valsalir=settings.getInt(sjug+"valsalir", 0);
					valcerr=settings.getInt(sjug+"valcerr", 0);
					pccierre=settings.getInt(sjug+"pccierre", 0);
					pfiguras=settings.getInt(sjug+"pfiguras", 0);
					ppcerrar=settings.getBoolean(sjug+"ppcerrar", false);
					primera=settings.getBoolean(sjug+"primera", false);
					pcomodines=settings.getInt(sjug+"pcomodines", 0);

					if (!jugando)
					{
						findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
						if (pcerrar)
						{
							((Button) findViewById(R.id.buttonCerrar)).setTextColor (getResources().getColor(R.color.bcerrar));
							((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok)+" "+getString(R.string.cerrar));
						}
						if (mossel && cerrado)
						{
							findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
						}
						if (!poniendo && cerrado)
						{
							if (mossel)
							{
								findViewById(R.id.buttonComb0).setVisibility(View.VISIBLE);

								findViewById(R.id.buttonComb1).setVisibility(View.VISIBLE);
								if (bcomb==0)
									((Button) findViewById(R.id.buttonComb0)).setTextColor (bcoljug[hjug][0]);
								else 
								{
									((Button) findViewById(R.id.buttonComb0)).setTextColor (getResources().getColor(R.color.boton));
									((Button) findViewById(R.id.buttonComb1)).setTextColor (bcoljug[hjug][1]);
								}
							}
						}
						else if (poniendo)
						{
							((TextView) findViewById(R.id.Mens)).setTextColor (coljug[jugpuso][combpuso]);
						}
					}
					scomb=false;
					((TextView) findViewById(R.id.Mens)).setText(msg);
					for (i=0;i<njugs;i++)
					{
						if (i==hjug)
						{
							for (ii=0;ii<7;ii++)
							{
								for (int iii=0;iii<2;iii++)
								{
									if (sels[ii][iii]) dsel2(hjug, ii, 5, 2, coljug[hjug][iii], (jugpuso!=hjug||combpuso!=ii)&&poniendo);
									if (puesta[hjug][ii].bol&&puesta[hjug][ii].comb==iii+1&&puesta[hjug][ii].jugpues!=hjug) 
									{
										dsel2(hjug,ii,5,2,coljug[puesta[hjug][ii].jugpues][iii],!((puesta[hjug][ii].jugpues==jugpuso&&puesta[hjug][ii].comb==combpuso+1)&&poniendo));
									
									}
								}
							}
						}
						else
						{
							for (ii=0;ii<7;ii++)
							{
								for (int iii=0;iii<2;iii++)
								  	if (puesta[i][ii].bol&&puesta[i][ii].comb==iii+1) dsel2(i,ii,5,2,coljug[puesta[i][ii].jugpues][iii],!((puesta[i][ii].jugpues==jugpuso&&puesta[i][ii].comb==combpuso+1)&&poniendo));
							}
						}
						
						if (i!=hjug)
						{
							// The second argument is false only for a paused offline game that was
							// closed with no animation pending, or when a new hand is due.
							if ((pausado && !online && cerrado && pfinanimacion==0) || pnuevamano) dcarord(i,false);
							else dcarord(i,true);
						}
					}


					dcarjug();
					dcardes();
					dcarmon();
					dmarcador();
			    	dncartas();
					// pfinanimacion records which animation step was paused. At 500 or above
					// finecharord is resumed, with true unless it is exactly 500. Exactly 200 is
					// finechar2. 300 to 499 and 100 to 199 resume finechar with the offset, so 305
					// gives finechar(5,false) and 142 gives finechar(42,true). 200 must be tested
					// before the 100 range. Values from 1 to 99 fall through to the new-hand and
					// computer-turn checks.
					if (pausado && !online) 
					{
						  if (pfinanimacion>=500)
						  {
							  finecharord(ojug,pfinanimacion!=500);
						  }
						  else if (pfinanimacion==200)
						  {
							finechar2();
						  }
						  else if (pfinanimacion>=300)
						  {
							  finechar(pfinanimacion-300,false);
						  }
						  else if (pfinanimacion>=100)
						  {
							  finechar(pfinanimacion-100,true);
						  }
						  else if (pnuevamano) nuevamano(true,false,vel*4);
						  else if (!cerrado && jugando)
						  {
							  ordenador(ojug,vel*2);
						  }
					}

			        // Not playing and not closed means the game ended. Accepting the message drops
			        // the save under the fixed "Root" prefix, whatever sjug was.
			        if ((!jugando && !cerrado) )
			        {
			        	
			        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						alertDialogBuilder.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									SharedPreferences settings = getSharedPreferences("Chinchon",MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									// commit writes synchronously, so the save is cleared before
									// the activity finishes.
									editor.putInt("Rootncartas", 0);
								// Commit the edits!
									editor.commit();
									salir=true;
									finish();
								}
							  });
						alertDialog=alertDialogBuilder.create();
						alertDialog.show();
						// On landscape the dialog is shrunk to a third of the width and the height
						// divided by 3.15.
						if (oland) alertDialog.getWindow().setLayout(Width()/3, (int)(Height()/3.15));

			        }
					


					}
					else
						Toast.makeText(getApplicationContext(), getString(R.string.nocarga), Toast.LENGTH_SHORT).show(); 
	}
	private void salir()
	{
		// An online game keeps its save, and only an offline exit clears it. A later carga("Root")
		// then reports nocarga.
		if (!online)
		{
			SharedPreferences settings = getSharedPreferences("Chinchon",MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("Rootncartas", 0);
		// Commit the edits!
			editor.commit();
		}
		// salir is set before finish so that code running during shutdown can tell this was a
		// deliberate exit.
		salir=true;
		finish();
	}
	
}
