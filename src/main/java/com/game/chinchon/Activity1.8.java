package com.game.chinchon;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.games.Games;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	tcarta[] carta;
	tcarta cartacero;
	tcarta cardes,antcardes;
	tpuesta[][] puesta;
	tcarta[][] cartasjug;
	int valsalir;
	boolean cerrfin,primera;
	int njugs,ncarta,pcomodines,ncarq,nbars,pbaraja;
	int hjug,jugpesc,jugcerr;
	tpunt[] puntuacion;
	int jugpuso,combpuso,palpuso,minpuso,maxpuso;
	int jugemp,npunts;
	int[][] ligada;
	int minmm,maxmm,palmm;
	boolean[][] esc;
	boolean[][] sels;
	boolean escpuso,besc;
	boolean[] menos;
	int[][] coljug;
	boolean[][] puscomb;
	boolean cerrado,echar,dvuel,descu,comon;
	boolean pusohjug,pcerrar,ddorso,poniendo;
	ImageView[][] Icartas;
	ImageView[] Bcartas;
	String[] nombres;
	int vel;
	boolean jugando,mossel,pausado,online,scomb,sumo;
	int seleccion,pfinanimacion;

	public class tpuesta{
		boolean bol;
		int comb;
		int jugpues;
	}

	int mov;

	/**
	 * Row 0 of Icartas belongs to hjug, so players below hjug shift up one row and the rest keep
	 * their index. For example, with hjug=1, player 0 uses row 1 and player 2 uses row 2.
	 */
	protected void dsel2(int jug, int car, int sep, int anc, int color, boolean atenuada) {
		int ijug;
		if (jug<hjug)
			ijug=jug+1;
		else
			ijug=jug;
		if (hjug==jug){
			Bcartas[car].setBackgroundColor(color);
			// Alpha 95 dims only when seleccion is 2. For other players, dimmed cards are not
			// coloured at all when seleccion is 0.
			if (atenuada && seleccion==2)
				Bcartas[car].getBackground().setAlpha(95);
		}
		else if (!atenuada || seleccion!=0){
			Icartas[ijug][car].setBackgroundColor(color);
			if (atenuada && seleccion==2)
				Icartas[ijug][car].getBackground().setAlpha(95);
		}
	}

	protected boolean poncar(int jug) {
		boolean poncar=false;
		// Only players whose last score is still under valsalir lay cards down. With no scores
		// yet, everyone does.
		if (npunts<=0 || puntuacion[jug].punts[npunts-1]<valsalir){
			if (jug==hjug){
				for (int ii=0; ii<2; ii++){
					if (!poniendo && !pusohjug && !puscomb[hjug][ii]){
						boolean poner=false;
						for (int iii=0; iii<7; iii++)
							if (sels[iii][ii])
								poner=true;
						if (poner){
							poncar=true;
							dcarpone(hjug,ii);
							puscomb[hjug][ii]=true;
							// Dimming is skipped only when hjug lays combination 0 straight after
							// being the previous layer.
							if (jugpuso!=hjug || ii==1)
								atenuar();
							jugpuso=hjug;
							combpuso=ii;
							escpuso=esc[hjug][ii];
							if (escpuso){
								jugpesc=-1;
								minmaxesc(hjug,ii);
								palpuso=palmm;
								minpuso=minmm;
								maxpuso=maxmm;
							}
							int i;
							for (i=hjug+1; i<njugs; i++)
								pone(hjug,i,ii,palpuso,escpuso,false);
							for (i=0; i<hjug; i++)
								pone(hjug,i,ii,palpuso,escpuso,false);
							if (escpuso && jugpesc!=-1){
								poniendo=true;
								if (pusotodas(hjug))
									continua();
								else if (jugpuso==hjug && jugpesc!=hjug && jugpesc!=-1){
									scomb=false;
									((TextView) findViewById(R.id.Mens)).setText(getString(R.string.pontuscartas));
									((TextView) findViewById(R.id.Mens)).setTextColor(coljug[jugpuso][combpuso]);
								}
								else
									continua();
							}
						}
						if (!poniendo && cerrado)
							dcarpone(hjug,ii);
					}
				}
				// Once hjug has finished, play passes on in turn order to jugcerr, wrapping past
				// njugs-1. The first player who lays something stops the chain, and the chain
				// resumes later through continua.
				if (!poniendo && cerrado){
					pusohjug=true;
					int max;
					if (jugcerr<=hjug)
						max=njugs;
					else
						max=jugcerr;
					boolean puso2=false;
					int i;
					for (i=hjug+1; i<max; i++)
						if (!puso2 && cerrado)
							puso2=poncar(i);
					if (max==njugs)
						for (i=0; i<jugcerr; i++)
							if (!puso2 && cerrado)
								puso2=poncar(i);
					// No one else laid anything, so the hand is scored. The next hand starts after
					// vel*3.5 ms, truncated to int; vel=200 gives 700.
					if (!puso2 && cerrado){
						sumpuns(false,2);
						if (cerrado)
							nuevamano(true,false,(int) (vel*3.5));
						return poncar;
					}
					return true;
				}
				return poncar;
			}
			// The whole hand goes down at once only for the player who closed by choice, not by
			// the deck running out, and only when all seven cards are combined.
			if (jugcerr==jug && !cerrfin)
				menos[jug]=true;
			else
				menos[jug]=false;
			int i;
			for (i=0; i<7; i++)
				if (ligada[jug][i]==0)
					menos[jug]=false;
			boolean puso=false;
			// All seven cards are combined: lay the whole hand down at once
			if (menos[jug]){
				if (!scomb){
					psonido(R.raw.comb);
					scomb=true;
				}
				puscomb[jug][0]=true;
				puscomb[jug][1]=true;
				for (i=0; i<7; i++){
					puesta[jug][i].bol=true;
					puesta[jug][i].comb=ligada[jug][i];
					puesta[jug][i].jugpues=jug;
					dibcarta(jug,i);
					// ligada holds 1 or 2, so subtracting 1 gives the colour column.
					dsel2(jug,i,5,2,coljug[jug][ligada[jug][i]-1],true);
				}
				return poncar;
			}
			for (int ii=0; ii<2; ii++){
				if (!puso && !puscomb[jug][ii]){
					for (i=0; i<7; i++){
						// Cards are laid one combination per call. Combination 1 waits until
						// combination 0 has gone down or was empty.
						if (ligada[jug][i]==ii+1 && !puesta[jug][i].bol){
							puesta[jug][i].bol=true;
							puesta[jug][i].jugpues=jug;
							puesta[jug][i].comb=ii+1;
							dibcarta(jug,i);
							dsel2(jug,i,5,2,coljug[jug][ii],false);
							puso=true;
						}
					}
					if (puso){
						if (!scomb){
							psonido(R.raw.comb);
							scomb=true;
						}
						poncar=true;
						puscomb[jug][ii]=true;
						dcarpone(jug,ii);
						poniendo=true;
						atenuar();
						jugpuso=jug;
						combpuso=ii;
						escpuso=esc[jug][ii];
						if (escpuso){
							minmaxesc(jug,ii);
							palpuso=palmm;
							minpuso=minmm;
							maxpuso=maxmm;
							jugpesc=-1;
						}
						int max;
						if (hjug<jug)
							max=njugs;
						else
							max=hjug;
						for (i=jug+1; i<max; i++)
							pone(jug,i,ii,palpuso,escpuso,false);
						if (max==njugs)
							for (i=0; i<hjug; i++)
								pone(jug,i,ii,palpuso,escpuso,false);
						if (pusotodas(hjug))
							continua();
						else{
							scomb=false;
							if (nombres[jugpuso].length()<5)
								((TextView) findViewById(R.id.Mens)).setText(getString(R.string.ponsuscartasl)+" "+nombres[jugpuso]);
							else
								((TextView) findViewById(R.id.Mens)).setText(getString(R.string.ponsuscartasc)+" "+nombres[jugpuso]);
							((TextView) findViewById(R.id.Mens)).setTextColor(coljug[jugpuso][combpuso]);
							findViewById(R.id.buttonComb0).setVisibility(View.GONE);
							findViewById(R.id.buttonComb1).setVisibility(View.GONE);
							if (mossel)
								findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			return poncar;
		}
		return false;
	}

	public void ordcars(int jug) {
		if (jug==hjug)
			ligcars(hjug);
		int i;
		// Sort by combination, then by value
		for (i=0; i<7; i++){
			for (int ii=i+1; ii<7; ii++){
				// Cards with ligada 0 sink to the end. cartasjug, ligada, puesta and sels (for
				// hjug only) must be swapped together, or a card loses its combination or
				// placement.
				if ((ligada[jug][ii]<ligada[jug][i] || ligada[jug][i]==0) && ligada[jug][ii]!=0
						|| ligada[jug][ii]==ligada[jug][i] && cartasjug[jug][ii].valor<cartasjug[jug][i].valor){
					tcarta aux=cartasjug[jug][ii];
					int auxlig=ligada[jug][ii];
					cartasjug[jug][ii]=cartasjug[jug][i];
					cartasjug[jug][i]=aux;
					ligada[jug][ii]=ligada[jug][i];
					ligada[jug][i]=auxlig;
					tpuesta auxpuesta=puesta[jug][ii];
					puesta[jug][ii]=puesta[jug][i];
					puesta[jug][i]=auxpuesta;
					if (jug==hjug){
						boolean[] auxsel=sels[ii];
						sels[ii]=sels[i];
						sels[i]=auxsel;
					}
				}
			}
		}
		// Move jokers (valor -1) into the gaps of their straight
		int val=0;
		int lig=0;
		for (i=0; i<7; i++){
			// Jokers sort first in their combination because their valor is -1. A jump of more
			// than 1 between consecutive cards of the same combination means a gap to fill.
			if (ligada[jug][i]!=0 && ligada[jug][i]==lig && val!=0 && cartasjug[jug][i].valor-val>1){
				int ii=0;
				int mov=0;
				while (true){
					// Shifting pulls the next card down to index ii, so ii only advances past
					// cards that are not jokers.
					if (cartasjug[jug][ii].valor==-1 && ligada[jug][ii]==ligada[jug][i]){
						tcarta aux=cartasjug[jug][ii];
						int auxlig=ligada[jug][ii];
						boolean[] auxsel=sels[ii];
						tpuesta auxpuesta=puesta[jug][ii];
						for (int iii=ii; iii<i-1; iii++){
							cartasjug[jug][iii]=cartasjug[jug][iii+1];
							ligada[jug][iii]=ligada[jug][iii+1];
							puesta[jug][iii]=puesta[jug][iii+1];
							if (jug==hjug)
								sels[iii]=sels[iii+1];
						}
						cartasjug[jug][i-1]=aux;
						ligada[jug][i-1]=auxlig;
						puesta[jug][i-1]=auxpuesta;
						if (jug==hjug)
							sels[i-1]=auxsel;
						mov++;
					}
					else
						ii++;
					if (ii>=i || mov==cartasjug[jug][i].valor-val){
						val=0;
						lig=0;
						break;
					}
				}
			}
			// Jokers do not update val, so they never break the run being tracked.
			if (cartasjug[jug][i].valor!=-1){
				val=cartasjug[jug][i].valor;
				lig=ligada[jug][i];
			}
		}
	}

	public void cerrar(int jug, boolean fin) {
		sumo=false;
		findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
		cerrfin=fin;
		jugcerr=jug;
		jugando=false;
		cerrado=true;
		psonido(R.raw.cerrar);
		// When hjug closes after drawing from the deck, the drawn card counts as taken.
		if (comon && !fin && jug==hjug){
			ncarta++;
			ncarq--;
		}
		dcarmon();
		dncartas();
		dcardes();
		pausado=false;
		int i;
		// Offline, the other hands are re-linked and sorted so their combinations are final before
		// laying down.
		if (!online)
			for (i=0; i<njugs; i++)
				if (i!=hjug){
					ligcars(i);
					ordcars(i);
				}
		int ncom=0;
		for (i=0; i<7; i++)
			if (cartasjug[jug][i].valor==-1)
				ncom++;
		// Chinchon: seven card straight without jokers
		if (comm(jug,0,1,2,3,4,5,6,-1) && besc && ncom==0){
			if (mGoogleApiClient.isConnected() && jug==hjug){
				if (online)
					Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_hacer_chinchn_online));
				else
					Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_hacer_chinchn_contra_cpu));
			}
			echar=false;
			sumpuns(true,3);
			dmarcador();
			ddorso=false;
			gana(jug,true,false,true);
		}
		else{
			boolean puso=false;
			if (jug!=hjug){
				int max;
				if (hjug<jug)
					max=njugs;
				else
					max=hjug;
				// Laying starts with the closer itself, then the following players, wrapping
				// around up to hjug.
				for (i=jug; i<max; i++)
					if (!puso && cerrado)
						puso=poncar(i);
				if (max==njugs)
					for (i=0; i<hjug; i++)
						if (!puso && cerrado)
							puso=poncar(i);
			}
			if (!puso && !pusohjug && !pausado && cerrado){
				atenuar();
				scomb=false;
				((TextView) findViewById(R.id.Mens)).setText(getString(R.string.poncartas));
				if (mossel){
					findViewById(R.id.buttonComb0).setVisibility(View.VISIBLE);
					findViewById(R.id.buttonComb1).setVisibility(View.VISIBLE);
					findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public boolean decmon(int jug) {
		boolean decmon=false;
		// carta2 holds njugs*7 cards, so njugs must not exceed 7.
		tcarta[] carta2=new tcarta[50];
		ncarta++;
		ncarq--;
		int ncom=0;
		// Each joker beyond the first enlarges the deck. For example, nbars=1, pbaraja=48 and
		// pcomodines=3 give 50 cards.
		if (pcomodines>1)
			ncom=pcomodines-1;
		if (ncarta>=nbars*pbaraja+ncom){
			// Deck exhausted: reshuffle once, the second time the hand ends
			if (!dvuel){
				dvuel=true;
				decmon=true;
				ncarta=njugs*7;
				int i;
				for (i=0; i<njugs; i++)
					for (int iii=0; iii<7; iii++){
						// Hands may point at carta slots that are about to be rewritten, so their
						// values are copied out first.
						carta2[i*7+iii]=new tcarta(cartasjug[i][iii].valor,cartasjug[i][iii].palo);
						cartasjug[i][iii]=carta[i*7+iii];
					}
				// The card on the discard pile is kept out of the reshuffle and becomes the next
				// slot.
				if (descu){
					carta[ncarta].valor=cardes.valor;
					carta[ncarta].palo=cardes.palo;
					cardes=carta[ncarta];
					antcardes=cartacero;
					ncarta++;
				}
				for (i=0; i<njugs*7; i++){
					carta[i].valor=carta2[i].valor;
					carta[i].palo=carta2[i].palo;
				}
				baraja(nbars,ncarta);
				ncarq=nbars*pbaraja+ncom-ncarta;
				dcardes();
			}
			else{
				// A second exhaustion restores the previous discard and ends the hand by closing.
				decmon=true;
				cardes=antcardes;
				cerrar(jug,true);
			}
		}
		dcarmon();
		dncartas();
		return decmon;
	}

	private void jugpone(int car) {
		dsel2(hjug,car,5,2,coljug[jugpuso][combpuso],false);
		psonido(R.raw.comb);
		puesta[hjug][car].bol=true;
		puesta[hjug][car].jugpues=jugpuso;
		puesta[hjug][car].comb=combpuso+1;
	}

	private void jugdespone(int car) {
		setBackgroundEmpty(Bcartas[car]);
		puesta[hjug][car].bol=false;
		puesta[hjug][car].jugpues=0;
		puesta[hjug][car].comb=0;
		jugpesc=-1;
		if (escpuso){
			for (int i=0; i<7; i++)
				if (puesta[hjug][car].comb==combpuso)
					jugpesc=hjug;
			return;
		}
	}

	protected int finechar2() {
		boolean ent=true;
		pfinanimacion=0;
		pausado=false;
		((TextView) findViewById(R.id.Mens)).setText("");
		// Return 2 means the hand was closed. Return 1 means play passed on.
		if (pcerrar){
			if (puedecerrar(hjug)){
				if (mGoogleApiClient.isConnected()){
					if (online)
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_cerrar_online));
					else
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_cerrar_contra_cpu));
				}
				cerrar(hjug,false);
				return 2;
			}
			if (!mossel){
				pcerrar=false;
				((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
				((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
			}
		}
		if (ent){
			// antcardes keeps the discard under the new one, so it can be restored on closing or
			// when the deck runs out.
			if (comon)
				antcardes=cardes;
			cardes=carta[ncarta];
			if (!cerrado && jugando){
				if (!decmon(hjug))
					dcardes();
				// primera clears once the player just before jugemp, wrapping at 0, has discarded.
				if (hjug==jugemp-1 || jugemp==0 && hjug==njugs-1)
					primera=false;
				if (hjug+1<njugs)
					ordenador(hjug+1,vel);
				else if (hjug==0)
					ordenador(1,vel);
				else
					ordenador(0,vel);
			}
		}
		if (!echar)
			psonido(R.raw.echar);
		return 1;
	}

	protected int finechar(int id, boolean dibcarta) {
		boolean ent=true;
		tcarta car=cartasjug[hjug][id];
		if (dibcarta){
			if (comon)
				cartasjug[hjug][id]=carta[ncarta];
			else
				cartasjug[hjug][id]=cardes;
			Icartas[0][id].setImageResource(getResources().getIdentifier(cartasjug[hjug][id].getbitmapname(),"drawable",getPackageName()));
		}
		pfinanimacion=0;
		pausado=false;
		((TextView) findViewById(R.id.Mens)).setText("");
		if (pcerrar){
			if (puedecerrar(hjug)){
				if (mGoogleApiClient.isConnected()){
					if (online)
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_cerrar_online));
					else
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_cerrar_contra_cpu));
				}
				// The card taken from the discard pile goes back when the player closes with it.
				if (!comon)
					cardes=antcardes;
				cerrar(hjug,false);
				return 2;
			}
			if (!mossel){
				pcerrar=false;
				((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
				((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
			}
		}
		if (ent){
			if (dibcarta){
				if (comon)
					antcardes=cardes;
				cardes=car;
			}
			if (comon && !cerrado && jugando)
				decmon(hjug);
			dcardes();
			if (!cerrado && jugando){
				if (hjug==jugemp-1 || jugemp==0 && hjug==njugs-1)
					primera=false;
				if (hjug+1<njugs)
					ordenador(hjug+1,vel);
				else if (hjug==0)
					ordenador(1,vel);
				else
					ordenador(0,vel);
			}
		}
		if (!echar)
			psonido(R.raw.echar);
		return 1;
	}

}
