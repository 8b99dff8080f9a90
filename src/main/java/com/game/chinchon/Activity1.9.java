package com.game.chinchon;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,View.OnLongClickListener, View.OnTouchListener {

    int oposy;

    int pbaraja;
    boolean cartashd;

    //nbars: n barajas, njugs: n jugadores, ncarta: n carta de la baraja, hjug: jugador humano
    int anchoc, sepm, nbars, njugs, ncarta, hjug, bcomb, ncarq, msel;
    double oancho;
    boolean pcerrar, jugando, cerrado, poniendo, escpuso, descu, echar, comon;

    //estado de la puesta en curso
    int jugpuso, combpuso, palpuso, minpuso, maxpuso, jugpesc;

    //tipo de puesta y selección
    tpuesta[][] puesta;
    boolean[][] sels;

    int[][] ligada;

    //colores de cada jugador
    int[][] coljug;

    tcarta[] carta;
    tcarta[][] cartasjug;
    ImageView[][] Icartas;
    ImageView[] Bcartas;

    int vel;
    boolean animacion, pausado;
    int pfinanimacion;

    ImageView Ianim, Imonton, Imontonsup, Idescusup;
    int cpad;
    int[] posivx;
    tcarta cardes;
    tcarta antcardes;
    Bitmap rback;


    /**
     * Handles a tap on a hand card (id 0 to 6) or on a pile view. It returns 2 only right after a
     * card is drawn from the monton, and 0 otherwise. Taps are ignored while paused, or when
     * neither playing nor in the closed phase.
     */
    protected int pulsa(int id) {
        if (pausado || !(jugando || cerrado)) return 0;

        // Closed phase: hand cards are laid onto the other player's combinations or scale, or
        // taken back off them.
        if (!jugando) {
            if (id < 7) {
                if (!puesta[hjug][id].bol) {

                    if (poniendo) {		//si poner cartas
                        if (!escpuso) { //Por combinaciones
                            int carval = 0;
                            // ligada holds the combination number plus one. The value to match is
                            // taken from the last linked card found, and stays 0 if none is
                            // linked.
                            for (int k = 0; k < 7; k++) {
                                if (ligada[jugpuso][k] == combpuso + 1) carval = cartasjug[jugpuso][k].valor;
                            }

                            // A value of -1 matches any combination value, and any suit in a
                            // scale.
                            if ((cartasjug[hjug][id].valor == carval) || (cartasjug[hjug][id].valor == -1))
                                jugpone(id);
                        } else { 			//Por la escala del otro jugador
                            if (cartasjug[hjug][id].palo == palpuso || cartasjug[hjug][id].valor == -1) {
                                if (cartasjug[hjug][id].valor == -1) jugpone(id);
                                else {
                                    // A scale grows only at its ends, by one below minpuso or one
                                    // above maxpuso. A -1 card is placed without moving either
                                    // end.
                                    if (cartasjug[hjug][id].valor == minpuso - 1) {
                                        jugpone(id);
                                        minpuso--;
                                        // jugpesc is set only while the end just extended can
                                        // still grow: the low end above 1, and the high end below
                                        // 10 for 40 cards or below 12 for 48.
                                        if (minpuso > 1) jugpesc = hjug;
                                    }
                                }
                                if (cartasjug[hjug][id].valor == maxpuso + 1) {
                                    jugpone(id);
                                    maxpuso++;
                                    if ((maxpuso < 10 && pbaraja == 40) || (maxpuso < 12 && pbaraja == 48))
                                        jugpesc = hjug;
                                }
                            }
                        }
                        // If the tapped card is still not placed, none of the rules accepted it.
                        if (!puesta[hjug][id].bol) psonido(R.raw.error);
                    } else {  			// selecionar cartas

                        // bcomb picks which of the two combinations the card joins. Selecting for
                        // one clears the other, and the highlight uses that player's colour for
                        // it.
                        if (bcomb == 0) {
                            sels[id][1] = false;
                            sels[id][0] = !sels[id][0];
                            if (sels[id][0]) {
                                psonido(R.raw.comb);
                                Bcartas[id].setBackgroundColor(coljug[hjug][0]);
                            } else setBackgroundEmpty(Bcartas[id]);
                        }
                        if (bcomb == 1) {
                            sels[id][0] = false;
                            sels[id][1] = !sels[id][1];
                            if (sels[id][1]) {
                                psonido(R.raw.comb);
                                Bcartas[id].setBackgroundColor(coljug[hjug][1]);
                            } else setBackgroundEmpty(Bcartas[id]);
                        }
                    }
                } else {
                    if (!escpuso) { //por combinaciones

                        int carval = 0;
                        for (int k = 0; k < 7; k++) {
                            if (ligada[jugpuso][k] == combpuso + 1) carval = cartasjug[jugpuso][k].valor;
                        }
                        if (cartasjug[hjug][id].valor == carval) jugdespone(id);
                    } else {
                        // Only a card at either end of the scale can be taken back, so the scale
                        // stays contiguous.
                        if (cartasjug[hjug][id].palo == palpuso) {
                            if (cartasjug[hjug][id].valor == minpuso) {
                                jugdespone(id);
                                minpuso++;
                            }
                            if (cartasjug[hjug][id].valor == maxpuso) {
                                jugdespone(id);
                                maxpuso--;
                            }
                        }
                    }
                }
            }
        } else {
            // First step of a turn: draw from the monton, or from the discard pile when descu
            // allows it.
            if (!echar) {
                if (id == Imontonsup.getId()) {
                    psonido(R.raw.monton);
                    comon = true;
                    echar = true;
                } else if ((id == Idescusup.getId()) && descu) {
                    comon = false;
                    echar = true;
                } else {
                    if (id < 7) {
                        // msel is -1 when no card is marked. The second tap swaps the two cards
                        // and redraws the hand.
                        if (msel == -1) {
                            msel = id;
                        } else {
                            tcarta auxcarta = cartasjug[hjug][id];
                            cartasjug[hjug][id] = cartasjug[hjug][msel];
                            cartasjug[hjug][msel] = auxcarta;
                            msel = -1;
                            dcarjug();
                        }
                    }
                }
                if (echar) {
                    ((TextView) findViewById(R.id.Mens)).setText(getString(R.string.echacarta));
                    if (comon) {
                        dcarmon();
                        return 2;
                    }
                    else Idescusup.setBackgroundColor(coljug[hjug][0]);
                }
            } else {
                // Second step: a tapped hand card is discarded. With animation, the drawn card
                // flies into the hand slot, then the replaced card flies to the discard pile.
                if (id < 7) {
                    echar = false;
                    if (animacion) {
                        // pausado blocks every tap until the animation ends, and pfinanimacion
                        // records which step is running.
                        pausado = true;
                        pfinanimacion = id + 100;

                        double sep;
                        // The horizontal gap between the two piles is a different fraction of cpad
                        // for HD cards.
                        if (cartashd) sep = 0.35714285714285715;
                        else sep = 0.25;
                        int l;
                        if (comon) {
                            // The source x is the centre-left start of the two piles plus a stack
                            // offset of one step per three cards. For example, with pbaraja 40 the
                            // base is round(66/3) = 22 steps, and ncarq 30 removes round(10 - 1) =
                            // 9, leaving 13 steps right of the pile's left edge.
                            l = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0)) + (Math.round((pbaraja * 2 - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round(ncarq / 3.0 - 1) * Math.round(sepm * anchoc / oancho)));
                            Ianim.setImageResource(getResources().getIdentifier(carta[ncarta].getbitmapname(), "drawable", getPackageName()));
                        } else {
                            l = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0 + Imonton.getLayoutParams().width + cpad * sep)) + (Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round(((ncarta - njugs * 7 + 1) / 3.0) - 1) * Math.round(sepm * anchoc / oancho)));
                            Ianim.setImageResource(getResources().getIdentifier(cardes.getbitmapname(), "drawable", getPackageName()));
                        }

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim.getLayoutParams();
                        lp.setMargins(l, (int) getmontony(), 0, 0);
                        Ianim.setLayoutParams(lp);
                        Ianim.invalidate();
                        Ianim.setVisibility(View.VISIBLE);
                        if (comon) {
                            posdescu(ncarq - 1, true);
                        } else Idescusup.setVisibility(View.GONE);

                        TranslateAnimation anim2 = new TranslateAnimation(0, posivx[id] - l - cpad, 0, (float) (oposy - getmontony()));
                        anim2.setInterpolator(new LinearInterpolator());
                        anim2.setRepeatCount(0);
                        // Each leg lasts vel / 1.8 milliseconds, for example 500 ms when vel is
                        // 900.
                        anim2.setDuration((long) (vel / 1.8));
                        anim2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                AnimationSet animset = new AnimationSet(true);
                                // The card being discarded must be read before the slot is
                                // overwritten below.
                                tcarta car = cartasjug[hjug][id];

                                int aum = 0;
                                if (comon) {
                                    Icartas[0][id].setImageResource(getResources().getIdentifier(carta[ncarta].getbitmapname(), "drawable", getPackageName()));
                                    cartasjug[hjug][id] = carta[ncarta];
                                    aum = 1;
                                } else {
                                    Icartas[0][id].setImageResource(getResources().getIdentifier(cardes.getbitmapname(), "drawable", getPackageName()));
                                    cartasjug[hjug][id] = cardes;
                                }
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim.getLayoutParams();
                                lp.setMargins(posivx[id] - cpad, oposy, 0, 0);
                                Ianim.setLayoutParams(lp);

                                // aum shifts the discard-pile count by one when the card came from
                                // the monton, so the landing x matches the slot the discarded card
                                // will occupy.
                                int l2 = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0 + Imonton.getLayoutParams().width + cpad * sep)) + (Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round((((ncarta - jnjugs() * 7 + 1 + aum) / 3.0) - 1)) * Math.round(sepm * anchoc / oancho)));
                                double y = getmontony();

                                // When the player can close, the discarded card flies face down
                                // and turns 90 degrees, and cardes is left unchanged.
                                if (pcerrar && (puedecerrar(hjug))) {
                                    RotateAnimation anim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    anim.setRepeatCount(0);
                                    anim.setDuration((long) (vel / 1.8));
                                    animset.addAnimation(anim);
                                    Ianim.setImageBitmap(rback);
                                } else {
                                    // antcardes keeps the discard that was showing before, but
                                    // only after a monton draw; after a discard-pile draw, that
                                    // card is now in the hand.
                                    if (comon) antcardes = cardes;
                                    cardes = car;
                                    if (descu)
                                        Ianim.setImageResource(getResources().getIdentifier(car.getbitmapname(), "drawable", getPackageName()));
                                    else Ianim.setImageBitmap(rback);
                                }

                                Ianim.invalidate();
                                // Adding 200 marks the second leg, so id + 300 here, while id +
                                // 100 marked the first.
                                pfinanimacion = pfinanimacion + 200;
                                TranslateAnimation anim = new TranslateAnimation(0, l2 - posivx[id] + cpad, 0, (float) (y - oposy));
                                anim.setInterpolator(new LinearInterpolator());
                                anim.setRepeatCount(0);
                                anim.setDuration((long) (vel / 1.8));
                                animset.addAnimation(anim);

                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation arg0) {
                                        Ianim.setVisibility(View.GONE);
                                        finechar(id, false);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationStart(Animation arg0) {
                                    }
                                });
                                Ianim.startAnimation(animset);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                        });
                        Ianim.startAnimation(anim2);
                    } else {
                        finechar(id, true);
                    }
                } else if (comon && (id == Idescusup.getId())) {
                    echar = false;
                    if (animacion) {
                        double sep;
                        if (cartashd) sep = 0.35714285714285715;
                        else sep = 0.25;
                        AnimationSet animset = new AnimationSet(true);
                        pausado = true;
                        // 200 marks this direct discard path.
                        pfinanimacion = 200;
                        int l = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0)) + (Math.round((pbaraja * 2 - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round((ncarq / 3.0) - 1) * Math.round(sepm * anchoc / oancho)));
                        int l2 = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0 + Imonton.getLayoutParams().width + cpad * sep)) + (Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round(((ncarta - jnjugs() * 7 + 2) / 3.0) - 1) * Math.round(sepm * anchoc / oancho)));
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim.getLayoutParams();
                        lp.setMargins(l, (int) getmontony(), 0, 0);
                        Ianim.setLayoutParams(lp);
                        if (pcerrar && (puedecerrar(hjug))) {
                            RotateAnimation anim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setRepeatCount(0);
                            anim.setDuration((long) (vel / 1.8));
                            animset.addAnimation(anim);
                            Ianim.setImageBitmap(rback);
                        } else {
                            if (descu)
                                Ianim.setImageResource(getResources().getIdentifier(carta[ncarta].getbitmapname(), "drawable", getPackageName()));
                            else Ianim.setImageBitmap(rback);
                        }

                        Ianim.invalidate();
                        Ianim.setVisibility(View.VISIBLE);
                        posdescu(ncarq - 1, true);

                        TranslateAnimation anim2 = new TranslateAnimation(0, l2 - l, 0, 0);
                        anim2.setInterpolator(new LinearInterpolator());
                        anim2.setRepeatCount(0);
                        anim2.setDuration((long) (vel / 1.8));
                        animset.addAnimation(anim2);

                        anim2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                Ianim.setVisibility(View.GONE);
                                finechar2();
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }
                        });
                        Ianim.startAnimation(animset);
                    } else {
                        finechar2();
                    }
                } else if (!comon && (id == Idescusup.getId())) {
                    echar = false;
                    ((TextView) findViewById(R.id.Mens)).setText(getString(R.string.cogecarta));
                    setBackgroundEmpty(Idescusup);
                }
            }
        }
        return 0;
    }

    /**
     * The return value of pulsa is not needed for view clicks.
     */
    public void onClick(View v) {
        pulsa(v.getId());
    }

}
