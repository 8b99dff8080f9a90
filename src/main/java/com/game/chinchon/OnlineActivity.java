/*
 * Runs a turn-based online match of the card game over Google Play Games. The activity signs in
 * through a GoogleApiClient, then lets the player pick one opponent or open the match inbox, and
 * exchanges the whole game state as turn data. Before each takeTurn, inicializa copies the
 * inherited game fields into a DataTurn, and persist turns it into UTF-16 JSON bytes. An incoming
 * match passes through updateMatch, DataTurn.unpersist and setGameplayUI, which replays the last
 * move and ends in finsetGameplayUI. While another participant is to move, a Timer reloads the
 * match every ovel milliseconds, and the loading flag keeps those reloads from overlapping each
 * other or pushed updates.
 */
package com.game.chinchon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.plus.PlusOneButton;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity1 and overrides its move hooks so that a move ends by sending the game state as
 * a turn instead of continuing locally. It is also the GoogleApiClient connection listener, the
 * invitation and match-update listener, and the click listener for the sign-in views.
 */
public class OnlineActivity extends Activity1 implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnInvitationReceivedListener,
        OnTurnBasedMatchUpdateReceivedListener,
        View.OnClickListener {

    // Request codes for the UIs that we show with startActivityForResult:
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_LOOK_AT_MATCHES = 10001;

    /**
     * One flag per player. It is set for hjug once that player's hand score has been added
     * (sumpuns) or once the hand end was handled in finsetGameplayUI, and cerrar clears all of
     * them. It travels in the turn data so each device can tell whether it has already reacted to
     * finmano. Only the first njugs entries are copied or sent.
     */
    boolean[] vmarc = new boolean[maxjugs];
    /**
     * True while a loadMatch request is outstanding. MyTimerTask skips a poll while it is set, and
     * the LoadMatchResult handler drops results while it is false. UpdateMatchResult handling and
     * onTurnBasedMatchReceived skip updateMatch while it is true, so a pending load and a pushed
     * update don't both rebuild the board.
     */
    boolean loading = false;

    // How long to show toasts.
    final static int TOAST_DELAY = 0;

    /**
     * Request code handed to BaseGameUtils.resolveConnectionFailure and matched again in
     * onActivityResult to finish the sign-in resolution.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * The match being shown, or null when none is open. startMatch and updateMatch set it. It is
     * cleared when a cancel succeeds, when the match is reported canceled, or when the server
     * answers that the match is inactive.
     */
    public TurnBasedMatch mMatch;
    /**
     * Working copy of the shared state. inicializa fills it before a turn is sent, and unpersist
     * replaces it on receipt. siguientepulsa and the tail of updateMatch set it to null, so
     * inicializa and setGameplayUI need a fresh instance first.
     */
    public DataTurn mTurnData;

    /**
     * Id of a match to open once connected, taken from saved instance state or from the launching
     * intent's "Id" extra. onConnected loads it, and the LoadMatchResult handler clears it.
     */
    String bID;

    // State before the last move, sent along with the turn data.
    Activity1.tcarta pcardes;
    int pncarq;
    /**
     * A pncarta of -1 means there is no take or discard to replay, so the receiving setGameplayUI
     * skips the pile animation. poncar and pone set it to -1 on entry, and siguientepulsa does so
     * when the turn comes back to this participant.
     */
    int pncarta;

    // Are we resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    // Set to true to automatically start the sign in flow when the Activity
    // starts.
    private boolean mAutoStartSignInFlow = true;

    // Are we currently in the process of sending a turn?
    public boolean isDoingTurn = false;

    /**
     * Polling timer. A new one is created together with a new MyTimerTask whenever polling starts,
     * and it is cancelled and set to null when polling stops or the activity pauses.
     */
    Timer timer;
    MyTimerTask myTimerTask;
    /**
     * True while polling is wanted. onPause cancels the timer but leaves this true, which is how
     * onResume knows it must build a new timer. Every stop path sets it false.
     */
    boolean tscheluded = false;

    /**
     * Marks that the hand has ended. siguiente sets it once the last player has laid cards, and it
     * is sent in the turn data. On the device whose vmarc entry for hjug is still false,
     * finsetGameplayUI clears it and, when cerrado is set, deals the next hand.
     */
    boolean finmano = false;

    /**
     * Runs the base scoring, then marks hjug in vmarc so the hand-end branch of finsetGameplayUI
     * doesn't count this player's result a second time.
     */
    @Override
    protected void sumpuns(boolean chin, int ll) {
        super.sumpuns(chin, ll);
        vmarc[hjug] = true;
    }

    /**
     * Clears every player's vmarc flag before the base closes the hand, so each device handles the
     * next hand end afresh.
     */
    @Override
    public void cerrar(int jug, boolean fin) {
        for (int i = 0; i < njugs; i++) vmarc[i] = false;
        super.cerrar(jug, fin);
    }

    /**
     * Chooses between three screens. Signed out shows the login views and hides the board, menus
     * and any warning dialog. While a waiting flag is set, only the spinner shows. Signed in, an
     * active match shows the board and anything else shows the match-up buttons.
     */
    public void setViewVisibility() {
        boolean isSignedIn = (mGoogleApiClient != null) && (mGoogleApiClient.isConnected());

        // A client that exists but is still connecting counts as signed out here.
        if (!isSignedIn) {
            findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);

            findViewById(R.id.matchup_layout).setVisibility(View.GONE);
            findViewById(R.id.LayoutP).setVisibility(View.GONE);
            // omenu stays null until the options menu exists, hence the guard.
            if (omenu != null) omenu.findItem(R.id.cancelar).setVisible(false);
            findViewById(R.id.imenu).setVisibility(View.GONE);
            findViewById(R.id.imenu2).setVisibility(View.GONE);
            if (mAlertDialog != null) mAlertDialog.dismiss();
        } else if ((!waitingver) && (!waitingcrear) && (!waitingload)) {
            ((TextView) findViewById(R.id.name_field)).setText(
                    Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName());

            findViewById(R.id.login_layout).setVisibility(View.GONE);

            // The board is shown only for a match whose status is active; a null match or any
            // other status falls to the match-up screen.
            boolean vis = false;
            if (mMatch != null)
                vis = (mMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE);
            if (vis) {
                findViewById(R.id.LayoutP).setVisibility(View.VISIBLE);
                findViewById(R.id.imenu).setVisibility(View.VISIBLE);
                findViewById(R.id.imenu2).setVisibility(View.VISIBLE);
                if (omenu != null) omenu.findItem(R.id.cancelar).setVisible(true);
                // During this player's turn the LayoutNoturno overlay and imenu2 are hidden.
                // Otherwise both are shown and the spinner is removed, because the player is only
                // watching.
                if (isDoingTurn) {
                    findViewById(R.id.LayoutNoturno).setVisibility(View.GONE);
                    findViewById(R.id.imenu2).setVisibility(View.GONE);
                } else {
                    dismissSpinner();
                    findViewById(R.id.LayoutNoturno).setVisibility(View.VISIBLE);
                    findViewById(R.id.imenu2).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.matchup_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.LayoutP).setVisibility(View.GONE);
                findViewById(R.id.imenu).setVisibility(View.GONE);
                findViewById(R.id.imenu2).setVisibility(View.GONE);
                if (omenu != null) omenu.findItem(R.id.cancelar).setVisible(false);
                findViewById(R.id.LayoutNoturno).setVisibility(View.GONE);
                findViewById(R.id.matchup_layout).setVisibility(View.VISIBLE);
                // With no active match there is nothing to poll for, so the timer stops here.
                if (tscheluded) {
                    timer.cancel();
                    timer = null;
                    tscheluded = false;
                }
            }
        } else {
            // Reached while verpartida, crearpartida or loadpartida is deferred until the records
            // finish loading. initonl later clears the flag and calls this again.
            findViewById(R.id.matchup_layout).setVisibility(View.GONE);
            showSpinner();
        }
    }

    /**
     * Copies the inherited game state into mTurnData field by field. Card values and suits go into
     * the DataTurn's own tcarta objects rather than sharing references. car2 is the hand slot the
     * move touched, or -1 when there is none, and setGameplayUI uses it to pick the animation
     * path. Only njugs players, npunts score rows and nbars*40 cards are copied, matching what
     * persist writes.
     */
    void inicializa(int car2) {
        mTurnData.pausado = pausado;
        mTurnData.demostracion = demostracion;
        mTurnData.ojug = ojug;
        mTurnData.finmano = finmano;
        mTurnData.ncarta = ncarta;
        mTurnData.ncarq = ncarq;
        mTurnData.pncarta = pncarta;
        mTurnData.pncarq = pncarq;
        mTurnData.jugemp = jugemp;
        mTurnData.hjug = hjug;
        mTurnData.nbars = nbars;
        mTurnData.njugs = njugs;
        mTurnData.car2 = car2;
        mTurnData.jugcerr = jugcerr;
        mTurnData.npunts = npunts;
        mTurnData.jugpesc = jugpesc;
        mTurnData.jugpuso = jugpuso;
        mTurnData.combpuso = combpuso;
        mTurnData.minpuso = minpuso;
        mTurnData.palpuso = palpuso;
        mTurnData.maxpuso = maxpuso;
        mTurnData.echar = echar;
        mTurnData.comon = comon;
        // reeng is an int here but a boolean in the turn data. Any nonzero value is sent as true,
        // and setGameplayUI restores true as 2, so a 1 sent arrives as 2 on the other side.
        mTurnData.reeng = reeng != 0;
        mTurnData.descu = descu;
        mTurnData.dvuel = dvuel;
        mTurnData.escpuso = escpuso;
        mTurnData.pusohjug = pusohjug;
        mTurnData.cerrfin = cerrfin;
        mTurnData.jugando = jugando;
        mTurnData.poniendo = poniendo;
        mTurnData.cerrado = cerrado;
        mTurnData.redib = redib;
        mTurnData.ddorso = ddorso;
        mTurnData.sumo = sumo;
        // pcardes is cardes as it stood before the move, recorded by pulsa. setGameplayUI draws it
        // first so the replay starts from the old state.
        mTurnData.cardes.valor = cardes.valor;
        mTurnData.cardes.palo = cardes.palo;
        mTurnData.antcardes.valor = antcardes.valor;
        mTurnData.antcardes.palo = antcardes.palo;
        mTurnData.pcardes.valor = pcardes.valor;
        mTurnData.pcardes.palo = pcardes.palo;
        // nbars*40 cards are copied, and DataTurn has 80 card slots; unpersist enforces this by
        // capping nbars at 2.
        for (int i = 0; i < nbars * 40; i++) {
            mTurnData.carta[i].valor = carta[i].valor;
            mTurnData.carta[i].palo = carta[i].palo;
        }
        for (int i = 0; i < njugs; i++) {
            mTurnData.vmarc[i] = vmarc[i];
            for (int ii = 0; ii < npunts; ii++) {
                mTurnData.puntuacion[i].punts[ii] = puntuacion[i].punts[ii];
                mTurnData.puntuacion[i].regan[ii] = puntuacion[i].regan[ii];
                mTurnData.puntuacion[i].chinchon[ii] = puntuacion[i].chinchon[ii];
            }
            mTurnData.menos[i] = menos[i];
            for (int ii = 0; ii < ncarjug; ii++) {
                mTurnData.cartasjug[i][ii].valor = cartasjug[i][ii].valor;
                mTurnData.cartasjug[i][ii].palo = cartasjug[i][ii].palo;
                mTurnData.ligada[i][ii] = ligada[i][ii];
                mTurnData.puesta[i][ii].bol = puesta[i][ii].bol;
                mTurnData.puesta[i][ii].jugpues = puesta[i][ii].jugpues;
                mTurnData.puesta[i][ii].comb = puesta[i][ii].comb;
            }
            for (int ii = 0; ii < 2; ii++) {
                mTurnData.esc[i][ii] = esc[i][ii];
                mTurnData.puscomb[i][ii] = puscomb[i][ii];
            }
        }
        // The current text of the Mens view is stored as the turn's message.
        mTurnData.mens = (String) ((TextView) findViewById(R.id.Mens)).getText();
    }

    /**
     * Second half of applying a received turn, run after the replay animation ends or after pvel
     * milliseconds. It draws the score table and piles, plays the take and close sounds, sets
     * pausado to pausar and checks whether the game is over. pcerrado is cerrado from before the
     * turn was applied, so the close sound plays only when the game changes to closed.
     */
    private void finsetGameplayUI(boolean pausar, boolean cargada, boolean pcerrado) {
        ((TextView) findViewById(R.id.Mens)).setText(mens);

        // With tmospar at 2 the score tables are shown. In landscape that is one tableMarc view
        // per player, found by resource name; otherwise it is the single textPartida pair.
        if (tmospar == 2) {
            if (oland) for (int i = 0; i < njugs; i++)
                findViewById(getResources().getIdentifier("tableMarc" + i, "id", getPackageName())).setVisibility(View.VISIBLE);
            else {
                findViewById(R.id.textViewPartida).setVisibility(View.VISIBLE);
                findViewById(R.id.textPartida).setVisibility(View.VISIBLE);
            }
        }
        dmarcador();
        // When pausar is true, setGameplayUI has already drawn these piles, so only dcardes runs
        // below.
        if (!pausar) {
            dcarmon();
            dncartas();

        }

        dcardes();

        // A pncarta that differs from ncarta means the replayed move changed the deck counter, so
        // the take sound plays, but only while the board is visible.
        if ((mTurnData.pncarta != mTurnData.ncarta) && (mTurnData.pncarta != -1) && (findViewById(R.id.LayoutP).getVisibility() == View.VISIBLE))
            psonido(R.raw.echar);
        // Close sound: only for a live update (not cargada), and only when cerrado went from false
        // to true with this turn.
        if ((!cargada) && (cerrado != pcerrado) && (cerrado) && (findViewById(R.id.LayoutP).getVisibility() == View.VISIBLE))
            psonido(R.raw.cerrar);

        pausado = pausar;
        // Removes the pile highlights that setGameplayUI set for the replayed move.
        if (mTurnData.pncarta != -1) {
            setBackgroundEmpty(Imontonsup);
            setBackgroundEmpty(Idescusup);
        }

        // Looks only at the newest score row. nsal counts players whose points reached valsalir,
        // and a chinchon in that row makes the last such player juggan.
        int nsal = 0;
        int juggan = -1;
        boolean chin = false;
        if (npunts > 0) for (int i = 0; i < njugs; i++) {
            if (puntuacion[i].punts[npunts - 1] >= valsalir) nsal++;
            if (puntuacion[i].chinchon[npunts - 1]) {
                chin = true;
                juggan = i;
            }
        }

        // Play continues while at least two players are under valsalir and nobody made chinchon.
        // Example with njugs 3: one player over gives nsal 1 < 2 and the game goes on. Two over
        // gives nsal 2 and the remaining player wins. All three over gives nsal 3, handled as a
        // draw below.
        if ((nsal < (njugs - 1)) && (!chin)) {

            isDoingTurn = !pausar;
            setViewVisibility();
            // The first device to see the hand end with its own flag clear marks itself. If the
            // hand was closed, it deals the next hand with nuevamano and sends it at once.
            if (finmano && !vmarc[hjug]) {
                finmano = false;
                vmarc[hjug] = true;
                if (cerrado) {
                    nuevamano(true, false, 0);
                    inicializa(-1);
                    showSpinner();
                    pausado = true;
                    isDoingTurn = false;
                    String ParticipantId;
                    // When someone else opens the next hand, the turn goes to the next participant
                    // and polling starts.
                    if (jugemp != hjug) {
                        ParticipantId = getNextParticipantId();
                        if (!tscheluded) {
                            timer = new Timer();
                            myTimerTask = new MyTimerTask();
                            timer.schedule(myTimerTask, ovel, ovel);
                            tscheluded = true;
                            loading = false;
                        }
                        Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, mMatch.getMatchId(),
                                mTurnData.persist(), ParticipantId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                                processResult(result);
                            }
                        });
                    } else {
                        // This participant opens the next hand, so the turn is sent back to itself
                        // with hjug stepped back one, because setGameplayUI adds one to a received
                        // hjug on its own turn. Example with njugs 2 and hjug 0: it is sent as -1
                        // wrapped to 1, received as 1 + 1 = 2, and wrapped back to 0.
                        mTurnData.hjug = hjug - 1;
                        if (mTurnData.hjug < 0) mTurnData.hjug = njugs - 1;
                        Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, mMatch.getMatchId(),
                                mTurnData.persist(), mMatch.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient))).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                                processResult(result);
                            }
                        });
                    }
                }
            }
        } else {
            // Not every player reached valsalir, but the game is over. The winner is the player
            // still under valsalir unless a chinchon already chose juggan. Every other hand is
            // revealed with redcarjug before gana.
            if (nsal != njugs) {
                for (int i = 0; i < njugs; i++) {
                    // Without a chinchon, the last player found below valsalir becomes juggan;
                    // with one, juggan stays the chinchon player.
                    if ((puntuacion[i].punts[npunts - 1] < valsalir) && (!chin)) juggan = i;
                    if (i != hjug) redcarjug(i, false, false);
                }

                gana(juggan, chin, false, !pausar);
            } else {

                // Every player reached valsalir, so the game is a draw. Only the device holding
                // the turn counts the game in opart and posts it. The dialog's button resets the
                // "Rootncartas" preference to 0, sets salir and closes the activity.
                if (!pausar) {
                    opart += 1;
                    Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_jugadas), opart);
                }
                ((TextView) findViewById(R.id.Mens)).setText(getString(R.string.empatamos));
                guardrecords();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(getString(R.string.tempatamos)).setCancelable(false).setPositiveButton(getString(R.string.aceptar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences settings = getSharedPreferences("Chinchon", 0);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("Rootncartas", 0);
                                editor.commit();
                                salir = true;
                                finish();
                            }
                        });
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // In landscape the dialog is sized to a third of the screen in each direction.
                if (oland) alertDialog.getWindow().setLayout(Width() / 3, Height() / 3);
            }
            // Only the device holding the turn finishes the match on the server; the watching side
            // just shows the result.
            if (!pausar) {
                Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient, mMatch.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                        processResult(result);
                    }
                });
            }
        }


    }
    /**
     * Applies mTurnData to the inherited game state and the screen. pausar is true while another
     * participant is to move and false when the turn is this device's. cargada is true when the
     * match was opened from the inbox or launch intent rather than pushed. Cards are matched by
     * value and suit against carta, so cardes and cartasjug end up pointing at carta's own
     * objects. finsetGameplayUI runs from an animation's end, or else is posted after pvel
     * milliseconds.
     */
    public void setGameplayUI(boolean pausar, boolean cargada) {

        // pausado stays true while the state is rebuilt, so poncar and pone ignore input;
        // finsetGameplayUI later sets it to pausar.
        cargar = false;
        pausado = true;

        demostracion = mTurnData.demostracion;
        ojug = mTurnData.ojug;

        pncarta = mTurnData.pncarta;
        pncarq = mTurnData.pncarq;

        jugemp = mTurnData.jugemp;
        hjug = mTurnData.hjug;
        nbars = mTurnData.nbars;

        njugs = mTurnData.njugs;

        finmano = mTurnData.finmano;

        jugcerr = mTurnData.jugcerr;
        npunts = mTurnData.npunts;

        jugpesc = mTurnData.jugpesc;
        jugpuso = mTurnData.jugpuso;
        combpuso = mTurnData.combpuso;
        minpuso = mTurnData.minpuso;
        palpuso = mTurnData.palpuso;
        maxpuso = mTurnData.maxpuso;
        echar = mTurnData.echar;
        comon = mTurnData.comon;
        if (mTurnData.reeng) reeng = 2;
        else reeng = 0;
        descu = mTurnData.descu;
        dvuel = mTurnData.dvuel;
        escpuso = mTurnData.escpuso;
        pusohjug = mTurnData.pusohjug;
        cerrfin = mTurnData.cerrfin;
        jugando = mTurnData.jugando;
        // Clears any card selection left from the previous turn.
        for (int i = 0; i < ncarjug; i++) sels[i][0] = false;
        for (int i = 0; i < ncarjug; i++) sels[i][1] = false;

        bcomb = 0;
        pcerrar = false;
        ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
        ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
        ((Button) findViewById(R.id.buttonComb0)).setTextColor(getResources().getColor(R.color.boton));
        ((Button) findViewById(R.id.buttonComb1)).setTextColor(getResources().getColor(R.color.boton));

        // A vonline above 4000 shows msgonline and closes the activity on OK, or closes at once if
        // the message is empty, without applying the turn. A value from 3003 to 4000 shows the
        // message and carries on. persist writes 3001, so data sent by this code passes both
        // checks.
        if (mTurnData.vonline > 3002) {
            if (mTurnData.vonline > 4000) {
                if (!mTurnData.msgonline.equals(""))
                    showWarning(mTurnData.msgonline, true);
                else finish();
                return;
            } else {
                if (!mTurnData.msgonline.equals(""))
                    showWarning(mTurnData.msgonline, false);
            }
        }

        // jugpesc has just been read from the turn data. When it isn't -1, poniendo is forced true
        // and jugpesc reset to -1, instead of taking poniendo from the data.
        if (jugpesc != -1) {
            poniendo = true;
            jugpesc = -1;
        } else poniendo = mTurnData.poniendo;
        // Keeps the closed state from before this turn, so finsetGameplayUI can detect a change to
        // closed.
        boolean pcerrado = cerrado;
        cerrado = mTurnData.cerrado;
        redib = mTurnData.redib;
        ddorso = mTurnData.ddorso;
        sumo = mTurnData.sumo;

        for (int i = 0; i < nbars * 40; i++) {
            carta[i].valor = mTurnData.carta[i].valor;
            carta[i].palo = mTurnData.carta[i].palo;
        }

        // cardes first points at the card recorded before the move, so the piles are drawn as they
        // were; it is reset to the current card further down. If no card matches, cardes keeps its
        // old reference.
        for (int i = 0; i < nbars * 40; i++) {
            if (mTurnData.pcardes.palo == carta[i].palo) if (mTurnData.pcardes.valor == carta[i].valor)
                cardes = carta[i];
        }

        for (int i = 0; i < njugs; i++) {
            vmarc[i] = mTurnData.vmarc[i];
            for (int ii = 0; ii < npunts; ii++) {
                puntuacion[i].punts[ii] = mTurnData.puntuacion[i].punts[ii];
                puntuacion[i].regan[ii] = mTurnData.puntuacion[i].regan[ii];
                puntuacion[i].chinchon[ii] = mTurnData.puntuacion[i].chinchon[ii];
            }
            menos[i] = mTurnData.menos[i];
            for (int ii = 0; ii < ncarjug; ii++) {
                for (int iii = 0; iii < nbars * 40; iii++) {
                    if (mTurnData.cartasjug[i][ii].palo == carta[iii].palo)
                        if (mTurnData.cartasjug[i][ii].valor == carta[iii].valor)
                            cartasjug[i][ii] = carta[iii];
                }
                ligada[i][ii] = mTurnData.ligada[i][ii];
                puesta[i][ii].bol = mTurnData.puesta[i][ii].bol;
                puesta[i][ii].jugpues = mTurnData.puesta[i][ii].jugpues;
                puesta[i][ii].comb = mTurnData.puesta[i][ii].comb;
            }
            // Resets the extra slot after the ncarjug real ones to cartacero. DataTurn arrays have
            // ncarjug+1 columns, but only ncarjug are sent.
            cartasjug[i][ncarjug] = cartacero;
            for (int ii = 0; ii < 2; ii++) {
                esc[i][ii] = mTurnData.esc[i][ii];
                puscomb[i][ii] = mTurnData.puscomb[i][ii];
            }
        }
        ((TextView) findViewById(R.id.Mens)).setTextColor(Color.WHITE);

        // The sender stored its own hjug, so the player to move now is the next one, wrapping at
        // njugs. Example with njugs 2: a received 1 becomes 2, which wraps to 0.
        if (!pausar) {
            hjug = mTurnData.hjug + 1;
            if (hjug == njugs) hjug = 0;
        }
        ((Button) findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);
        ((Button) findViewById(R.id.buttonComb1)).setTextColor(getResources().getColor(R.color.boton));
        asignombres();

        // At hand end, a device that hasn't handled it yet shows a toast with one "name:points"
        // line per player. It also resets the combination and close buttons.
        if (finmano) {
            if (!vmarc[hjug]) {
                String msgonline = "";
                for (int i = 0; i < njugs; i++) {
                    msgonline += nombres[i] + ":" + puntuacion[i].punts[npunts - 1];
                    if (i < (njugs - 1)) msgonline += "\n";
                }
                Toast.makeText(getApplicationContext(), msgonline, Toast.LENGTH_SHORT).show();
            }
            bcomb = 0;
            findViewById(R.id.buttonComb0).setVisibility(View.GONE);
            findViewById(R.id.buttonComb1).setVisibility(View.GONE);
            findViewById(R.id.buttonOK).setVisibility(View.GONE);

            pcerrar = false;
            ((Button) findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
            ((TextView) findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
            if (mossel) findViewById(R.id.buttonCerrar).setVisibility(View.VISIBLE);

        }

        // pvel is the wait before finsetGameplayUI. It is 0 when nothing is replayed, or when the
        // game is closed outside a hand end, and vel otherwise. It becomes -1 when an animation
        // will call finsetGameplayUI itself.
        int pvel;
        if (!pausar) {
            if (((cerrado) || (pncarta == -1)) && (!finmano)) pvel = 0;
            else pvel = vel;
            // There is a move to replay. The piles are drawn with the pre-move counters, then the
            // moved card is animated or its source pile highlighted.
            if (pncarta != -1) {
                // When opened from the inbox, the score tables and match-up views are hidden and
                // the board shown, so the replay is visible.
                if (cargada) {
                    findViewById(R.id.tableMarc0).setVisibility(View.GONE);
                    findViewById(R.id.tableMarc1).setVisibility(View.GONE);
                    findViewById(R.id.tableMarc2).setVisibility(View.GONE);
                    findViewById(R.id.tableMarc3).setVisibility(View.GONE);
                    findViewById(R.id.matchup_layout).setVisibility(View.GONE);
                    findViewById(R.id.textViewPartida).setVisibility(View.GONE);
                    findViewById(R.id.textPartida).setVisibility(View.GONE);
                    findViewById(R.id.LayoutP).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
                }
                findViewById(R.id.LayoutNoturno).setVisibility(View.GONE);
                // ncarta and ncarq hold the pre-move values while drawing. ncarq is restored at
                // the end of this branch and ncarta after it.
                ncarta = mTurnData.pncarta;
                ncarq = mTurnData.pncarq;
                dcardes();
                dcarmon();
                dncartas();
                if (findViewById(R.id.LayoutP).getVisibility() == View.VISIBLE) {
                    // With animation on, Ianim2 carries a card image from the source to the
                    // destination, rotating it 90 degrees when the game is closed. A second leg
                    // runs when the destination was a hand slot.
                    if (animacion) {
                        pvel = -1;
                        AnimationSet animset2 = new AnimationSet(true);
                        double sep;
                        if (cartashd) sep = 0.35714285714285715;
                        else sep = 0.25;
                        tcarta newcar = cartacero;
                        int l;
                        // With the deck counter unchanged, the card starts at the second pile and
                        // Idescusup is hidden; otherwise it starts at the first pile and
                        // Imontonsup is hidden. Both x formulas take the left edge of the centred
                        // pair of piles, (Width - (2*pileWidth + cpad*sep)) / 2. They add one pile
                        // width plus the gap for the second pile, then shift by
                        // round(sepm*anchoc/oancho) per three cards of depth. Example: Width 1000,
                        // pile width 100 and cpad*sep 20 give a left edge of 390 and a second pile
                        // at 510, before the shift.
                        if (mTurnData.pncarta == mTurnData.ncarta) {
                            l = (int) ((int) ((Width() - ((Imonton.getLayoutParams()).width * 2 + cpad * sep)) / 2.0
                                    + (Imonton.getLayoutParams()).width + cpad * sep) + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round((sepm * anchoc / oancho)) -
                                    Math.round((ncarta - njugs * ncarjug + 2) / 3.0 - 1) * Math.round(sepm * anchoc / oancho));
                            Idescusup.setVisibility(View.GONE);
                        } else {
                            l = (int) ((int) ((Width() - ((Imonton.getLayoutParams()).width * 2 + cpad * sep)) / 2.0) +
                                    Math.round((pbaraja * 2 - 14) / 3.0) * Math.round((sepm * anchoc / oancho)) -
                                    Math.round(ncarq / 3.0 - 1) * Math.round(sepm * anchoc / oancho));
                            Imontonsup.setVisibility(View.GONE);
                            // The counters differ in this branch, so newcar is the card at index
                            // ncarta, which still holds the pre-move value set above.
                            if (mTurnData.pncarta == mTurnData.ncarta) newcar = cardes;
                            else newcar = carta[ncarta];
                        }

                        double y;
                        int l2;
                        // A car2 of -1 sends the card to the second pile's position; otherwise it
                        // goes to hand slot car2, using row 1 of ordposx and ordposy.
                        if (mTurnData.car2 == -1) {
                            y = getmontony();
                            l2 = (int) ((int) ((Width() - ((Imonton.getLayoutParams()).width * 2 + cpad * sep)) / 2.0
                                    + (Imonton.getLayoutParams()).width + cpad * sep) + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round((sepm * anchoc / oancho)) -
                                    Math.round((ncarta - njugs * ncarjug + 2) / 3.0 - 1) * Math.round(sepm * anchoc / oancho));
                        } else {
                            y = ordposy[1][mTurnData.car2];
                            l2 = (int) (ordposx[1][mTurnData.car2]);
                        }

                        // A closed game rotates the image and shows the back. Otherwise a card
                        // from the second pile shows cardes, one from the first pile to a pile
                        // shows newcar, and one headed into a hand slot shows the back.
                        if (cerrado) {
                            RotateAnimation anim4 = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            anim4.setRepeatCount(0);
                            anim4.setDuration((long) (vel / 1.8));
                            animset2.addAnimation(anim4);
                            Ianim2.setImageBitmap(rback);
                        } else if (mTurnData.pncarta == mTurnData.ncarta) Ianim2.setImageResource(getResources().getIdentifier(cardes.getbitmapname(), "drawable", getPackageName()));
                        else if (mTurnData.car2 == -1) {
                            Ianim2.setImageResource(getResources().getIdentifier(newcar.getbitmapname(), "drawable", getPackageName()));
                        } else {
                            Ianim2.setImageBitmap(rback);
                        }

                        // The image is placed at the start position, and the translation then
                        // moves it by the difference to the destination.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                        lp.setMargins(l, (int) getmontony(), 0, 0);

                        Ianim2.setLayoutParams(lp);
                        Ianim2.invalidate();
                        Ianim2.setVisibility(View.VISIBLE);
                        TranslateAnimation anim2 = new TranslateAnimation(0, l2 - l, 0, (float) (y - getmontony()));
                        anim2.setInterpolator(new LinearInterpolator());
                        anim2.setRepeatCount(0);

                        anim2.setDuration((long) (vel / 1.8));
                        animset2.addAnimation(anim2);

                        // sep is copied into d so the listener below can read it.
                        double d = sep;

                        anim2.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }

                            // When the card went to a hand slot, a second leg animates from slot
                            // car2 to the second pile, showing cardes, or the back when closed.
                            // aum adds one to the pile depth when the counters differ. Either way,
                            // finsetGameplayUI runs once the image is hidden.
                            public void onAnimationEnd(Animation animation) {
                                if (mTurnData.car2 != -1) {
                                    double sep = d;
                                    AnimationSet animset = new AnimationSet(true);
                                    int aum = 0;
                                    if (mTurnData.pncarta != mTurnData.ncarta) aum = 1;

                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                                    lp.setMargins(posivx[mTurnData.car2] - cpad, (int) ordposy[1][mTurnData.car2], 0, 0);

                                    Ianim2.setLayoutParams(lp);
                                    int l2 = (int) ((int) ((Width() - ((Imonton.getLayoutParams()).width * 2 + cpad * sep)) / 2.0
                                            + (Imonton.getLayoutParams()).width + cpad * sep) + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round((sepm * anchoc / oancho)) -
                                            Math.round((ncarta - njugs * ncarjug + 1 + aum) / 3.0 - 1) * Math.round(sepm * anchoc / oancho));

                                    if (cerrado) {
                                        RotateAnimation anim3 = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        anim3.setRepeatCount(0);
                                        anim3.setDuration((long) (vel / 1.8));
                                        animset.addAnimation(anim3);
                                        Ianim2.setImageBitmap(rback);
                                    } else
                                        Ianim2.setImageResource(getResources().getIdentifier(cardes.getbitmapname(), "drawable", getPackageName()));

                                    Ianim2.invalidate();

                                    Ianim2.setVisibility(View.VISIBLE);

                                    TranslateAnimation anim = new TranslateAnimation(0, l2 - posivx[mTurnData.car2] + cpad, 0, (float) (getmontony() - ordposy[1][mTurnData.car2]));
                                    anim.setInterpolator(new LinearInterpolator());
                                    anim.setRepeatCount(0);

                                    anim.setDuration((long) (vel / 1.8));
                                    animset.addAnimation(anim);
                                    anim.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        public void onAnimationStart(Animation animation) {
                                        }

                                        public void onAnimationEnd(Animation animation) {
                                            Ianim2.setVisibility(View.GONE);
                                            finsetGameplayUI(pausar, cargada, pcerrado);
                                        }
                                    });

                                    Ianim2.startAnimation(animset);
                                } else {
                                    Ianim2.setVisibility(View.GONE);
                                    finsetGameplayUI(pausar, cargada, pcerrado);
                                }
                            }
                        });
                        Ianim2.startAnimation(animset2);
                    } else {
                        // Without animation, the source pile is highlighted in the colour of
                        // mTurnData.hjug, the sender. A take from the first pile also halves the
                        // wait for a live update, e.g. vel 800 gives 400.
                        if (mTurnData.pncarta != mTurnData.ncarta) {
                            Imontonsup.setBackgroundColor(coljug[mTurnData.hjug][0]);
                            if (!cargada) pvel = (int) (pvel * 0.5);
                        } else Idescusup.setBackgroundColor(coljug[mTurnData.hjug][0]);
                    }
                }
                ((TextView) findViewById(R.id.Mens)).setText("");
            }
            // With echar set, the current player's colour marks Imontonsup when comon is true and
            // Idescusup otherwise.
            if (echar) {
                if (comon) Imontonsup.setBackgroundColor(coljug[hjug][0]);
                else Idescusup.setBackgroundColor(coljug[hjug][0]);
            }
            // Buttons and prompt for this player's turn outside a hand end. In open play only the
            // close button shows, if mossel is set. When closed, the laying prompts show, and the
            // combination buttons appear only while this player is not already placing.
            if (!finmano) {
                if (jugando && !cerrado) {
                    if (mossel) findViewById(R.id.buttonCerrar).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonComb0).setVisibility(View.GONE);
                    findViewById(R.id.buttonComb1).setVisibility(View.GONE);
                    findViewById(R.id.buttonOK).setVisibility(View.GONE);
                    if (echar) mens = getString(R.string.echacarta);
                    else mens = getString(R.string.cogecarta);
                } else if (cerrado) {
                    findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
                    if (poniendo) {
                        if (jugpuso == hjug) mens = getString(R.string.pontuscartas);
                        else mens = getString(R.string.oponsuscartas);
                        ((TextView) findViewById(R.id.Mens)).setTextColor(coljug[jugpuso][combpuso]);
                    } else {
                        mens = getString(R.string.poncartas);
                        if (mossel) {
                            findViewById(R.id.buttonComb0).setVisibility(View.VISIBLE);
                            findViewById(R.id.buttonComb1).setVisibility(View.VISIBLE);
                        }
                    }
                    if (mossel) findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
                }
            }
            // Restores the real ncarq after the pre-move drawing above.
            ncarq = mTurnData.ncarq;

        } else {
            // Watching another participant's turn: no prompt and no replay wait.
            mens = "";

            ncarq = mTurnData.ncarq;

            // When comon and echar both arrived set, the next player's first pile is highlighted
            // and both flags cleared. For a live update the pile sound also plays.
            if (comon && echar) {
                int ajug = (hjug + 1);
                if (ajug == njugs) ajug = 0;
                echar = false;
                comon = false;
                dcarmon();
                dncartas();
                Imontonsup.setBackgroundColor(coljug[ajug][0]);
                if (!cargada) psonido(R.raw.monton);
            } else {
                dcarmon();
                dncartas();
            }
            pvel = 0;

        }

        // Restores the real deck counter, then points cardes and antcardes at carta's objects
        // again.
        ncarta = mTurnData.ncarta;

        for (int i = 0; i < nbars * 40; i++) {
            if (mTurnData.cardes.palo == carta[i].palo) if (mTurnData.cardes.valor == carta[i].valor)
                cardes = carta[i];

            if (mTurnData.antcardes.palo == carta[i].palo) if (mTurnData.antcardes.valor == carta[i].valor)
                antcardes = carta[i];
        }

        // An antcardes value of zero stands for no card and is represented by cartacero.
        if (mTurnData.antcardes.valor == 0) antcardes = cartacero;

        // Draws the hands, then paints each laid slot of combination 1 or 2 in its owner's colour.
        // A slot is painted when it belongs to this device's player, was laid by someone else, or
        // its owner has laid that combination. The last dsel2 argument is false only for the
        // newest laid combination (jugpuso, combpuso+1). Unpainted slots get an empty background.
        dcarjug();
        for (int i = 0; i < njugs; i++) {
            for (int ii = 0; ii < ncarjug; ii++) {
                boolean dsel = false;
                if (((puscomb[i][0]) || (puesta[i][ii].jugpues != i) || (i == hjug)) && (puesta[i][ii].bol) && (puesta[i][ii].comb == 1)) {
                    dsel2(i, ii, defsep, defanc, coljug[puesta[i][ii].jugpues][0], (puesta[i][ii].jugpues != jugpuso) || (puesta[i][ii].comb != (combpuso + 1)));
                    dsel = true;
                }

                if (((puscomb[i][1]) || (puesta[i][ii].jugpues != i) || (i == hjug)) && (puesta[i][ii].bol) && (puesta[i][ii].comb == 2)) {
                    dsel2(i, ii, defsep, defanc, coljug[puesta[i][ii].jugpues][1], (puesta[i][ii].jugpues != jugpuso) || (puesta[i][ii].comb != (combpuso + 1)));
                    dsel = true;
                }
                if (!dsel) {
                    int ijug = i;
                    // Other players' view rows skip hjug: i below hjug uses row i+1, and i above
                    // it uses row i. Example with hjug 2 and njugs 4: players 0, 1 and 3 use rows
                    // 1, 2 and 3.
                    if (i < hjug) ijug = i + 1;

                    if (hjug == i) setBackgroundEmpty(Bcartas[ii]);
                    else setBackgroundEmpty(Icartas[ijug][ii]);
                }
            }

            // Reorders the other players' cards; the second argument is false at hand end.
            if (i != hjug) dcarord(i, !finmano);
        }

        // A pvel of -1 means the animation listener calls finsetGameplayUI, so nothing is posted.
        if (pvel >= 0) {
            HandlerOrd.postDelayed(new Runnable() {
                public void run() {
                    finsetGameplayUI(pausar, cargada, pcerrado);
                }
            }, pvel);
        }
    }

    /**
     * Result intent kept for verpartida and crearpartida, which may run later from initonl.
     */
    Intent wdata;

    /**
     * Polling period in milliseconds (12 seconds), used both as the first delay and as the repeat
     * interval.
     */
    int ovel = 12000;
    /**
     * Deferred actions: the inbox choice, the opponent selection and the launch load wait here
     * until initonl reaches onumrec.
     */
    boolean waitingver = false;
    boolean waitingcrear = false;
    boolean waitingload = false;
    /**
     * onCreate clears this when the intent already reports that initonl reached onumrec, which
     * turns all deferring off.
     */
    boolean wait = true;

    /**
     * Runs after the base initonl. While an action waits, it shows the share done, e.g. initonl 3
     * of onumrec 4 shows " 75%". Once loading is complete, it runs each pending action and clears
     * its flag.
     */
    @Override
    public void initonl() {
        super.initonl();
        String srec = " " + Math.round(1.0 * initonl / onumrec * 100.0) + "%";
        if ((waitingver) || (waitingcrear) || (waitingload))
            ((TextView) findViewById(R.id.esperarecords)).setText((getString(R.string.actrecords)) + srec);

        if (initonl >= onumrec) {
            if (waitingver) {
                setViewVisibility();
                dismissSpinner();
                verpartida();
                waitingver = false;
            }
            if (waitingcrear) {
                setViewVisibility();
                dismissSpinner();
                crearpartida();
                waitingcrear = false;
            }
            if (waitingload) {
                setViewVisibility();
                dismissSpinner();
                loadpartida();
                waitingload = false;
            }
        }
    }

    // Sends the turn after a card was taken or discarded; aux is the base class result.
    private void siguientepulsa(int aux, int id) {
        // Sends the turn after the base class finished a take or discard. An aux of 1, or a
        // chinchon in the newest score row, hands the turn to the next participant. Any other
        // result sends it back to this participant with hjug stepped back and pncarta -1, so the
        // echo is applied without a replay. id becomes car2. Polling starts only when aux is 1,
        // and mTurnData is dropped because the next update brings a fresh copy.
        showSpinner();
        boolean chin = false;
        if (npunts > 0) for (int i = 0; i < njugs; i++)
            if (puntuacion[i].chinchon[npunts - 1]) chin = true;

        String ParticipantId;
        if ((aux != 1) && (!chin)) {
            ParticipantId = mMatch.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
            hjug--;
            if (hjug < 0) hjug = njugs - 1;
            pncarta = -1;
        } else ParticipantId = getNextParticipantId();

        inicializa(id);
        showSpinner();
        pausado = true;
        Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, mMatch.getMatchId(), mTurnData.persist(), ParticipantId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                processResult(result);
            }
        });
        if ((!tscheluded) && (aux == 1)) {
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, ovel, ovel);
            tscheluded = true;
            loading = false;
        }
        mTurnData = null;
    }

    /**
     * The base result decides where the turn goes; this override always returns 0.
     */
    @Override
    protected int finechar(int id, boolean dibcarta) {
        siguientepulsa(super.finechar(id, dibcarta), id);
        return 0;
    }

    @Override
    protected int finechar2() {
        siguientepulsa(super.finechar2(), -1);
        return 0;
    }

    /**
     * Records the pile counters and cardes before the base changes them, so the turn can carry the
     * pre-move state. Taps reach the base only during this device's turn. A positive base result
     * sends the turn and returns 1; everything else returns 0.
     */
    @Override
    protected int pulsa(int id) {

        pncarq = ncarq;
        pncarta = ncarta;
        pcardes = cardes;
        if (isDoingTurn) {
            int aux = super.pulsa(id);
            if (aux > 0) {
                // Pile taps (1001, 1002) are no hand slot: the turn data carries -1 for them.
                siguientepulsa(aux, id < ncarjug ? id : -1);
                return 1;
            } else return 0;
        } else return 0;
    }

    /**
     * In a closed game, the hand ends when jug is the player just before jugcerr, wrapping. With
     * njugs 3, jugcerr 0 needs jug 2 and jugcerr 2 needs jug 1. Then the scores are added, finmano
     * is set and the turn passes on with polling started.
     */
    private void siguiente(int jug) {
        if (cerrado) {
            if ((jug == jugcerr - 1) || ((jug == (njugs - 1)) && (jugcerr == 0))) {
                sumpuns(false, 1);
                finmano = true;
                String ParticipantId = getNextParticipantId();
                if (!tscheluded) {
                    timer = new Timer();
                    myTimerTask = new MyTimerTask();
                    timer.schedule(myTimerTask, ovel, ovel);
                    tscheluded = true;
                    loading = false;
                }

                inicializa(-1);
                showSpinner();
                pausado = true;
                Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, mMatch.getMatchId(), mTurnData.persist(), ParticipantId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                        processResult(result);
                    }
                });
            }
        }
    }

    /**
     * Handles laying combinations in a closed game, where jug is the player whose cards are laid.
     * It returns false when it hands over to siguiente, and true otherwise, including when input
     * is ignored.
     */
    @Override
    protected boolean poncar(int jug) {
        pncarta = -1;
        if (isDoingTurn) {
            if (!pausado) {
                String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
                String ParticipantId = "";
                boolean comb;
                // Second-combination path. jug is either the closer whose first combination is
                // already laid, or the player just before hjug, wrapping, so with hjug 0 that is
                // njugs-1.
                if ((jug == jugcerr && puscomb[jug][0]) || (jug == hjug - 1) || ((jug == njugs - 1) && (hjug == 0))) {
                    // If no cards are marked ligada 2, laying ends through siguiente.
                    if (combpuso == 0) {
                        comb = false;
                        for (int i = 0; i < ncarjug; i++) {
                            if (ligada[jug][i] == 2) comb = true;
                        }
                        if (!comb) {
                            siguiente(jug);
                            return false;
                        }
                        // Unless this device is both the closer and the last to lay, the turn
                        // returns to itself with hjug stepped back. Otherwise it passes on and
                        // polling starts.
                        if (hjug != jugcerr || jugpuso != hjug) {
                            atenuar();
                            ParticipantId = mMatch.getParticipantId(playerId);
                            hjug--;
                            if (hjug < 0) hjug = njugs - 1;
                        } else {
                            isDoingTurn = false;
                            ParticipantId = getNextParticipantId();
                            if (!tscheluded) {
                                timer = new Timer();
                                myTimerTask = new MyTimerTask();
                                timer.schedule(myTimerTask, ovel, ovel);
                                tscheluded = true;
                                loading = false;
                            }
                        }
                        if (hjug < 0) hjug = njugs - 1;

                        psonido(R.raw.comb);

                        // Lays combination 1 and records it as the newest. When esc[jug][1] is
                        // set, it copies the minmaxesc results into palpuso, minpuso and maxpuso.
                        puscomb[jug][1] = true;
                        dcarpone(jug, 1);
                        poniendo = true;
                        combpuso = 1;
                        escpuso = esc[jug][1];
                        if (escpuso) {
                            minmaxesc(jug, 1);
                            palpuso = palmm;
                            minpuso = minmm;
                            maxpuso = maxmm;
                            jugpesc = -1;
                        }

                    } else if (combpuso == 1) {
                        // combpuso 1 means the second combination is already laid, so laying ends
                        // through siguiente.
                        atenuar();
                        siguiente(jug);
                        return false;
                    } else if (combpuso == -1) {
                        // combpuso -1 lays nothing; the turn just passes on with polling.
                        isDoingTurn = false;
                        ParticipantId = getNextParticipantId();

                        if (!tscheluded) {
                            timer = new Timer();
                            myTimerTask = new MyTimerTask();
                            timer.schedule(myTimerTask, ovel, ovel);
                            tscheluded = true;
                            loading = false;
                        }
                    }
                } else {
                    // First-combination path, which needs cards marked ligada 1 for jug. If there
                    // are none, or pusotodas is true for the next player, laying ends through
                    // siguiente. Otherwise combination 0 is laid, jug becomes jugpuso, and the
                    // turn passes on.
                    comb = false;
                    int ajug = (hjug + 1);
                    if (ajug == njugs) ajug = 0;
                    for (int i = 0; i < ncarjug; i++) {
                        if (ligada[jug][i] == 1) comb = true;
                    }
                    if ((!comb) || (pusotodas(ajug))) {
                        siguiente(jug);
                        return false;
                    }
                    psonido(R.raw.comb);
                    puscomb[jug][0] = true;
                    dcarpone(jug, 0);
                    poniendo = true;
                    jugpuso = jug;
                    combpuso = 0;
                    escpuso = esc[jug][0];
                    if (escpuso) {
                        minmaxesc(jug, 0);
                        palpuso = palmm;
                        minpuso = minmm;
                        maxpuso = maxmm;
                        jugpesc = -1;
                    }
                    isDoingTurn = false;
                    ParticipantId = getNextParticipantId();
                    if (!tscheluded) {
                        timer = new Timer();
                        myTimerTask = new MyTimerTask();
                        timer.schedule(myTimerTask, ovel, ovel);
                        tscheluded = true;
                        loading = false;
                    }
                }

                // The state is copied with car2 -1 and sent to ParticipantId.
                inicializa(-1);
                showSpinner();
                pausado = true;
                Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, mMatch.getMatchId(), mTurnData.persist(), ParticipantId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                        processResult(result);
                    }
                });

            }
        }
        return true;
    }

    /**
     * Acts only during this device's turn and while not pausado. If jug is marked in menos, laying
     * moves on through siguiente(jugpus). Otherwise the turn passes to the next participant and
     * polling starts.
     */
    @Override
    protected void pone(int jugpus, int jug, int comb, int palp, boolean escal, boolean recom) {
        pncarta = -1;
        if (isDoingTurn) {
            if (!pausado) {
                if (menos[jug]) siguiente(jugpus);
                else {
                    showSpinner();
                    String ParticipantId = getNextParticipantId();

                    inicializa(-1);
                    showSpinner();
                    pausado = true;
                    isDoingTurn = false;
                    Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, mMatch.getMatchId(), mTurnData.persist(), ParticipantId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                            processResult(result);
                        }
                    });
                    if (!tscheluded) {
                        timer = new Timer();
                        myTimerTask = new MyTimerTask();
                        timer.schedule(myTimerTask, ovel, ovel);
                        tscheluded = true;
                        loading = false;
                    }

                }
            }
        }
    }

    /**
     * After the base handles the win, posts the player's statistics to seven leaderboards when
     * suma is set. opond is scaled by ten and truncated, e.g. 2.35 gives 23.
     */
    @Override
    protected void gana(int jug, boolean chinchon, boolean perder, boolean suma) {
        super.gana(jug, chinchon, perder, suma);
        if (suma) {
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_chinchones_jugador), ocjug);
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_chinchones_oponente), ocord);
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas), opart);
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas), operd);
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas), ogan);
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_victorias_ponderadas), (long) (opond * 10.0f));
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_mejor_puntuacin), omjpar);
        }

    }

    /**
     * Left empty, so calls to ordenador do nothing in this activity.
     */
    @Override
    public void ordenador(int jug, int vvel) {
    }


    /**
     * Prompt text that finsetGameplayUI puts into the Mens view; setGameplayUI sets it.
     */
    String mens = "";

    public void showSpinner() {
        ((TextView) findViewById(R.id.esperarecords)).setText("");
        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
    }

    public void dismissSpinner() {
        findViewById(R.id.progressLayout).setVisibility(View.GONE);
    }

    // Alert dialog we use to show errors and informational messages
    private AlertDialog mAlertDialog;

    // Show a message to the player when an error happens. This could be an
    // error that happened during sign in, inviting players, taking turns,
    // rematching...
    public void showWarning(String message, boolean exit) {
        // Build an alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // With exit true, OK closes the activity. Each call replaces mAlertDialog, so
        // setViewVisibility can dismiss only the latest dialog on sign-out.
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (exit) finish();
                    }
                });

        mAlertDialog = alertDialogBuilder.create();

        // Display the alert dialog on screen
        mAlertDialog.show();
    }

    /**
     * True when bID came from the launching intent and false when restored from saved state. Only
     * then may the load be deferred, and it becomes cargada for the first updateMatch.
     */
    boolean bcarga;

    // This is a helper function that will do all the setup that depends on
    // the GoogleApiClient object being connected.
    @Override
    public void onConnected(Bundle connectionHint) {
        // A match id to open is loaded now, or deferred through waitingload on a fresh launch
        // while records still load. Without one, the match-up screen appears. The listeners
        // registered below deliver invitations and pushed match updates.
        super.onConnected(connectionHint);
        if (bID != null) {
            if (bcarga && wait && (initonl < onumrec)) waitingload = true;
            else
                loadpartida();
        } else {
            dismissSpinner();
            findViewById(R.id.matchup_layout).setVisibility(View.VISIBLE);
            setViewVisibility();
        }
        // register listener so we are notified if we receive an invitation to
        // play
        // while we are in the game
        Games.Invitations.registerInvitationListener(mGoogleApiClient, this);

        // register listener so we are notified if we receive a match update
        Games.TurnBasedMultiplayer.registerMatchUpdateListener(mGoogleApiClient,
                this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away and refreshes the screen, which shows the login views until the
        // connection is back.
        mGoogleApiClient.connect();
        setViewVisibility();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Automatic resolution is tried only on the first failure or after the sign-in button was
        // pressed. Both flags are then cleared, so later failures just leave the login views up.
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // Sign in has failed. So show the user the sign-in button
        // so they can try again.
        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // Attempt to resolve the connection failure using BaseGameUtils.
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, getString(R.string.signin_other_error))) {
                mResolvingConnectionFailure = false;
            }
        }
        dismissSpinner();
        setViewVisibility();
    }


    @Override
    public void onSaveInstanceState(Bundle outstate) {

        // Stores the open match id under "Id" only when no deferred action is pending; onCreate
        // reads it back into bID with bcarga false.
        if ((mMatch != null) && (!waitingload) && (!waitingver) && (!waitingcrear))
            outstate.putString("Id", mMatch.getMatchId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate. If the intent reports initonl already at
        // onumrec, nothing will be deferred.
        Bundle receiveParams = getIntent().getExtras();
        if (receiveParams.getInt("Initonl", 0) >= onumrec) wait = false;

        // These fields are set before super.onCreate, so they already hold the online values while
        // it runs.
        online = true;
        pausado = true;
        pcardes = cartacero;
        pncarta = -1;
        pncarq = -1;

        super.onCreate(savedInstanceState);

        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

        int TSize, ancho;
        // Text size and button width come from the shorter screen side: TSize is a 22nd of it and
        // the width is half. Example 1080 x 1920: TSize 49, width 540, height (int)(49*2.4) = 117,
        // vertical margins 12.
        if (Width() < Height()) {
            TSize = Width() / 22;
            ancho = Width() / 2;
        } else {
            TSize = Height() / 22;
            ancho = Height() / 2;
        }
        LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(ancho, (int) (TSize * 2.4));
        buttonparam.setMargins(0, TSize / 4, 0, TSize / 4);
        findViewById(R.id.sign_out_button).setLayoutParams(buttonparam);
        findViewById(R.id.startMatchButton).setLayoutParams(buttonparam);
        findViewById(R.id.checkGamesButton).setLayoutParams(buttonparam);

        ((Button) findViewById(R.id.sign_out_button)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
        ((Button) findViewById(R.id.startMatchButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
        ((Button) findViewById(R.id.checkGamesButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);

        ((TextView) findViewById(R.id.name_field)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize / 1.25));

        cargar = false;
        ncarta = 0;
        findViewById(R.id.LayoutP).setVisibility(View.GONE);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        // Set up the UI listeners for the sign in/out buttons.
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        findViewById(R.id.progressLayout).setOnClickListener(this);

        findViewById(R.id.LayoutNoturno).setOnClickListener(this);

        // A long press on LayoutNoturno opens the context menu.
        registerForContextMenu((RelativeLayout) findViewById((R.id.LayoutNoturno)));



        // A restored activity reopens the match it saved; a new one takes the id from the intent,
        // which may be absent.
        if (savedInstanceState != null) {
            bID = savedInstanceState.getString("Id");
            bcarga = false;
        } else {
            bID = receiveParams.getString("Id");
            bcarga = true;
        }
    }

    // Handle the check game button press
    @SuppressWarnings("unused")
    public void onCheckGamesClicked(View view) {
        //Limpiar contenido marcador.
        for (int i = 0; i < njugs; i++) {
                ((TextView) findViewById(getResources().getIdentifier( "TM_Jug"+i, "id",
                        getPackageName()))).setText(nombres[i]);
            // Twelve score cells per player, named TM_i_j, are cleared, and each player's name
            // header is reset.
            for (int ii = 0; ii<12; ii++)
                ((TextView) findViewById(getResources().getIdentifier( "TM_"+i+"_"+ii, "id",
                    getPackageName()))).setText("");
        }
        // nuevo(false) resets the local game before another match is opened.
        nuevo(false);

        Intent intent = Games.TurnBasedMultiplayer.getInboxIntent(mGoogleApiClient);
        startActivityForResult(intent, RC_LOOK_AT_MATCHES);
    }

    // Handle the start match button press.
    @SuppressWarnings("unused")
    public void onStartMatchClicked(View view) {
        //Limpiar contenido marcador.
        for (int i = 0; i < njugs; i++) {
            // Clears vmarc so a new match starts with no hand marked as handled.
            vmarc[i]=false;
            ((TextView) findViewById(getResources().getIdentifier( "TM_Jug"+i, "id",
                    getPackageName()))).setText(nombres[i]);
            for (int ii = 0; ii<12; ii++)
                ((TextView) findViewById(getResources().getIdentifier( "TM_"+i+"_"+ii, "id",
                        getPackageName()))).setText("");
        }
            nuevo(false);
        // The picker allows exactly one opponent (minimum and maximum 1) and offers automatching.
        Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(
                mGoogleApiClient, 1, 1, true);

        startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    // Handle cancel match button press.
    @Override
    public void onCancelar() {
        // The negative button carries the "si" text and performs the cancel. If polling was on, it
        // stops and loading is set. That keeps pushed updates and update results from calling
        // updateMatch until the cancel result clears loading.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ocancelar))
                .setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSpinner();

                        if (tscheluded) {
                            timer.cancel();
                            timer = null;
                            tscheluded = false;
                            loading = true;
                        }

                        Games.TurnBasedMultiplayer.cancelMatch(mGoogleApiClient,
                                mMatch.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.CancelMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.CancelMatchResult result) {
                                processResult(result);
                            }
                        });

                        isDoingTurn = false;
                        setViewVisibility();
                    }
                })
                .setPositiveButton(getString(R.string.no), null).show();
    }

    // Handle sign-in and sign out button clicks
    @Override
    public void onClick(View v) {
        // The base handles its own views first; only the two sign-in buttons are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sign_in_button:
                // start the asynchronous sign in flow
                mSignInClicked = true;
                findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                // connect is asynchronous; onConnected or onConnectionFailed continues the flow.
                mGoogleApiClient.connect();
                break;
            case R.id.sign_out_button:
                // sign out.
                mSignInClicked = false;
                Games.signOut(mGoogleApiClient);
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }

                // show sign-in button, hide the sign-out button
                setViewVisibility();
                break;
        }
    }

    @Override
    public void onStart() {
        // The spinner shows before super.onStart. onConnected without a match id, and
        // onConnectionFailed, dismiss it.
        showSpinner();
        super.onStart();
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        wdata = data;

        if (request == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (response == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in
                // failed.
                BaseGameUtils.
                        showActivityResultError(this,
                                request, response, R.string.signin_other_error);
            }
        } else if (request == RC_LOOK_AT_MATCHES) {
            if (response == RESULT_OK) {
                // Until the records are loaded, and while deferring is on, the choice is parked in
                // waitingver and the spinner shown.
                if ((initonl < onumrec) && wait) {
                    waitingver = true;
                    setViewVisibility();
                } else
                    verpartida();

            }
        } else if (request == RC_SELECT_PLAYERS) {
            if (response == RESULT_OK) {
                if ((initonl < onumrec) && wait) {
                    waitingcrear = true;
                    setViewVisibility();
                } else
                    crearpartida();
            }
        }
    }

    /**
     * Reads the chosen match from wdata. A match with data is applied as loaded (cargada true). A
     * match without data hasn't started and gets its first turn from startMatch. Nothing happens
     * when the extra is missing.
     */
    public void verpartida() {
        TurnBasedMatch match = wdata
                .getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
        if (match != null) {
            if (match.getData() != null) {
                // The match has already started, so just update it
                updateMatch(match, true);
            } else startMatch(match);
        }
    }

    /**
     * Builds the match from the picker result: the invited ids, plus automatch criteria only when
     * a minimum above zero was chosen, with exclusive bit mask 0. The result goes to
     * processResult(InitiateMatchResult).
     */
    public void crearpartida() {

        ArrayList<String> invitees = wdata
                .getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

        int minAutoMatchPlayers = wdata.getIntExtra(
                Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = wdata.getIntExtra(
                Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

        Bundle autoMatchCriteria = null;
        if (minAutoMatchPlayers > 0)
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);

        TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
                .addInvitedPlayers(invitees)
                .setAutoMatchCriteria(autoMatchCriteria).build();

        Games.TurnBasedMultiplayer.createMatch(mGoogleApiClient, tbmc).setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
                        processResult(result);
                    }
                }
        );
        showSpinner();
    }

    public void startMatch(TurnBasedMatch match) {
        // The first turn is built from the locally prepared game, which nuevo reset before the
        // picker opened, with no hand slot.
        mTurnData = new DataTurn();

        inicializa(-1);
        mMatch = match;

        String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);

        String ParticipantId;

        // When another player opens, the first turn goes to the next participant and polling
        // starts. Otherwise it is sent back to this participant with hjug stepped back one, so the
        // receiving side lands on hjug again.
        if (jugemp != hjug) {
            ParticipantId = getNextParticipantId();
            if (!tscheluded) {
                timer = new Timer();
                myTimerTask = new MyTimerTask();
                timer.schedule(myTimerTask, ovel, ovel);
                tscheluded = true;
                loading = false;
            }
        } else {
            mTurnData.hjug = hjug - 1;
            if (mTurnData.hjug < 0) mTurnData.hjug = njugs - 1;
            ParticipantId = mMatch.getParticipantId(playerId);
        }
        showSpinner();

        Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, match.getMatchId(),
                mTurnData.persist(), ParticipantId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                processResult(result);
            }
        });
    }

    /**
     * Get the next participant. In this function we assume that we are
     * round-robin, with all known players going before all automatch players.
     *
     * @return participantId of next player, or null if automatching
     */
    public String getNextParticipantId() {
        String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        String myParticipantId = mMatch.getParticipantId(playerId);

        ArrayList<String> participantIds = mMatch.getParticipantIds();

        int desiredIndex = -1;

        // Example: with ids [a, b] and this player b, the index becomes 2, past the end. The
        // result is then a when no automatch slots remain, and null otherwise.
        for (int i = 0; i < participantIds.size(); i++) {
            if (participantIds.get(i).equals(myParticipantId)) {
                desiredIndex = i + 1;
            }
        }

        if (desiredIndex < participantIds.size()) {
            return participantIds.get(desiredIndex);
        }

        if (mMatch.getAvailableAutoMatchSlots() <= 0) {
            // You've run out of automatch slots, so we start over.
            return participantIds.get(0);
        } else {
            // You have not yet fully automatched, so null will find a new
            // person.
            return null;
        }
    }

    /**
     * Routes a match by status. Non-active matches show a message or toast and stop polling, and a
     * completed match this participant hasn't finished is acknowledged with finishMatch. An active
     * match is applied with pausar false on this participant's turn, stopping polling, or true on
     * another's, starting polling. An invitation or any other turn status drops mTurnData and
     * refreshes the screen.
     */
    public void updateMatch(TurnBasedMatch match, boolean cargada) {
        mMatch = match;

        int status = match.getStatus();
        int turnStatus = match.getTurnStatus();

        switch (status) {
            case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING:
                showWarning(getString(R.string.oenespera), false);
                if (tscheluded) {
                    if (timer != null) timer.cancel();
                    timer = null;
                    tscheluded = false;
                }
                return;
            case TurnBasedMatch.MATCH_STATUS_EXPIRED:
                showWarning(getString(R.string.oexpirado), false);
                return;
            case TurnBasedMatch.MATCH_STATUS_COMPLETE:
                if (turnStatus != TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE) {
                    // The last state is unpersisted first, then finishMatch completes this
                    // participant's part.
                    mTurnData = DataTurn.unpersist(mMatch.getData());
                    if (tscheluded) {
                        if (timer != null) timer.cancel();
                        timer = null;
                        tscheluded = false;
                    }
                    Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient, mMatch.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                            processResult(result);
                        }
                    });
                }

                // The board is hidden and the match-up shown whether or not finishMatch was sent.
                findViewById(R.id.LayoutP).setVisibility(View.GONE);
                findViewById(R.id.matchup_layout).setVisibility(View.VISIBLE);

                Toast.makeText(this, getString(R.string.ofinalizado), Toast.LENGTH_SHORT).show();
                return;
            case TurnBasedMatch.MATCH_STATUS_CANCELED:
                Toast.makeText(this, getString(R.string.ocancelada), Toast.LENGTH_SHORT).show();
                mMatch = null;
                if (tscheluded) {
                    if (timer != null) timer.cancel();
                    timer = null;
                    tscheluded = false;
                }
                setViewVisibility();
                return;
        }

        // OK, it's active. Check on turn status.
        switch (turnStatus) {
            case TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN:
                // On this participant's turn there is nothing to wait for, so polling stops.
                mTurnData = DataTurn.unpersist(mMatch.getData());
                if (tscheluded) {
                    if (timer != null) timer.cancel();
                    timer = null;
                    tscheluded = false;
                }
                setGameplayUI(false, cargada);
                return;

            case TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN:
                // While another participant moves, the state is shown and polling starts.
                mTurnData = DataTurn.unpersist(mMatch.getData());
                setGameplayUI(true, cargada);
                if (!tscheluded) {
                    timer = new Timer();
                    myTimerTask = new MyTimerTask();
                    timer.schedule(myTimerTask, ovel, ovel);
                    tscheluded = true;
                    loading = false;
                }
                return;
            case TurnBasedMatch.MATCH_TURN_STATUS_INVITED:
                showWarning(getString(R.string.oinvitaciones), false);
                // After the warning, control falls to the end, which drops mTurnData and refreshes
                // the screen.
                break;
        }

        mTurnData = null;

        setViewVisibility();
    }

    // Loads the match whose id was stored in bID.
    public void loadpartida() {
        // loading must be set for processResult(LoadMatchResult) to act on the answer; it also
        // stops MyTimerTask from sending a second load.
        loading = true;
        Games.TurnBasedMultiplayer.loadMatch(mGoogleApiClient, bID).setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.LoadMatchResult result) {
                processResult(result);
            }
        });
    }

    // Handles the result of cancelling a match.
    private void processResult(TurnBasedMultiplayer.CancelMatchResult result) {
        dismissSpinner();

        // A failed status leaves the match open, and checkStatusCode has already shown the
        // message.
        if (!checkStatusCode(null, result.getStatus().getStatusCode())) {
            return;
        }

        isDoingTurn = false;
        mMatch = null;

        Toast.makeText(this, getString(R.string.osecancelada), Toast.LENGTH_SHORT).show();

        // Clears the loading flag that onCancelar may have set, re-enabling polling and pushed
        // updates.
        loading = false;
        setViewVisibility();
    }

    private void processResult(TurnBasedMultiplayer.InitiateMatchResult result) {
        TurnBasedMatch match = result.getMatch();
        dismissSpinner();

        // A new or joined match: data that has already started is applied; otherwise startMatch
        // sends the first turn.
        if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
            return;
        }

        if (match.getData() != null) {
            // The match has already started, so just update it
            updateMatch(match, true);
        } else startMatch(match);
    }

    /**
     * Result of a takeTurn or finishMatch. isDoingTurn follows the returned match. When the turn
     * came back to this participant, the match is applied again unless a load is pending;
     * otherwise only the screen is refreshed.
     */
    public void processResult(TurnBasedMultiplayer.UpdateMatchResult result) {
        TurnBasedMatch match = result.getMatch();
        dismissSpinner();
        if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
            return;
        }
        isDoingTurn = (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);

        if (isDoingTurn) {
            if (!loading) updateMatch(match, false);
        } else setViewVisibility();
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Notify the player who sent the invitation.
        Toast.makeText(this, getString(R.string.oinvitacionrec) + invitation.getInviter().getDisplayName(), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        Toast.makeText(this, getString(R.string.oinvitacionret), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
        // Pushed updates: only the open match is applied, and not while a load is pending. Updates
        // for other matches, or with none open, only give a toast.
        if (mMatch != null) {
            if (match.getMatchId().equals(mMatch.getMatchId())) {
                if (!loading) updateMatch(match, false);
            } else Toast.makeText(this, getString(R.string.oactualizadaot), Toast.LENGTH_SHORT).show();
        } else Toast.makeText(this, getString(R.string.oactualizada), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTurnBasedMatchRemoved(String matchId) {
        Toast.makeText(this, getString(R.string.oeliminada), Toast.LENGTH_SHORT).show();
    }

    // Shows an error message in a dialog.
    public void showErrorMessage(TurnBasedMatch match,
                                 int statusCode,
                                 String stringId) {

        // Shows the text as a warning that doesn't close the activity; match and statusCode are
        // not used.
        showWarning(stringId, false);
    }

    // Returns false if something went wrong, probably. This should handle
    // more cases, and probably report more accurate results.
    private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {


        // OK and deferred both count as success. An inactive match also clears mMatch and stops
        // polling. Every other code shows its message, and the method returns false.
        switch (statusCode) {
            case GamesStatusCodes.STATUS_OK:
                return true;
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED:
                // This is OK; the action is stored by Google Play Services and
                // will
                // be dealt with later.
                return true;
            case GamesStatusCodes.STATUS_INTERNAL_ERROR:
                showErrorMessage(match, statusCode,
                        "Error: " + "STATUS_INTERNAL_ERROR");
                break;
            case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER:
                showErrorMessage(match, statusCode,
                        "Error: "
                                + "MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER");
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_ALREADY_REMATCHED:
                showErrorMessage(match, statusCode,
                        "Error: " + "STATUS_MATCH_ERROR_ALREADY_REMATCHED");
                break;
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED:
                showErrorMessage(match, statusCode,
                        "Error: "
                                + "STATUS_NETWORK_ERROR_OPERATION_FAILED");
                break;
            case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED:
                showErrorMessage(match, statusCode,
                        "Error: " + "STATUS_CLIENT_RECONNECT_REQUIRED");
                break;
            case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INACTIVE_MATCH:
                showWarning(getString(R.string.oinactiva), false);
                mMatch = null;
                if (tscheluded) {
                    if (timer != null) timer.cancel();
                    timer = null;
                    tscheluded = false;
                }
                setViewVisibility();
                return false;
            case GamesStatusCodes.STATUS_MATCH_ERROR_LOCALLY_MODIFIED:
                showErrorMessage(match, statusCode,
                        "Error: "
                                + "STATUS_MATCH_ERROR_LOCALLY_MODIFIED");
                break;
            default:
                showErrorMessage(match, statusCode,
                        "Error: Estado no esperado");
                break;
        }

        return false;
    }

    private void processResult(TurnBasedMultiplayer.LoadMatchResult result) {
        // Acts only when this activity set loading; a result that arrives after loading was
        // cleared is dropped. isDoingTurn follows the match. The match is applied on this
        // participant's turn or for the first load of bID, whose bcarga becomes cargada. Poll
        // results during another's turn leave the screen alone.
        if (loading) {
            TurnBasedMatch match = result.getMatch();

            if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
                return;
            }
            isDoingTurn = (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);

            if (isDoingTurn || (bID != null)) {
                boolean carga = false;
                if (bID != null) {
                    bID = null;
                    carga = bcarga;
                }
                // bID was cleared just above, so the spinner closes here only on this
                // participant's turn.
                if (isDoingTurn || (bID != null)) dismissSpinner();

                updateMatch(match, carga);

            }
            loading = false;
        }
    }

    /**
     * Timer task that runs on the Timer's own thread. While a match is open and no load is
     * pending, it sets loading and asks for the match; the answer reaches
     * processResult(LoadMatchResult).
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mMatch != null) {
                if (!loading) {
                    loading = true;
                    Games.TurnBasedMultiplayer.loadMatch(mGoogleApiClient, mMatch.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.LoadMatchResult result) {
                            processResult(result);
                        }
                    });
                }
            }
        }
    }


    @Override
    public void onPause() {
        // The timer is cancelled but tscheluded is kept, so onResume restarts polling; loading is
        // cleared so the new timer can poll.
        super.onPause();
        if (tscheluded) {
            timer.cancel();
            timer=null;
            loading=false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh Timer and task are needed, because a cancelled Timer can't be scheduled again.
        if ((tscheluded)&&(timer==null)) {
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, ovel, ovel);
        }
    }


    /**
     * Holder of the state exchanged between participants, with persist and unpersist as its byte
     * form. Its array sizes come from maxjugs, ncarjug and maxpun of the enclosing class, plus 80
     * card slots.
     */
    public static class DataTurn {

        boolean pausado;
        boolean demostracion;
        int ojug;
        boolean finmano;
        int ncarta;
        int ncarq;
        int pncarta;
        int pncarq;
        int jugemp;
        int hjug;
        int nbars;
        int njugs;
        int car2;
        int jugcerr;
        int npunts;
        int jugpesc;
        int jugpuso;
        int combpuso;
        int minpuso;
        int palpuso;
        int maxpuso;
        boolean echar;
        boolean comon;
        boolean reeng;
        boolean descu;
        boolean dvuel;
        boolean escpuso;
        boolean pusohjug;
        boolean cerrfin;
        boolean jugando;
        boolean poniendo;
        boolean cerrado;
        boolean redib;
        boolean ddorso;
        boolean sumo;
        tcarta cardes;
        tcarta antcardes;
        tcarta pcardes;
        /**
         * The constructor replaces this with a new array of the same size.
         */
        boolean[] vmarc=new boolean[maxjugs];
        boolean[][] puscomb;
        boolean[][] esc;

        tpunt[] puntuacion;
        tpuesta[][] puesta;
        tcarta[] carta;
        tcarta[][] cartasjug;
        boolean[] menos;
        String msgonline;
        int vonline;
        int[][] ligada;
        String mens;

        /**
         * Score history of one player, one entry per round, with room for maxpun+1 rounds.
         */
        public class tpunt {
            int[] punts = new int[maxpun + 1];
            boolean[] regan = new boolean[maxpun + 1];
            boolean[] chinchon = new boolean[maxpun + 1];
        }

        /**
         * Only value and suit; the activity maps these back onto its own card objects by comparing
         * both.
         */
        public class tcarta {
            int valor;
            int palo;

            public tcarta(int valor, int palo) {
                this.valor = valor;
                this.palo = palo;
            }
        }

        public class tpuesta {
            boolean bol;
            int jugpues;
            int comb;

        }

        /**
         * Every slot is filled with an object, so unpersist and inicializa can set fields without
         * null checks. cartasjug gets ncarjug+1 columns, while puesta and ligada get ncarjug.
         */
        public DataTurn() {
            carta = new tcarta[80];
            cartasjug = new tcarta[maxjugs][ncarjug + 1];
            cardes = new tcarta(0, 0);
            antcardes = new tcarta(0, 0);
            menos = new boolean[maxjugs];
            ligada = new int[maxjugs][ncarjug];
            pcardes = new tcarta(0, 0);
            puntuacion = new tpunt[maxjugs];
            puesta = new tpuesta[maxjugs][ncarjug];
            puscomb = new boolean[maxjugs][2];
            esc = new boolean[7][2];
            vmarc=new boolean[maxjugs];
            msgonline="";

            for (int i = 0; i < 80; i++)
                carta[i] = new tcarta(0, 0);
            for (int i = 0; i < maxjugs; i++)
                puntuacion[i] = new tpunt();
            for (int i = 0; i < maxjugs; i++) for (int ii = 0; ii <= ncarjug; ii++) {
                cartasjug[i][ii] = new tcarta(0, 0);
                if (ii < ncarjug) puesta[i][ii] = new tpuesta();
            }
        }

        /**
         * Writes the state as JSON with flat keys: plain names for scalars, and array indices
         * built into the key. For example, player 1's round 0 points go under "1puntuacionpunts0"
         * and player 0's card 5 value under "carta0valor5". Only njugs players, npunts rows and
         * nbars*40 cards are written. A JSONException is printed, and whatever was put before it
         * is still returned.
         */
        public byte[] persist() {
            JSONObject retVal = new JSONObject();
            try {
                retVal.put("pausado", pausado);
                retVal.put("demostracion", demostracion);
                retVal.put("ojug", ojug);
                retVal.put("finmano", finmano);
                retVal.put("ncarta", ncarta);
                retVal.put("ncarq", ncarq);
                retVal.put("pncarta", pncarta);
                retVal.put("pncarq", pncarq);
                retVal.put("jugemp", jugemp);
                retVal.put("hjug", hjug);
                retVal.put("nbars", nbars);
                retVal.put("njugs", njugs);
                retVal.put("jugcerr", jugcerr);
                retVal.put("npunts", npunts);
                retVal.put("jugpesc", jugpesc);
                retVal.put("jugpuso", jugpuso);
                retVal.put("combpuso", combpuso);
                retVal.put("minpuso", minpuso);
                retVal.put("palpuso", palpuso);
                retVal.put("maxpuso", maxpuso);
                retVal.put("echar", echar);
                retVal.put("comon", comon);
                retVal.put("reeng", reeng);
                retVal.put("descu", descu);
                retVal.put("dvuel", dvuel);
                retVal.put("escpuso", escpuso);
                retVal.put("pusohjug", pusohjug);
                retVal.put("cerrfin", cerrfin);
                retVal.put("jugando", jugando);
                retVal.put("poniendo", poniendo);
                retVal.put("cerrado", cerrado);
                retVal.put("redib", redib);
                retVal.put("ddorso", ddorso);
                retVal.put("sumo", sumo);


                retVal.put("cardesvalor", cardes.valor);
                retVal.put("cardespalo", cardes.palo);
                retVal.put("pcardesvalor", pcardes.valor);
                retVal.put("pcardespalo", pcardes.palo);
                for (int i = 0; i < njugs; i++) {
                    retVal.put("vmarc"+i, vmarc[i]);
                    for (int ii = 0; ii < npunts; ii++) {
                        retVal.put(i + "puntuacionpunts" + ii, puntuacion[i].punts[ii]);
                        retVal.put(i + "puntuacionregan" + ii, puntuacion[i].regan[ii]);
                        retVal.put(i + "puntuacionchinchon" + ii, puntuacion[i].chinchon[ii]);
                    }
                }
                for (int i = 0; i < nbars * 40; i++) {
                    retVal.put("cartavalor" + i, carta[i].valor);
                    retVal.put("cartapalo" + i, carta[i].palo);
                }
                for (int i = 0; i < njugs; i++) {
                    retVal.put("menos" + i, menos[i]);
                    for (int ii = 0; ii < ncarjug; ii++) {
                        retVal.put("carta" + i + "valor" + ii, cartasjug[i][ii].valor);
                        retVal.put("carta" + i + "palo" + ii, cartasjug[i][ii].palo);
                        retVal.put(i + "ligada" + ii, ligada[i][ii]);
                        retVal.put(i + "puesta" + ii + "bol", puesta[i][ii].bol);
                        retVal.put(i + "puesta" + ii + "jugpues", puesta[i][ii].jugpues);
                        retVal.put(i + "puesta" + ii + "comb", puesta[i][ii].comb);
                    }
                    for (int ii = 0; ii < 2; ii++) {
                        retVal.put(i + "esc" + ii, esc[i][ii]);
                        retVal.put(i + "puscomb" + ii, puscomb[i][ii]);
                    }
                }
                retVal.put("mesg", mens);

                // A fixed vonline and message go with every turn; setGameplayUI compares the
                // received vonline against its limits.
                retVal.put("vonline", 3001);
                retVal.put("msgonline", "CHINCHON: ES NECESARIO ACTUALIZAR LA APP. VISITA PLAY STORE");
                retVal.put("antcardesvalor", antcardes.valor);
                retVal.put("antcardespalo", antcardes.palo);
                retVal.put("car2", car2);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String st = retVal.toString();
            // Encoded as UTF-16, which in Java starts with a byte-order mark; unpersist tries this
            // encoding first.
            return st.getBytes(Charset.forName("UTF-16"));
        }

        /**
         * Inclusive range check. A value outside throws JSONException, so the caller's catch
         * handles bad counts; for example, min 0 and max 2 accept 2 and reject 3.
         */
        private static int enRango(int valor, int min, int max) throws JSONException {
            if (valor < min || valor > max)
                throw new JSONException("Valor fuera de rango: " + valor);
            return valor;
        }

        /**
         * Reads turn data in two layouts. It first tries UTF-16 JSON with real booleans; if a key
         * is missing or a count is out of range, it retries as UTF-8 JSON with booleans stored as
         * numbers, nonzero meaning true. nbars, njugs and npunts are capped to the array sizes,
         * and car2 to -1..ncarjug, before they drive loops. Null input gives an empty DataTurn,
         * and an unsupported encoding gives null.
         */
        public static DataTurn unpersist(byte[] byteArray) {
            if (byteArray == null) return new DataTurn();
            String st;
            try {
                st = new String(byteArray, "UTF-16");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
            DataTurn retVal = new DataTurn();

            try {
                JSONObject obj = new JSONObject(st);
                retVal.finmano = obj.getBoolean("finmano");
                retVal.pausado = obj.getBoolean("pausado");
                retVal.demostracion = obj.getBoolean("demostracion");
                retVal.ojug = obj.getInt("ojug");
                retVal.ncarta = obj.getInt("ncarta");
                retVal.ncarq = obj.getInt("ncarq");
                retVal.pncarta = obj.getInt("pncarta");
                retVal.pncarq = obj.getInt("pncarq");
                retVal.jugemp = obj.getInt("jugemp");
                retVal.hjug = obj.getInt("hjug");
                // nbars is at most 80 / 40 = 2, so nbars*40 stays inside the card array.
                retVal.nbars = enRango(obj.getInt("nbars"), 0, retVal.carta.length / 40);
                retVal.njugs = enRango(obj.getInt("njugs"), 0, retVal.menos.length);
                retVal.jugcerr = obj.getInt("jugcerr");
                retVal.npunts = enRango(obj.getInt("npunts"), 0, retVal.puntuacion[0].punts.length);
                retVal.jugpesc = obj.getInt("jugpesc");
                retVal.jugpuso = obj.getInt("jugpuso");
                retVal.combpuso = obj.getInt("combpuso");
                retVal.minpuso = obj.getInt("minpuso");
                retVal.palpuso = obj.getInt("palpuso");
                retVal.maxpuso = obj.getInt("maxpuso");
                retVal.echar = obj.getBoolean("echar");
                retVal.comon = obj.getBoolean("comon");
                retVal.reeng = obj.getBoolean("reeng");
                retVal.descu = obj.getBoolean("descu");
                retVal.dvuel = obj.getBoolean("dvuel");
                retVal.escpuso = obj.getBoolean("escpuso");
                retVal.pusohjug = obj.getBoolean("pusohjug");
                retVal.cerrfin = obj.getBoolean("cerrfin");
                retVal.jugando = obj.getBoolean("jugando");
                retVal.poniendo = obj.getBoolean("poniendo");
                retVal.cerrado = obj.getBoolean("cerrado");
                retVal.redib = obj.getBoolean("redib");
                retVal.ddorso = obj.getBoolean("ddorso");
                retVal.sumo = obj.getBoolean("sumo");


                retVal.cardes.valor = obj.getInt("cardesvalor");
                retVal.cardes.palo = obj.getInt("cardespalo");

                retVal.pcardes.valor = obj.getInt("pcardesvalor");
                retVal.pcardes.palo = obj.getInt("pcardespalo");

                for (int i = 0; i < retVal.njugs; i++) {
                    retVal.vmarc[i] =obj.getBoolean("vmarc"+i);
                    for (int ii = 0; ii < retVal.npunts; ii++) {
                        retVal.puntuacion[i].punts[ii] = obj.getInt(i + "puntuacionpunts" + ii);
                        retVal.puntuacion[i].regan[ii] = obj.getBoolean(i + "puntuacionregan" + ii);
                        retVal.puntuacion[i].chinchon[ii] = obj.getBoolean(i + "puntuacionchinchon" + ii);
                    }
                }
                for (int i = 0; i < retVal.nbars * 40; i++) {
                    retVal.carta[i].valor = obj.getInt("cartavalor" + i);
                    retVal.carta[i].palo = obj.getInt("cartapalo" + i);
                }
                for (int i = 0; i < retVal.njugs; i++) {
                    retVal.menos[i] = obj.getBoolean("menos" + i);
                    for (int ii = 0; ii < ncarjug; ii++) {
                        retVal.cartasjug[i][ii].valor = obj.getInt("carta" + i + "valor" + ii);
                        retVal.cartasjug[i][ii].palo = obj.getInt("carta" + i + "palo" + ii);
                        retVal.ligada[i][ii] = obj.getInt(i + "ligada" + ii);
                        retVal.puesta[i][ii].bol = obj.getBoolean(i + "puesta" + ii + "bol");
                        retVal.puesta[i][ii].jugpues = obj.getInt(i + "puesta" + ii + "jugpues");
                        retVal.puesta[i][ii].comb = obj.getInt(i + "puesta" + ii + "comb");
                    }
                    for (int ii = 0; ii < 2; ii++) {
                        retVal.esc[i][ii] = obj.getBoolean(i + "esc" + ii);
                        retVal.puscomb[i][ii] = obj.getBoolean(i + "puscomb" + ii);
                    }
                }
                retVal.mens = obj.getString("mesg");

                retVal.vonline = 0;
                retVal.msgonline = "";
                retVal.vonline = obj.getInt("vonline");
                retVal.msgonline = obj.getString("msgonline");
                // antcardes starts as a copy of cardes before its own keys are read.
                retVal.antcardes.valor = retVal.cardes.valor;
                retVal.antcardes.palo = retVal.cardes.palo;

                retVal.antcardes.valor = obj.getInt("antcardesvalor");
                retVal.antcardes.palo = obj.getInt("antcardespalo");

                retVal.car2 = enRango(obj.getInt("car2"), -1, retVal.cartasjug[0].length - 1);
                return retVal;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Older format: UTF-8 with booleans stored as numbers.
            try {
                st = new String(byteArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
            retVal = new DataTurn();

            try {
                JSONObject obj = new JSONObject(st);

                retVal.finmano = obj.getInt("finmano") != 0;
                retVal.pausado = obj.getInt("pausado") != 0;
                retVal.demostracion = obj.getInt("demostracion") != 0;
                retVal.ojug = obj.getInt("ojug");
                retVal.ncarta = obj.getInt("ncarta");
                retVal.ncarq = obj.getInt("ncarq");
                retVal.pncarta = obj.getInt("pncarta");
                retVal.pncarq = obj.getInt("pncarq");
                retVal.jugemp = obj.getInt("jugemp");
                retVal.hjug = obj.getInt("hjug");
                retVal.nbars = enRango(obj.getInt("nbars"), 0, retVal.carta.length / 40);
                retVal.njugs = enRango(obj.getInt("njugs"), 0, retVal.menos.length);
                retVal.jugcerr = obj.getInt("jugcerr");
                retVal.npunts = enRango(obj.getInt("npunts"), 0, retVal.puntuacion[0].punts.length);
                retVal.jugpesc = obj.getInt("jugpesc");
                retVal.jugpuso = obj.getInt("jugpuso");
                retVal.combpuso = obj.getInt("combpuso");
                retVal.minpuso = obj.getInt("minpuso");
                retVal.palpuso = obj.getInt("palpuso");
                retVal.maxpuso = obj.getInt("maxpuso");
                retVal.echar = obj.getInt("echar") != 0;
                retVal.comon = obj.getInt("comon") != 0;
                retVal.reeng = obj.getInt("reeng") != 0;
                retVal.descu = obj.getInt("descu") != 0;
                retVal.dvuel = obj.getInt("dvuel") != 0;
                retVal.escpuso = obj.getInt("escpuso") != 0;
                retVal.pusohjug = obj.getInt("pusohjug") != 0;
                retVal.cerrfin = obj.getInt("cerrfin") != 0;
                retVal.jugando = obj.getInt("jugando") != 0;
                retVal.poniendo = obj.getInt("poniendo") != 0;
                retVal.cerrado = obj.getInt("cerrado") != 0;
                retVal.redib = obj.getInt("redib") != 0;
                retVal.ddorso = obj.getInt("ddorso") != 0;
                retVal.sumo = obj.getInt("sumo") != 0;


                retVal.cardes.valor = obj.getInt("cardesvalor");
                retVal.cardes.palo = obj.getInt("cardespalo");

                retVal.pcardes.valor = obj.getInt("pcardesvalor");
                retVal.pcardes.palo = obj.getInt("pcardespalo");

                for (int i = 0; i < retVal.njugs; i++) {
                    retVal.vmarc[i] =obj.getInt("vmarc"+i)!=0;
                    for (int ii = 0; ii < retVal.npunts; ii++) {
                        retVal.puntuacion[i].punts[ii] = obj.getInt(i + "puntuacionpunts" + ii);
                        retVal.puntuacion[i].regan[ii] = (obj.getInt(i + "puntuacionregan" + ii) != 0);
                        retVal.puntuacion[i].chinchon[ii] = (obj.getInt(i + "puntuacionchinchon" + ii) != 0);
                    }
                }
                for (int i = 0; i < retVal.nbars * 40; i++) {
                    retVal.carta[i].valor = obj.getInt("cartavalor" + i);
                    retVal.carta[i].palo = obj.getInt("cartapalo" + i);
                }
                for (int i = 0; i < retVal.njugs; i++) {
                    retVal.menos[i] = obj.getInt("menos" + i)!=0;
                    for (int ii = 0; ii < ncarjug; ii++) {
                        retVal.cartasjug[i][ii].valor = obj.getInt("carta" + i + "valor" + ii);
                        retVal.cartasjug[i][ii].palo = obj.getInt("carta" + i + "palo" + ii);
                        retVal.ligada[i][ii] = obj.getInt(i + "ligada" + ii);
                        retVal.puesta[i][ii].bol = obj.getInt(i + "puesta" + ii + "bol")!=0;
                        retVal.puesta[i][ii].jugpues = obj.getInt(i + "puesta" + ii + "jugpues");
                        retVal.puesta[i][ii].comb = obj.getInt(i + "puesta" + ii + "comb");
                    }
                    for (int ii = 0; ii < 2; ii++) {
                        retVal.esc[i][ii] = obj.getInt(i + "esc" + ii)!=0;
                        retVal.puscomb[i][ii] = obj.getInt(i + "puscomb" + ii)!=0;
                    }
                }
                retVal.mens = obj.getString("mesg");

                // In this layout a failure returns the partly read object, so if parsing stops
                // before these keys, vonline is 0 and msgonline is empty, which pass
                // setGameplayUI's checks.
                retVal.vonline = 0;
                retVal.msgonline = "";
                retVal.vonline = obj.getInt("vonline");
                retVal.msgonline = obj.getString("msgonline");
                retVal.antcardes.valor = retVal.cardes.valor;
                retVal.antcardes.palo = retVal.cardes.palo;

                retVal.antcardes.valor = obj.getInt("antcardesvalor");
                retVal.antcardes.palo = obj.getInt("antcardespalo");

                retVal.car2 = enRango(obj.getInt("car2"), -1, retVal.cartasjug[0].length - 1);
                return retVal;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both parses failed. The object is returned with the fields read before the error and
            // constructor defaults for the rest.
            return retVal;
        }
    }
}
