package com.game.chinchon;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Runs the computer players' turns. It picks a pile, chooses the discard with mejorcomb and
 * puntcar, and animates the move unless animacion is off. finecharord then passes the turn on.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,View.OnLongClickListener, View.OnTouchListener {

    ImageView Imonton;
    tcarta antcardes;
    int  jugemp, pbaraja;
    int hjug,anchoc;
    double oancho;
    Handler HandlerOrd;
    Bitmap rback;
    boolean cartashd, descu, primera;
    boolean jugando, cerrado;
    int ncarta, ncarq,njugs, npunts, nbars;
    tcarta cardes, cartacero;

    tcarta[] carta;
    tcarta[][] cartasjug;
    ImageView[][] Icartas;

    ImageView Imontonsup, Idescusup, Idescu, Ianim2;
    int ojug,vel, sepm, valsalir;
    int pfinanimacion,cpad;
    boolean animacion, pausado;

    double[][] ordposx, ordposy;

    int[] nivel;

    int[][] comms, coljug;
    tpunt[] puntuacion;

    /**
     * True when an earlier slot holds the same value and suit, so a repeated card is not counted
     * twice as a run neighbour.
     */
    private boolean igual(int jug, int car) {
        int ii;
        for (ii=0;ii<car;ii++) {
            if ((cartasjug[jug][ii].valor==cartasjug[jug][car].valor) && (cartasjug[jug][ii].palo==cartasjug[jug][car].palo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scores how much the player wants to keep a card, and recechar discards the lowest. Level 0
     * rewards pairs and direct runs. Level 1 also counts a gap of two. Level 2 weights pairs by
     * nbars and scores gaps separately. At levels 1 and 2, cards already in combination commin add
     * smaller bonuses.
     */
    private int puntcar(int jug, tcarta carta, int commin) {
        int i, puns;
        if (nivel[jug]==0) {
            puns=carta.valor;
        }
        else {
            // Above level 0 the base score is negative and grows as more of the deck is dealt, so
            // high cards are discarded first late in the hand. Example: njugs 2, nbars 1 and
            // ncarta 30 give (int)(15/2.5)+1 = 7, so a 5 scores round(5*7*-2.25) = -79.
            puns=(int)(Math.round(carta.valor*(((int)((ncarta-njugs*7-1)/(njugs*1.25*nbars))+1))*-2.25));
        }

        // The loop includes the card's own slot and slot 7, so each candidate always matches its
        // own value once.
        for (i=0;i<=7;i++) {
            if (nivel[jug]==0) {  //comprobamos combinaciones
                if ((cartasjug[jug][i].valor==carta.valor)) {
                    puns += 52;   //puntuacion alta para punos...
                }
                if ((cartasjug[jug][i].palo == carta.palo) &&  (!igual(jug,i)) &&
                        ((cartasjug[jug][i].valor == carta.valor-1)||(cartasjug[jug][i].valor == carta.valor+1)) &&
                        (comms[commin][i]==0)){
                    puns += 50;   //puntuacion alta para escalas...
                }
            }
            else if (nivel[jug] == 1) {
                if ((cartasjug[jug][i].valor==carta.valor)) {
                    if (comms[commin][i]==0) puns += 52;   //puntuacion alta para punos...
                    else puns += 10;
                }
                if ((cartasjug[jug][i].palo==carta.palo) &&
                        (!igual(jug,i)) &&
                        ((cartasjug[jug][i].valor == carta.valor-1)||(cartasjug[jug][i].valor == carta.valor+1)||
                                (cartasjug[jug][i].valor == carta.valor-2)||(cartasjug[jug][i].valor == carta.valor+2))) {
                    if (comms[commin][i]==0) puns += 50;   //puntuacion alta para escalas...
                    else puns += 12;
                }
            }
            else if (nivel[jug] == 2) {
                if ((cartasjug[jug][i].valor==carta.valor)) {
                    if (comms[commin][i]==0) puns +=nbars*52;   //puntuacion MUY alta para punos...
                    else puns +=nbars*10;
                }
                if ((cartasjug[jug][i].palo==carta.palo) && (!igual(jug,i)) &&
                        ((cartasjug[jug][i].valor == carta.valor-1)||(cartasjug[jug][i].valor == carta.valor+1))) {
                    if (comms[commin][i]==0) puns += 50;   //puntuacion alta para escalas...
                    else puns += 12;
                }
                //prioridad intermedia para enchufes...
                if ((cartasjug[jug][i].palo==carta.palo) && (!igual(jug,i)) &&
                        ((cartasjug[jug][i].valor == carta.valor-2)||(cartasjug[jug][i].valor == carta.valor+2))) {
                    if (comms[commin][i]==0) puns += 25;
                    else puns += 6;
                }
            }


        }
        return puns;
    }

    private int echaligada(int jug) { //echamos una que este en una liga (o la ultima)
        int i, ech;
        ech = -1;
        int commin = mejorcomb(jug, 7);
        // Keeps the last free slot, so higher slots win. 7 is the fallback when the combination
        // uses every slot.
        for (i = 0; i <= 7; i++) {
            if (comms[commin][i] == 0) {
                ech = i;
            }
        }
        if (ech == -1) ech = 7;
        return ech;
    }

    private int recechar(int jug, tcarta newcar) {
        int i, ech, ret;

        // Slot 7 is a scratch slot. It holds the candidate only while the 8-card hand is scored
        // and is reset to cartacero before returning.
        cartasjug[jug][7] = newcar;

        int commin = mejorcomb(jug, 8);
        int min = 30000;
        int carmin = -1;
        // Only cards outside the chosen combination and with a real value can be discarded. The
        // lowest score wins, and ties keep the lower slot. A result of 7 means the new card itself
        // is discarded.
        for (i = 0; i <= 7; i++) {
            if (comms[commin][i] == 0 && cartasjug[jug][i].valor != -1) {
                ech = puntcar(jug, cartasjug[jug][i], commin);
                if (ech < min) {
                    min = ech;
                    carmin = i;
                }
            }
        }

        // When every card belongs to the combination, echaligada picks the slot instead.
        if (carmin == -1) {
            ret = echaligada(jug);
        } else {
            ret = carmin;
        }
        cartasjug[jug][7] = cartacero;
        return ret;
    }

    private void finecharord(int jug, boolean rd) {
        pfinanimacion = 0;
        psonido(R.raw.echar);

        if (cerrado) {
            // When closing with a monton card, the deck counters are advanced here rather than
            // through decmon.
            if (!rd) {
                ncarta++;
                ncarq--;
            }
            cerrar(jug, false);
        } else {
            if (rd) {
                dcardes();
            } else {
                if (!decmon(jug)) dcardes();
            }
        }

        if ((!cerrado) && jugando) {
            int sjug;
            // The player just before jugemp ends the first round, so primera is cleared when that
            // player's turn is done.
            if ((ojug == jugemp - 1) || (jugemp == 0 && ojug == njugs - 1)) {
                primera = false;
            }
            sjug = jug + 1;
            if (sjug == njugs) sjug = 0;
            // Computer turns chain until the human's turn, which clears pausado and shows the
            // prompt.
            if (sjug != hjug) ordenador(sjug, vel);
            else {
                ((TextView) findViewById(R.id.Mens)).setText(getString(R.string.cogecarta));
                pausado = false;
            }
        }
    }

    public void ordenador(int jug, int vvel) {
        boolean rd = recdes(jug);
        int car;
        tcarta newcar;
        // A player whose last score reached valsalir is out and is skipped. The npunts > 0 check
        // keeps the index valid before any score exists.
        if ((npunts>0) && (puntuacion[jug].punts[npunts - 1] >= valsalir)) {  //se sale...
            int sjug;
            if ((jug == jugemp - 1) || (jugemp == 0 && jug == njugs - 1)) {
                primera = false;
            }
            sjug = jug + 1;
            if (sjug == njugs) sjug = 0;
            if (sjug != hjug) ordenador(sjug, vel);
            else {
                ((TextView) findViewById(R.id.Mens)).setText(getString(R.string.cogecarta));
                pausado = false;
            }
        } else {  //continua...
            // pausado stays true for the whole computer turn. The non-animated steps below do
            // nothing once it is false.
            pausado = true;
            ojug=jug;

            if (rd) newcar=cardes;
            else newcar = carta[ncarta];
            car = recechar(jug, newcar);
            // Taking the discard only to throw it straight back gains nothing, so the turn draws
            // from the monton instead. car stays 7, so the animated path discards the drawn card
            // without scoring it. The non-animated path runs recechar again with the drawn card.
            if ((car==7) && (rd)) {
                newcar=carta[ncarta];
                rd=false;
            }

            if (!animacion) {
                // Without animation, the source pile is tinted with the player's colour to show
                // where the card came from.
                if (rd) Idescusup.setBackgroundColor(coljug[jug][0]);
                else Imontonsup.setBackgroundColor(coljug[jug][0]);
            }

                final int car2=car;
                final boolean rd2=rd;
                final tcarta newcar2=newcar;
                if (animacion) {
                    HandlerOrd.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                    AnimationSet animset2 = new AnimationSet(true);
                    double sep;
                    if (cartashd) sep=0.35714285714285715;
                    else sep=0.25;
                    //posicion del monton y de los descartes
                    double psm=(Width() - (2*Imonton.getLayoutParams().width+cpad*sep))/2.0;
                    // Example: Width 1000, card width 100, cpad 40 and sep 0.25 give a gap of 10,
                    // psm = 395 and psd = 505.
                    double psd=psm+ Imonton.getLayoutParams().width+cpad*sep;
                    double y2;
                    int l1, l2;
                    if (rd2) {
                        // Piles shift one step for every three cards, so the start x moves back
                        // one step per three cards in the pile. The step is sepm scaled by
                        // anchoc/oancho.
                        l1=(int)((int)psd+Math.round((pbaraja*nbars-14)/3.0)*Math.round(sepm*anchoc/oancho)-Math.round((ncarta-njugs*7+2)/3.0-1)*Math.round(sepm*anchoc/oancho));
                    }
                    else {
                        l1=(int)((int)psm+Math.round((pbaraja*2-14)/3.0)*Math.round(sepm*anchoc/oancho)-Math.round(ncarq/3.0-1)*Math.round(sepm*anchoc/oancho));
                    }
                    // Slot 7 means the taken card is discarded at once, so it flies straight to
                    // the discard pile.
                    if (car2==7) {  //va a montonsup...
                        y2=getmontony();
                        l2=(int)((int)psd+Math.round((pbaraja*nbars-14)/3.0)*Math.round(sepm*anchoc/oancho)-Math.round((ncarta-jnjugs()*7+2)/3.0-1)*Math.round(sepm*anchoc/oancho));
                    }
                    else {  //va mano
                        y2=ordposy[jug][car2];
                        l2=(int)ordposx[jug][car2];
                    }
                    RotateAnimation anim;
                    // A closing discard turns 90 degrees and shows the card back.
                    if ((!cerrado) && puedecerrar(jug) && quierecerrar(jug) && (car2==7)) {
                        anim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setRepeatCount(0);
                        anim.setDuration((long) (vel / 1.8));
                        animset2.addAnimation(anim);
                        Ianim2.setImageBitmap(rback);
                    }
                    else {
                        if (rd2) Ianim2.setImageResource(getResources().getIdentifier(cardes.getbitmapname(), "drawable", getPackageName()));
                        else if ((car2==7)&&(descu)) {
                            Ianim2.setImageResource(getResources().getIdentifier(newcar2.getbitmapname(), "drawable", getPackageName()));
                        }
                        else Ianim2.setImageBitmap(rback);
                    }

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                    lp.setMargins(l1, (int) getmontony(), 0, 0);
                    Ianim2.setLayoutParams(lp);
                    Ianim2.invalidate();
                    Ianim2.setVisibility(View.VISIBLE);

                    // The taken discard is now the moving image, so the top discard view is
                    // hidden.
                    if (rd2) Idescusup.setVisibility(View.GONE);
                    else posdescu(ncarq - 1, true);
                    TranslateAnimation anim2 = new TranslateAnimation(0, l2-l1, 0,  (float)(y2-getmontony()));
                    anim2.setInterpolator(new LinearInterpolator());
                    anim2.setRepeatCount(0);
                    anim2.setDuration((long)(vel/1.8));
                    animset2.addAnimation(anim2);
                    anim2.setAnimationListener(new Animation.AnimationListener(){
                        @Override public void onAnimationRepeat(Animation arg0) {}
                        @Override public void onAnimationStart(Animation arg0) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                                Imontonsup.invalidate();
                                Imonton.invalidate();
                                Idescu.invalidate();
                                Idescusup.invalidate();

                                tcarta acarta = cartacero;
                                // The card replaced in the hand becomes the discard. With slot 7,
                                // the new card itself is discarded.
                                if (car2!=7) {
                                    acarta=cartasjug[jug][car2];
                                    cartasjug[jug][car2] = newcar2;
                                }

                            // Closing is checked after the swap, so it judges the final hand.
                            if ((!cerrado) && puedecerrar(jug) && quierecerrar(jug)) cerrado = true;

                            if (!cerrado) {
                                // antcardes keeps the previous top discard when drawing from the
                                // monton. When a closing player took the discard, that previous
                                // card is on top again.
                                if (!rd2) antcardes = cardes;
                                if (car2==7) { //era monton
                                    cardes=newcar2;
                                }
                                else cardes=acarta;
                            }
                            else if (rd2) cardes = antcardes;

                            // A drawn card discarded at once has already reached the discard pile,
                            // so the turn ends without a second flight.
                            if ((car2==7) && (!rd2)) {
                                Ianim2.setVisibility(View.GONE);
                                finecharord(jug,rd2);
                            }
                            else {

                                //animacion de la carta echada hacia los descartes...
                                final AnimationSet animset = new AnimationSet(true);
                                // pfinanimacion is nonzero while the second flight runs, and 501
                                // when the card came from the discards. finecharord sets it back
                                // to 0.
                                pfinanimacion = 500;
                                if (rd2) pfinanimacion++;

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                                lp.setMargins((int) ordposx[jug][car2], (int) ordposy[jug][car2], 0, 0);
                                Ianim2.setLayoutParams(lp);
                                double psd2 = (Width() - (2*Imonton.getLayoutParams().width+cpad*sep))/2.0+ Imonton.getLayoutParams().width+cpad*sep;
                                // Uses the same stacking offset as the discard pile, counting one
                                // card fewer when the card was taken from the discards.
                                int l2 = (int) ((int) psd2 + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round((ncarta - jnjugs() * 7 + 1 + (rd2?0:1)) / 3.0 - 1) * Math.round(sepm * anchoc / oancho));

                                RotateAnimation anim3;
                                if (cerrado) {
                                    anim3 = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    anim3.setRepeatCount(0);
                                    anim3.setDuration((long) (vel / 1.8));
                                    animset.addAnimation(anim3);
                                    Ianim2.setImageBitmap(rback);
                                } else if (descu) {
                                    Ianim2.setImageResource(getResources().getIdentifier(cardes.getbitmapname(), "drawable", getPackageName()));
                                } else {
                                    Ianim2.setImageBitmap(rback);
                                }

                                Ianim2.invalidate();
                                Ianim2.setVisibility(View.VISIBLE);

                                TranslateAnimation anim = new TranslateAnimation(0, (float) (l2 - ordposx[jug][car2]), 0, (float) (getmontony() - ordposy[jug][car2]));
                                anim.setInterpolator(new LinearInterpolator());
                                anim.setRepeatCount(0);
                                anim.setDuration((long) (vel / 1.8));
                                animset.addAnimation(anim);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationStart(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        Imontonsup.invalidate();
                                        Imonton.invalidate();
                                        Idescu.invalidate();
                                        Idescusup.invalidate();
                                        Ianim2.setVisibility(View.GONE);
                                        finecharord(jug, rd2);
                                    }
                                });

                                Ianim2.startAnimation(animset);
                            }

                        }
                    });
                    Ianim2.startAnimation(animset2);

                        }//run
                    }, vel/4);
                }
                if (!animacion) {
                    HandlerOrd.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        // Does nothing if pausado was cleared during the delay.
                        if (pausado) {
                            // Scored again with newcar2, which may now be the monton card chosen
                            // at the switch above.
                            final int car = recechar(jug, newcar2);

                            // Slot 7 has no hand view, so only real slots are highlighted. The
                            // highlight is cleared when the swap runs vel/2 later.
                            if (car < 7)
                                Icartas[jug][car].setBackgroundColor(coljug[jug][0]);  //es monton, el 7, no hay qe colorearla...
                            HandlerOrd.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    tcarta acarta = cartacero;
                                    if (car != 7) {
                                        acarta = cartasjug[jug][car];
                                        cartasjug[jug][car] = newcar2;
                                    }

                                    if (car < 7)
                                        setBackgroundEmpty(Icartas[jug][car]);

                                    if ((!cerrado) && puedecerrar(jug) && quierecerrar(jug))
                                        cerrado = true;

                                    if (!cerrado) {
                                        if (!rd2)antcardes = cardes;
                                        if (car == 7) { //era monton
                                            cardes = newcar2;
                                        } else
                                            cardes = acarta;
                                    } else if (rd2) cardes = antcardes;

                                    finecharord(jug, rd2);
                                }
                            }, vel / 2);
                        }
                        }
                    }, vel/2);
                }
        }
    }

}
