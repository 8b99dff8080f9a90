package com.game.chinchon;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.games.Games;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener ,View.OnLongClickListener,View.OnTouchListener{

    boolean cerrado;
    TextView Tjug [];
    int valsalir;
    boolean cerrfin;

    boolean oland;
    int njugs;
    int jugpuso;
    int jugpesc;
    int combpuso;
    int maxpuso;
    int minpuso;
    int palpuso;
    boolean escpuso;
    boolean pus;
    int npunts;
    boolean poniendo;
    int vel;
    int ncoms;
    int jugcerr;
    int pbaraja;
    boolean besc;
    boolean pausado;

    boolean advertencia;
    int tmospar;
    boolean esc[][];
    boolean menos[];
    int ligada[][];
    boolean sels[][];
    tpunt puntuacion[];
    boolean pusohjug;
    boolean scomb;
    boolean jugando;
    boolean puscomb[][];

    int maxmm;
    int minmm;
    int palmm;
    tpuesta puesta[][];
    tcarta cartasjug[][];
    int coljug[][];
    int comms[][];
    boolean mossel;
    AlertDialog alertDialog;


    boolean online;
    int valcerr;

    int hjug;
    String nombres[];

    /**
     * True only when all seven of jug's cards are marked as laid; it stops at the first card that
     * is not.
     */
    protected boolean pusotodas(int jug){
        boolean res;
        res=true;
        for(int i=0;i<7;i++){
            if (!puesta[jug][i].bol){
                res=false;
                break;
            }
        }

        return res;
    }

    /**
     * Runs the lay-off passes after jugpuso lays combination combpuso. It may call itself again
     * when hjug has nothing left to place or is not the one who must act.
     */
    private void continua(){
        int jpe1;
        poniendo=false;
        // jugpesc is cleared so that any pone call that sets it shows that some player laid off in
        // this pass. The old value is kept in jpe1 so it can be restored if nobody did.
        jpe1=jugpesc;
        jugpesc=-1;
        int Npu;

        if (jugpuso<hjug)Npu=njugs;
        else Npu=jugpuso;
        // Visits, in seat order, the players after hjug and before jugpuso, wrapping past the last
        // seat. For example, with njugs 4, hjug 1 and jugpuso 0 it visits seats 2 and 3.
        for(int i=hjug+1;i<Npu;i++){
            pone(jugpuso,i,combpuso,palpuso,escpuso,false);
        }
        if (Npu==njugs){
            for(int i=0;i<jugpuso;i++){
                pone(jugpuso,i,combpuso,palpuso,escpuso,false);
            }
        }

        if (jugpesc!=-1){
            poniendo=true;
        }
        else {
            // Nobody laid off, so the previous jugpesc comes back. jpe1 becomes -1 so the run pass
            // below does not overwrite it again.
            jugpesc=jpe1;
            jpe1=-1;
        }


        if (escpuso && jugpesc!=-1){
            // Npu holds the first player to check for lay-offs on the run
            if (jugpuso==hjug)Npu=hjug+1;
            else Npu=jugpuso;

            // Offline, jugpesc is cleared again so this second pass can be told apart from the
            // first.
            if (online==false)
                jugpesc=-1;

            for(int i=Npu;i<njugs;i++){
                if (i!=hjug)
                    pone(jugpuso,i,combpuso,palpuso,escpuso,false);
            }
            for(int i=0;i<hjug;i++){
                if (i<Npu)
                pone(jugpuso,i,combpuso,palpuso,escpuso,false);
            }

            if (jugpesc!=-1){
                poniendo=true;
            }
            // If the first pass found a player, that result wins over the second pass.
            if (jpe1!=-1)
                jugpesc=jpe1;

            if (online)
                return;



        }


        // No lay-off is pending, so each player is offered poncar in seat order from jugpuso. This
        // stops at the first one that returns true, and only while cerrado holds.
        if (poniendo==false){
            dcarpone(jugpuso,combpuso);

            boolean puso=false;


            int jug2;
            // jug2 is the later seat of hjug and jugcerr. The wrap pass below then runs up to the
            // earlier of the two.
            if (jugcerr<=hjug)jug2=hjug;
            else
                jug2=jugcerr;






            if (jugpuso>=jug2)Npu=njugs;
            else Npu=jug2;
            for(int i=jugpuso;i<Npu;i++){

                if (puso==false && cerrado)
                    puso=poncar(i);
            }
            if (hjug<=jugcerr)jug2=hjug;
            else
            jug2=jugcerr;

            if (Npu==njugs){
                for(int i=0;i<jug2;i++){

                    if (puso==false && cerrado)
                        puso=poncar(i);
                }
            }


            // Nobody laid anything and hjug has not yet laid down, so hjug is prompted to lay down
            // cards.
            if (puso==false && pusohjug==false && pausado==false){
                if (cerrado){
                    atenuar();
                    scomb=false;
                    ((TextView)findViewById(R.id.Mens)).setText(getString(R.string.poncartas));
                    if (mossel){
                        findViewById(R.id.buttonComb0).setVisibility(View.VISIBLE);
                        findViewById(R.id.buttonComb1).setVisibility(View.VISIBLE);
                        findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);

                    }
                }
            }

            // Everyone is done and hjug has already laid down, so the hand is scored and a new one
            // starts after vel * 3.5, truncated. For example, vel 300 gives a 1050 delay.
            if (puso==false && pusohjug==true ){
               if (cerrado){
                   sumpuns(false,1);

                   if (cerrado)
                       nuevamano(true, false, (int) (vel * 3.5));
               }
            }
        }
        else if (pusotodas(hjug)){
            continua();
        }
        else{

            findViewById(R.id.buttonComb0).setVisibility(View.GONE);
            findViewById(R.id.buttonComb1).setVisibility(View.GONE);
            if (mossel)
                findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
            // hjug is only prompted when some other player still has a pending lay-off. Otherwise
            // the flow continues.
            if (jugpuso==hjug){
                if (jugpesc!=hjug && jugpesc!=-1) {
                    scomb = false;
                    ((TextView) findViewById(R.id.Mens)).setText(getString(R.string.pontuscartas));
                    ((TextView)findViewById(R.id.Mens)).setTextColor(coljug[jugpuso][combpuso]);
                }
                else{
                    continua();
                }
            }
            else{
                scomb=false;
                // Names shorter than five characters use the long prompt string; longer names use
                // the short one.
                if (nombres[jugpuso].length()<5){
                    ((TextView)findViewById(R.id.Mens)).setText(getString(R.string.ponsuscartasl) + " "+ nombres[jugpuso]);
                }
                else
                    ((TextView)findViewById(R.id.Mens)).setText(getString(R.string.ponsuscartasc) + " "+ nombres[jugpuso]);

                ((TextView)findViewById(R.id.Mens)).setTextColor(coljug[jugpuso][combpuso]);
            }
        }

    }



    protected void dcarpone(int hjug,int comb){

    }

    /**
     * hjug here is the player whose card i is laid, and jug owns the combination. With orig1 true
     * nothing changes, which makes the call a dry run.
     */
    private void ponecar(int jug,int hjug,int comb,int i,boolean orig1){
        if (orig1==false) {
            dsel2(hjug, i, 5, 2, coljug[jug][comb], false);
            dibcarta(hjug, i);
            puesta[hjug][i].bol = true;
            puesta[hjug][i].jugpues = jug;
            // The combination index is stored one-based, 1 or 2.
            puesta[hjug][i].comb = comb + 1;
            pus = true;
            // The sound plays for every card laid by this.hjug. For other players it plays once,
            // until scomb is cleared again.
            if (hjug==this.hjug || scomb==false){
                psonido(R.raw.comb);
                scomb=true;
            }


        }
    }

    /**
     * hjug owns combination comb and jug lays off onto it. sel2 is the run's suit when orig is
     * true.
     */
    protected void pone(int hjug,int jug ,int comb,int sel2,boolean orig,boolean orig1){
        pus=false;


        // A player whose last score already reached valsalir lays nothing.
        if (npunts>0 && puntuacion[jug].punts[npunts-1]>=valsalir)
            return;

        if (orig){
            // Repeats while a pass laid a card, because each extension can make another card fit.
            // With orig1 true, pus never becomes true, so there is only one pass.
            do {
                pus=false;


                for (int i=0;i<7;i++) {
                    if (!puesta[jug][i].bol && (ligada[jug][i]==0) && (cartasjug[jug][i].palo == sel2 || cartasjug[jug][i].valor == -1)) {
                        if (cartasjug[jug][i].valor == -1){
                            ponecar(hjug, jug, comb, i, orig1);
                        }
                        else if (cartasjug[jug][i].valor == (minpuso - 1)) {
                            if (orig1==false)
                            minpuso--;

                            // The run can still grow downward only while its low end is above 1.
                            if (minpuso > 1) jugpesc = jug;
                            ponecar(hjug, jug, comb, i, orig1);
                        }
                        if (cartasjug[jug][i].valor == (maxpuso + 1)) {
                            if (orig1==false)
                            maxpuso++;
                            // The top limit depends on the deck: below 10 with 40 cards, below 12
                            // with 48.
                            if ((maxpuso < 10 && pbaraja==40) || (maxpuso <12 && pbaraja==48)) jugpesc = jug;
                            ponecar(hjug, jug, comb, i, orig1);
                        }


                    }
                }

                for (int v=0;v<2;v++) {
                    // A whole run of jug's own that touches either end of the played run and
                    // shares its suit is laid in one go. The run bounds then widen to cover it.
                    if (esc[jug][v] && puscomb[jug][v] == false) {
                        minmaxesc(jug, v);

                        if (((minmm == (maxpuso + 1)) || (maxmm == (minpuso - 1))) && (palmm == palpuso)) {
                            puscomb[jug][v] = true;

                            for (int i = 0; i < 7; i++) {
                                if (ligada[jug][i]==(v+1)) {
                                    ponecar(hjug, jug, comb, i, orig1);
                                }
                            }
                            if (minmm == (maxpuso + 1) && (orig1==false)) maxpuso = maxmm;
                            if (maxmm == (minpuso - 1) && (orig1==false)) minpuso = minmm;
                            jugpesc = jug;

                        }


                    }
                }

            }while(pus);

        }
        else{

            // For a group, pal holds a card value, not a suit. If no owner card is bound to
            // comb+1, pal stays -1 and only jokers match.
            int plig=-1;
            int pal=-1;
            for(int i=0;i<7;i++){
                if (ligada[hjug][i]==(comb+1)){
                    pal=cartasjug[hjug][i].valor;
                }
            }
            for (int i=0;i<7;i++){
                for(int v=0;v<2;v++) {
                    // Finds which of jug's own unlaid groups, if any, holds that value, so its
                    // cards may join the lay-off.
                    if (cartasjug[jug][i].valor == pal && (ligada[jug][i]==(v+1)) && esc[jug][v] ==false && puscomb[jug][v]==false) {

                        plig = v+1;
                    }
                }
            }
            for (int i=0;i<7;i++) {
                if ((puesta[jug][i].bol == false) && (ligada[jug][i]==0 || ligada[jug][i]==plig) && (cartasjug[jug][i].valor == pal || cartasjug[jug][i].valor == -1))
                    ponecar(hjug, jug, comb, i,orig1);

            }

        }



        }
    /**
     * Handles hjug confirming the cards selected into combinations 1 and 2. Nothing happens while
     * paused, while jugando, or before cerrado.
     */
    private void finponer(){
        int car[];
        if (pausado==false && jugando==false && cerrado){
            boolean noerr;
        if (poniendo==false) {
            int comb;
            int vc;
            car = new int[7];
            int vfila;
            comb = 0;
            vc = 0;
            noerr = true;
            // Selected indices are packed at the front of car and padded with -1 for comm. vc sums
            // the value of cards outside combination 1.
            for (int i = 0; i < 7; i++) {

                car[i] = -1;
                if (sels[i][0]) {
                    car[comb] = i;
                    comb++;

                } else
                    vc = vc + vcarta(cartasjug[hjug][i].valor);

            }
            vfila = comb;
            // One or two cards can never form a combination.
            if (comb>0 && comb < 3) {
                noerr = false;
                psonido(R.raw.error);

                Toast.makeText(getApplicationContext(), getString(R.string.combnovalida1), Toast.LENGTH_SHORT).show();
            }

            if (comb!=0 && comm(hjug, car[0], car[1], car[2], car[3], car[4], car[5], car[6], -1) == false && noerr) {
                psonido(R.raw.error);
                Toast.makeText(getApplicationContext(), getString(R.string.combnovalida), Toast.LENGTH_SHORT).show();
                noerr = false;


            } else {
                // Also reached when nothing is selected.
                esc[hjug][0]=besc;


            }

            comb = 0;
            for (int i = 0; i < 7; i++) {

                car[i] = -1;
                if (sels[i][1]) {
                    car[comb] = i;
                    comb++;

                } else
                    car[i]=-1;

            }
            if (comb>0 && comb < 3 && noerr) {
                noerr = false;
                psonido(R.raw.error);
                Toast.makeText(getApplicationContext(), getString(R.string.combnovalida1), Toast.LENGTH_SHORT).show();
            }

            if (comb!=0 && comm(hjug, car[0], car[1], car[2], car[3], car[4], car[5], car[6], -1) == false) {
                if (noerr) {
                    psonido(R.raw.error);
                    noerr = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.combnovalida), Toast.LENGTH_SHORT).show();


                }

            } else {
                esc[hjug][1]=besc;
                // Cards in a valid second combination are taken back out of vc. vc then holds only
                // the cards left out of both combinations.
                if (comb!=0)
                   for (int i = 0; i < 7; i++) {
                       if (sels[i][1]) {
                           vc = vc - vcarta(cartasjug[hjug][i].valor);


                       }
                       }



            }


            int valorcerr=valcerr;

            // The closing limit is capped so closing can't reach valsalir. For example, valsalir
            // 100, a last score of 95 and valcerr 5 give a limit of 4.
            if (npunts>0) {
                if (((valsalir-1) - puntuacion[hjug].punts[npunts - 1]) < valcerr)
                    valorcerr = (valsalir-1) - puntuacion[hjug].punts[npunts - 1];
            }

            // Only the closer is held to this limit, and not when cerrfin is set.
            if (vc > valorcerr && jugcerr==hjug && cerrfin==false &&noerr) {
                noerr = false;
                psonido(R.raw.error);
                Toast.makeText(getApplicationContext(), getString(R.string.combnovalida2), Toast.LENGTH_SHORT).show();
            }

                // Online, a lone second combination is moved to the first one
                if (vfila==0 && comb>0 && online){
                    for (int i=0;i<7;i++){
                        if (sels[i][1]){
                            sels[i][1]=false;
                            sels[i][0]=true;
                            dsel2(hjug,i, 5, 2, coljug[hjug][0],false);

                        }
                    }


                }


            if (advertencia && jugcerr!=hjug && noerr) {
                int numsel = 0;


                for (int i = 0; i < 7; i++) {
                    if (sels[i][1] || sels[i][0]) {
                        numsel++;
                    }

                }
                if (numsel == 0) {
                    boolean Noseleccionado;
                    Noseleccionado = false;

                    ncoms = 0;
                    reinicializa(ncoms);
                    combinaciones(hjug);
                    // With no combinations found, Noseleccionado stays false and no warning
                    // appears.
                    for (int c = 0; c < ncoms; c++) {
                        p0:
                        {
                            Noseleccionado = true;
                            for (int i = 0; i < 7; i++) {
                                if (comms[c][i] != 0) {
                                    if (puesta[hjug][i].bol) {
                                        Noseleccionado = false;
                                        break p0;
                                    }


                                }


                            }

                        }

                    }

                    // The method returns here. The choice is left to the dialog, where Yes unbinds
                    // all cards and lays down as if nothing were selected.
                    if (Noseleccionado) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getString(R.string.advertencia))
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.no), null)
                                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        ((TextView) findViewById(R.id.Mens)).setText("");
                                        for (int i = 0; i < 7; i++) {
                                            ligada[hjug][i] = 0;
                                        }
                                        menos[hjug] = false;

                                        poncar(hjug);

                                    }
                                });

                        // create alert dialog

                        alertDialog = alertDialogBuilder.create();

                        // show it

                        alertDialog.show();
                        return;
                    }
                }

            }


            if (noerr) {
                ((TextView) findViewById(R.id.Mens)).setText("");


                // menos stays true only when the closer has all seven cards in combinations. Any
                // unselected card clears it.
                if (jugcerr == hjug && cerrfin == false) {
                    menos[hjug] = true;

                } else
                    menos[hjug] = false;


                for (int i = 0; i < 7; i++) {
                    if (sels[i][0] || sels[i][1]) {

                        puesta[hjug][i].bol = true;
                        puesta[hjug][i].jugpues = hjug;
                        if (sels[i][0]) puesta[hjug][i].comb = 1;
                        else
                            puesta[hjug][i].comb = 2;


                        if (sels[i][0])
                            ligada[hjug][i]= 1;
                        else
                            ligada[hjug][i]= 2;
                    } else {
                        menos[hjug] = false;
                        ligada[hjug][i]=0;
                    }

                }
                if (menos[hjug] == false)
                    poncar(hjug);
                else {
                    if (mGoogleApiClient.isConnected()) {
                        if (online)
                            Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_hacer_10_online));
                        else
                            Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_hacer_10_contra_cpu));

                    }


                    atenuar();
                    jugpuso = hjug;
                    combpuso = -1;
                    escpuso = false;
                    pusohjug = true;
                    // Both own combinations are marked done, and combpuso -1 names no single
                    // combination, before the lay-off flow runs.
                    puscomb[hjug][1] = true;
                    puscomb[hjug][0] = true;

                    continua();


                }
            }




        }

        else{
            ((TextView)findViewById(R.id.Mens)).setTextColor(Color.WHITE);
            ((TextView)findViewById(R.id.Mens)).setText("");
            continua();

        }
        }
    }








    public void dmarcador(){
        TextView T;


        // tmospar 2 draws the full table and 1 draws one label per player. Other values draw
        // nothing.
        if (tmospar==2){
            int inicio;
            TextView TJug;
            String s;
            s="";
            int color;
            if (oland){
                inicio=0;
                // Only the last 12 hands fit. For example, npunts 15 gives inicio 3, so hands 3 to
                // 14 fill columns 0 to 11.
                if ((npunts-1)>11)
                    inicio=((npunts-1)-12)+1;
                for (int i=0;i<njugs;i++){
                    TJug=(TextView) findViewById(getResources().getIdentifier("TM_Jug"+i,"id",getPackageName()));
                    TJug.setText(nombres[i]);

                    for(int v=inicio;v<npunts;v++){
                        color=getResources().getColor(R.color.boton);
                        if (puntuacion[i].regan[v])color=Color.RED;
                        if (puntuacion[i].chinchon[v])
                            s="CH";
                        else
                            s=Integer.toString(puntuacion[i].punts[v]);
                        TJug=(TextView) findViewById(getResources().getIdentifier("TM_"+i+"_"+(v-inicio),"id",getPackageName()));
                        TJug.setText(s);
                        TJug.setTextColor(color);



                    }
                }
            }
            else{
                s="";
                if (npunts>0){
                    if (puntuacion[hjug].chinchon[npunts-1])s="CH";
                    else
                        s=Integer.toString(puntuacion[hjug].punts[npunts-1]);
                    String aux;
                    aux="";

                    // hjug's score comes first and the others follow, separated by " / ".
                    for(int i=0;i<njugs;i++){
                        if (i!=hjug){
                            if (puntuacion[i].chinchon[npunts-1])aux="CH";
                            else
                                aux=Integer.toString(puntuacion[i].punts[npunts-1]);

                            s=s+" / "+aux;
                        }

                    }
                }
                else{
                    for(int i=0;i<njugs;i++){
                        if (i>0)
                            s=s+" / ";
                        s=s+"0";
                    }

                }

                T=(TextView)findViewById(R.id.textViewPartida);
                T.setText(s);
            }
            T=(TextView)findViewById(R.id.textPartida);
            T.setText(getString(R.string.partida) + " " + getString(R.string.a)+" "+valsalir);
        }
        else{
            if (tmospar==1){
                String aux;
                aux="";

                for(int i=0;i<njugs;i++){
                    if (npunts>0) {
                        if (puntuacion[i].chinchon[npunts-1])aux=": CH";
                        else
                            aux=": "+Integer.toString(puntuacion[i].punts[npunts-1]);
                    }
                    else
                        aux=": 0";
                    // Online uses two labels: 0 for hjug and 1 for the other players, so a later
                    // player overwrites an earlier one.
                    if (online) {
                        if (i == hjug)
                            Tjug[0].setText(nombres[i] + aux);
                        else
                            Tjug[1].setText(nombres[i] + aux);
                    }
                    else
                        Tjug[i].setText(nombres[i] + aux);
                }

                T=(TextView)findViewById(R.id.textPartida);
                T.setText(getString(R.string.partida) + " " + getString(R.string.a)+" "+valsalir);
            }
        }





    }
}
