package com.game.chinchon;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements
		MediaPlayer.OnPreparedListener, 
		View.OnClickListener, 
		View.OnLongClickListener,
		View.OnTouchListener {

	ImageView Bmover, Idescusup, Imover;
	ImageView[] Bcartas;
	int altoc, anchoc, oposy, ctapete, cdorso, hjug, tmospar, seleccion, pfinanimacion, cpad;
	boolean cerrado, poniendo, sonido, tapete, advertencia, pausado;

	int bcomb, mosncartas;

	int[][] coljug, bcoljug, ligada;
	tcarta[][] cartasjug;
	boolean[][] sels;
	tpuesta[][] puesta;

	boolean jugando, online, demostracion, nofiligrana;

	/**
	 * comb is 1-based and is compared with group index + 1; jugpues selects the row of coljug used
	 * for the border.
	 */
	public class tpuesta {
		boolean bol;
		int comb;
		int jugpues;
	}

	int posivx[], mov;
	float antx, anty, posx, posy;
	boolean movida, echar, pcerrar;
	int combpuso, jugpuso;
	long antt;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean r = false;

		// Multi-touch is swallowed so a second finger cannot start or break a drag.
		if (event.getPointerCount() > 1)
			return true;

		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& v.getId() == R.id.LayoutC
				&& !(pausado && online)) {
			// A second press on the table within 300 ms sorts the hand, but not while
			// pfinanimacion is between 1 and 199. Borders are redrawn afterwards because dcarjug
			// redraws the cards.
			if ((event.getEventTime() - antt < 300)
					&& (pfinanimacion == 0 || pfinanimacion >= 200)) {
				ordcars(hjug);
				dcarjug();
				for (int ii = 0; ii < 7; ii++) {
					boolean borde = false;
					for (int iii = 0; iii < 2; iii++) {
						if (sels[ii][iii]) {
							borde = true;
							dsel2(hjug, ii, 5, 2, coljug[hjug][iii], (jugpuso != hjug
									|| combpuso != ii)
									&& poniendo);
						}
						if (puesta[hjug][ii].bol
								&& puesta[hjug][ii].comb == iii + 1
								&& puesta[hjug][ii].jugpues != hjug) {
							borde = true;
							dsel2(hjug, ii, 5, 2,
									coljug[puesta[hjug][ii].jugpues][iii],
									(puesta[hjug][ii].jugpues != jugpuso)
											|| (puesta[hjug][ii].comb != combpuso + 1 || !poniendo));
						}
					}
					if (!borde)
						setBackgroundEmpty(Bcartas[ii]);
				}
			}
			antt = event.getEventTime();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mov != -1) {
			if (mov >= 0) {
				// The drag threshold scales with screen density: xdpi 320 gives 10 px, and below
				// about 67 dpi it is held at 3 px.
				int sens = (int) (0.03 * getResources().getDisplayMetrics().xdpi + 1);
				if (sens < 3)
					sens = 3;
				if (!movida && (Math.abs(event.getX() - antx) > sens
						|| Math.abs(event.getY() - anty) > sens)) {
					Imover.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);
					Bmover.setVisibility(View.VISIBLE);
					Bcartas[mov].setVisibility(View.GONE);
					movida = true;
				}
				posx += (event.getX() - antx);
				posy += (event.getY() - anty);
				// Only the right and bottom edges are clamped, so the dragged card cannot leave
				// the screen there; left and top are not limited.
				if (posy > Height()-getStatusBarHeight()-altoc-cpad)
					posy = Height()-getStatusBarHeight()-altoc-cpad;
				if (posx > Width()-anchoc)
					posx = Width()-anchoc;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Imover
						.getLayoutParams();
				lp.setMargins((int) posx, (int) posy+cpad, 0, 0);

				lp = (RelativeLayout.LayoutParams) Bmover.getLayoutParams();
				lp.setMargins((int) posx-cpad, (int) posy+cpad-cpad, 0, 0);
				RelativeLayout ll = ((RelativeLayout) findViewById(R.id.LayoutP));
				ll.requestLayout();
				ll.invalidate();
			}

			antx = event.getX();
			anty = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_DOWN && mov == -1) {
			if ((event.getEventTime() - antt < 300) && jugando) {
				mov = -1;
				ordcars(hjug);
				dcarjug();
				antt = event.getEventTime();
			} else {
				antt = event.getEventTime();
				// Only views with ids 0 to 6, the hand slots, can be dragged.
				if (v.getId() >= 0 && v.getId() < 7) {

					movida = false;
					boolean borde = false;
					mov = v.getId();
					antx = event.getX();
					anty = event.getY();
					posx = posivx[mov];
					posy = oposy;
					Imover.setImageResource((getResources()
							.getIdentifier(cartasjug[hjug][mov].getbitmapname(), "drawable",
									getPackageName())));
					for (int iii = 0; iii < 2; iii++) {
						if (sels[mov][iii]) {
							borde = true;
							Bmover.setBackgroundColor(coljug[hjug][iii]);
						}
						// When both a selection and a placed group apply, this colour is set last
						// and wins.
						if (puesta[hjug][mov].bol
								&& puesta[hjug][mov].comb == iii + 1
								&& puesta[hjug][mov].jugpues != hjug) {
							borde = true;
							Bmover.setBackgroundColor(coljug[puesta[hjug][mov].jugpues][iii]);
						}
					}
					if (!borde)
						setBackgroundEmpty(Bmover);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Imover
							.getLayoutParams();
					lp.setMargins((int) posx, (int) posy+cpad, 0, 0);
					lp = (RelativeLayout.LayoutParams) Bmover
							.getLayoutParams();
					lp.setMargins((int) posx-cpad, (int) posy+cpad-cpad, 0, 0);
				} else
					mov = -1;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mov != -1) {
                if (movida) {
                    v.setVisibility(View.VISIBLE);
                    Bcartas[mov].setVisibility(View.VISIBLE);
                    Imover.setVisibility(View.GONE);
                    Bmover.setVisibility(View.GONE);
                    int npos = -1;
                    // A drop counts only within one card height above the hand row; higher drops
                    // put the card back where it was.
                    if (posy > oposy - altoc) {
                        for (int i = 0; i < 7; i++) {
                            // Picks the gap the card was dropped in. The last matching i wins, i
                            // == 0 also matches left of the first slot, slot mov - 1 is never
                            // chosen by the range test, and posivx[i + 1] is read for i up to 6,
                            // so posivx needs at least 8 entries.
                            if ((!r
                                    && ((i != mov - 1
                                    && posx > posivx[i] && posx < posivx[i + 1]) || (i == 0 && posx < posivx[i]))))
                                npos = i;
                        }
                    }
                    if (npos != -1 && npos != mov) {
                        tcarta auxcarta = cartasjug[hjug][mov];
                        int auxligada = ligada[hjug][mov];
                        // sels rows are moved as array references, so each slot's two flags travel
                        // with its card.
                        boolean[] auxsel = sels[mov];
                        tpuesta auxpuesta = puesta[hjug][mov];
                        int ai = -1;
                        // Marks the drop as a reorder so no click or long click is fired on
                        // release.
                        r = true;
                        // Moving left, the card lands before npos only when dropped left of the
                        // first slot, otherwise just after it. For example, mov = 5 dropped
                        // between slots 2 and 3 gives npos = 2 and ai = 3, and slots 3 and 4 shift
                        // right to 4 and 5.
                        if (npos < mov) {
                            if (posx < posivx[npos])
                                ai = npos;
                            else
                                ai = npos + 1;
                            for (int ii = mov; ii > ai; ii--) {
                                cartasjug[hjug][ii] = cartasjug[hjug][ii - 1];
                                ligada[hjug][ii] = ligada[hjug][ii - 1];
                                sels[ii] = sels[ii - 1];
                                puesta[hjug][ii] = puesta[hjug][ii - 1];
                            }
                        } else if (npos > mov) {
                            ai = npos;
                            for (int ii = mov; ii < npos; ii++) {
                                cartasjug[hjug][ii] = cartasjug[hjug][ii + 1];
                                ligada[hjug][ii] = ligada[hjug][ii + 1];
                                sels[ii] = sels[ii + 1];
                                puesta[hjug][ii] = puesta[hjug][ii + 1];
                            }
                        }
                        if (ai != -1) {
                            cartasjug[hjug][ai] = auxcarta;
                            puesta[hjug][ai] = auxpuesta;
                            ligada[hjug][ai] = auxligada;
                            sels[ai] = auxsel;
                            dcarjug();
                            for (int ii = 0; ii < 7; ii++) {
                                boolean borde = false;
                                for (int iii = 0; iii < 2; iii++) {
                                    if (sels[ii][iii]) {
                                        borde = true;
                                        dsel2(hjug, ii, 5, 2, coljug[hjug][iii], (jugpuso != hjug
                                                || combpuso != ii)
                                                && poniendo);
                                    }
                                    if (puesta[hjug][ii].bol
                                            && puesta[hjug][ii].comb == iii + 1
                                            && puesta[hjug][ii].jugpues != hjug) {
                                        borde = true;
                                        dsel2(hjug, ii, 5, 2,
                                                coljug[puesta[hjug][ii].jugpues][iii],
                                                (puesta[hjug][ii].jugpues != jugpuso)
                                                        || (puesta[hjug][ii].comb != combpuso + 1 || !poniendo));
                                    }
                                }
                                if (!borde)
                                    setBackgroundEmpty(Bcartas[ii]);
                            }

                        }
                    }
                }
                mov = -1;
            }
            // A plain press with no drag becomes a long click after 700 ms since ACTION_DOWN, and
            // a click otherwise.
            if (!r && !movida) {
                if ((event.getEventTime() - antt) > 700) {
                    v.performLongClick();
                } else {
                    v.performClick();}
                }
		}
		// Every event is consumed, so the view's own click handling never runs; clicks are fired
		// by hand above.
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		boolean r;

		if (v.getId() < 7) {
			// While closing is allowed and a discard is due, a long press arms closing instead of
			// switching groups.
			if (!cerrado && echar) {
				pcerrar = true;
				((Button) findViewById(R.id.buttonCerrar))
						.setTextColor(getResources().getColor(R.color.bcerrar));
				((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok)
						+ " " + getString(R.string.cerrar));
			} else {
				if (bcomb == 0) {
					bcomb = 1;
					((Button) findViewById(R.id.buttonComb0)).setTextColor(getResources()
							.getColor(R.color.boton));
					((Button) findViewById(R.id.buttonComb1))
							.setTextColor(bcoljug[hjug][1]);
				} else {
					((Button) findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);
					((Button) findViewById(R.id.buttonComb1)).setTextColor(getResources()
							.getColor(R.color.boton));

				}
			}

			pulsa(v.getId());
			r = true;
		} else if (v.getId() == Idescusup.getId()) {
			if (!cerrado && echar) {
				pcerrar = true;
				((Button) findViewById(R.id.buttonCerrar))
						.setTextColor(getResources().getColor(R.color.bcerrar));
				((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok)
						+ " " + getString(R.string.cerrar));
			}
			pulsa(Idescusup.getId());
			r = true;
		} else
			r = false;

		return r;
	}

	boolean sentidoreloj, animacion, ordenar, mossel;
	int vel;

	public void cargaconf() {
		// Restore preferences
		SharedPreferences settings = getSharedPreferences("Chinchon", 0);
		mosncartas = settings.getInt("mosncartas", 1);
		animacion = settings.getBoolean("animacion", true);
		sonido = settings.getBoolean("sonido", true);
		tmospar = settings.getInt("tmospar", -1);
		if (tmospar == -1) {
			// "mospar" not stored yet when both defaults come back
			if (settings.getBoolean("mospar", true) != settings.getBoolean(
					"mospar", false))
				tmospar = 2;
			else
				tmospar = settings.getBoolean("mospar", true) ? 2 : 0;
		}
		mossel = settings.getBoolean("mossel", true);
		tapete = settings.getBoolean("tapete", false);
		ordenar = settings.getBoolean("ordenar", false);
		advertencia = settings.getBoolean("advertencia", true);
		vel = settings.getInt("vel", 1000);
		seleccion = settings.getInt("Seleccion", 0);
		ctapete = settings.getInt("ctapete", 0);
		cdorso = settings.getInt("cdorso", 0);
		nofiligrana = settings.getBoolean("nofiligrana", false);
		sentidoreloj = settings.getBoolean("PSentidoreloj", true);

		// Demo mode plays slower
		if (demostracion)
			vel = (int) (vel * 1.5);
	}

}
