package com.game.chinchon;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Activity1 extends recordutils implements
		MediaPlayer.OnPreparedListener, View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {

	int nbars; // Barajas a usar
	int njugs; // Numero de jugadores

	boolean[][] puscomb;
	tpuesta[][] puesta;

	int pcomodines;

	boolean primera;

	int hjug; // Cual es el jugador que juega?
	int jugemp; // Cual empieza?
	int bcomb; // Jugador que tiene el boton de la combinaion

	TextView[] Tjug;

	boolean pcerrar; // Esta puesto el boton cerrar
	boolean ddorso; // Se esta viendo el dorso en descarte

	boolean pnuevamano;

	Handler HandlerOrd;

	int tmospar;

	int valsalir;
	boolean descu;

	int newpos;

	int pbaraja;

	boolean mossel;

	boolean online;

	tcarta antcardes;
	tcarta cardes;
	int combpuso;
	boolean comon;
	boolean dvuel;
	boolean echar;
	boolean escpuso;
	int jugpesc;
	int jugpuso;
	int ncarq;
	int ncarta;
	int npunts;
	boolean pusohjug;
	boolean jugando;
	boolean redib;
	boolean cerrado;
	boolean poniendo;
	String[] nombres;
	tpunt[] puntuacion;
	boolean[] menos;
	boolean[][] sels;
	int[][] ligada;
	int[][] bcoljug;
	int arr;
	int abj;
	tcarta[] carta;
	tcarta cartacero;
	tcarta[][] cartasjug;
	ImageView[][] Icartas;
	ImageView[] Bcartas;
	int vel;
	boolean ordenar;
	boolean pausado;
	boolean scomb;

	/**
	 * Does nothing unless pausado is set; nuevamano sets it and this method clears it, so the deal
	 * runs once per call to nuevamano.
	 */
	private void finnuevamano(boolean modhjug, boolean cargar) {
		if (pausado) {

			baraja(nbars, 0);

			ncarta = 0;

			for (int i = 0; i < njugs; i++) {
				puscomb[i][0] = false;
				puscomb[i][1] = false;
				if (modhjug)
					redsel(i);
				boolean juega = true;
				// A player whose last score has reached valsalir is out of the game and is dealt
				// no cards this hand.
				if (npunts > 0 && puntuacion[i].punts[npunts - 1] >= valsalir)
					juega = false;
				// Las combinaciones
				for (int ii = 0; ii < 7; ii++) {
					puesta[i][ii].bol = false;
					puesta[i][ii].jugpues = 0;
					puesta[i][ii].comb = 0;
					ligada[i][ii] = 0;
				}
				menos[i] = false;

				if (juega) {
					// Each player still in play takes the next 7 cards from the shuffled deck;
					// slot 7 is left empty for the card drawn during the turn.
					for (int ii = ncarta; ii < ncarta + 7; ii++)
						cartasjug[i][ii - ncarta] = carta[ii];
					ncarta += 7;
					cartasjug[i][7] = cartacero;
				}

				if (i == hjug && !online && ordenar)
					ordcars(hjug);
			}

			// With descu set, the first undealt card starts the discard pile face up.
			if (descu) {
				cardes = carta[ncarta];
				antcardes = cartacero;
				ncarta++;
			} else
				cardes = cartacero;

			int ncom = 0;
			if (pcomodines > 1)
				ncom = pcomodines - 1;
			// Cards left to draw: for example nbars=1, pbaraja=48, pcomodines=2 (ncom=1), two
			// players dealt 14 plus one discard gives 48 + 1 - 15 = 34.
			ncarq = nbars * pbaraja + ncom - ncarta;

			if (modhjug) {
				// The starting player moves on by one each hand, wrapping to 0.
				jugemp++;
				if (jugemp >= njugs)
					jugemp = 0;
			}

			pnuevamano = false;
			pausado = false;

			((TextView) findViewById(R.id.Mens)).setText("");

			/*****************************
			 * Reinicializar variables
			 *****************************/

			dncartas();

			if (mossel)
				findViewById(R.id.buttonCerrar).setVisibility(View.VISIBLE);

			findViewById(R.id.buttonComb0).setVisibility(View.GONE);
			findViewById(R.id.buttonComb1).setVisibility(View.GONE);

			findViewById(R.id.buttonOK).setVisibility(View.GONE); // Quitar
																	// botones

			bcomb = 0;
			pcerrar = false;
			((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
			((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
			((Button) findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);
			((Button) findViewById(R.id.buttonComb1)).setTextColor(getResources().getColor(R.color.boton));

			for (int i = 0; i < njugs; i++) {
				if (i == hjug)
					redcarjug(hjug, false, true);
				else
					redcarjug(i, true, true);
			}
			dcarmon();
			dcardes();

			for (int i = 0; i < 7; i++) {
				sels[i][0] = false;
				sels[i][1] = false;
				for (int jug = 0; jug < njugs; jug++) {
					setBackgroundEmpty(Icartas[jug][i]);
				}
				setBackgroundEmpty(Bcartas[i]);
			}

			// When loading a saved game, no turn is started here.
			if (!cargar) {

				// If a computer player starts, its move is scheduled after twice the normal delay.
				if (hjug != jugemp && !cerrado && jugando) {
					ordenador(jugemp, vel * 2);
				} else {
					((TextView) findViewById(R.id.Mens)).setText(getString(R.string.cogecarta));
				}
			}
		}
	}

	// Nueva mano
	public void nuevamano(final boolean modhjug, final boolean cargar, int espera) {

		primera = true;

		dvuel = false;
		ddorso = true;
		echar = false;
		comon = true;

		jugando = true;
		cerrado = false;
		poniendo = false;

		jugpesc = -1;
		jugpuso = -1;
		combpuso = -1;
		escpuso = false;

		pusohjug = false;
		redib = true;

		pausado = true;
		pnuevamano = true;
		scomb = false;

		// Online the hand is dealt at once; offline it waits espera milliseconds.
		if (online) {
			finnuevamano(modhjug, cargar);
		} else {
			HandlerOrd.postDelayed(new Runnable() {
				public void run() {
					finnuevamano(modhjug, cargar);
				}
			}, espera);
		}
	}

	protected void asignombres() {
		SharedPreferences settings = getSharedPreferences("Chinchon", MODE_PRIVATE);

		String nombrejug = settings.getString("opcnombres0", settings.getString("opcnombre-1", ""));
		for (int i = 0; i < njugs; i++) {
			int njug;
			// Computer players are numbered skipping the human's index, so with hjug=1 index 2 is
			// numbered 1.
			if (i > hjug)
				njug = i - 1;
			else
				njug = i;
			if (i == hjug) {
				if (nombrejug.equals("")) {
					nombres[i] = getString(R.string.jug);
				} else
					nombres[i] = nombrejug;
			} else {
				if (online) {
					nombres[i] = getString(R.string.op);
				} else if (nombres[i].equals(""))
					nombres[i] = getString(R.string.ord) + njug;
			}
			// Name labels are only set for opponents in games of more than two players, unless
			// tmospar is 1.
			if (njugs <= 2 || i == hjug)
				if (!(tmospar == 1))
					continue;
			if (online) {
				if (i == hjug) {
					Tjug[0].setText(nombres[i]);
				} else
					Tjug[1].setText(nombres[i]);
			} else
				Tjug[i].setText(nombres[i]);
		}
	}

	public void nuevo(boolean cargar) {
		npunts = 0;
		if (njugs > 4)
			njugs = 4;

		jugemp = (int) (Math.random() * njugs);

		asiglugs();

		if (newpos == 91) {
			hjug = arr;
		} else {
			hjug = abj;
		}

		// Score arrays are cleared for 51 rounds, so each must hold at least 51 entries.
		for (int i = 0; i < njugs; i++)
			for (int ii = 0; ii <= 50; ii++) {
				puntuacion[i].punts[ii] = 0;
				puntuacion[i].regan[ii] = false;
				puntuacion[i].chinchon[ii] = false;
			}
		nuevamano(false, cargar, 0);
	}

	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int w, int h) {
		Bitmap bmOverlay = Bitmap.createBitmap(w, h, bmp1.getConfig());
		Matrix matrix2 = new Matrix();
		// The background is scaled to w by h; bmp2 is drawn unscaled and centred on it.
		matrix2.postScale((float) w / bmp1.getWidth(), (float) h
				/ bmp1.getHeight());
		Bitmap rback = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth(),
				bmp1.getHeight(), matrix2, true);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(rback, new Matrix(), null);
		canvas.drawBitmap(bmp2, (w - bmp2.getWidth()) / 2,
				(h - bmp2.getHeight()) / 2, null);
		return bmOverlay;
	}

}
