/*
 * Keeps the player's Chinchon statistics for games against the CPU and online in
 * SharedPreferences, and reconciles them with Google Play Games leaderboards and achievements. On
 * start it loads three groups of saved values: CPU totals, the online record, and CPU results
 * still to be uploaded. Once the API client connects, it runs a strictly sequential chain of
 * fourteen leaderboard loads, seven online boards followed by seven CPU boards, where each
 * callback reads the current player's score and then issues the next request. Online steps only
 * copy server values into the local online record, while CPU steps add pending local counts to the
 * server values, submit the sums and clear what was pending. The step counters initonl and initcpu
 * let final checks run once at fixed thresholds, reintentos caps consecutive retries of a failing
 * step, and values are saved on pause, on stop and whenever synced or pending values change.
 */
package com.game.chinchon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.PlusOneButton;

/**
 * Activity base that leaves mGoogleApiClient and mPlusOneButton null. mGoogleApiClient must be
 * assigned before onStart, because onStart connects it unconditionally. onConnected, its
 * ConnectionCallbacks entry point, starts the sync chain.
 */
public class recordutils extends Activity implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Number of CPU-chain steps that finished with STATUS_OK since the last onConnected.
     * actualizacpu runs its final reconciliation when this reaches numrec (7), which happens after
     * the CPU best-score step.
     */
    int initcpu = 0;
    /**
     * Same count for the online half of the chain. The method of the same name fires at onumrec
     * (6, after the opponent-chinchones step) and at numrec (7, after the best-score step).
     */
    int initonl = 0;

    /**
     * Optional; onConnected touches it only when it is non-null.
     */
    PlusOneButton mPlusOneButton = null;
    /**
     * Shared by every load, submit and achievement call. Each step checks isConnected before
     * issuing the next request, so disconnecting ends the chain at the next callback.
     */
    GoogleApiClient mGoogleApiClient = null;
    // Request code to use when launching the resolution activity
    private static final int PLUS_ONE_REQUEST_CODE = 0;

    /**
     * defrec is the default for every counter. defrec2 (500) is both the default best score and
     * the sentinel for "no pending best score", because smaller best scores win in
     * processResultMejP_CPU. numrec and onumrec are the step counts at which the final checks
     * fire.
     */
    static int defrec=0, defrec2=500, numrec=7, onumrec=6;
    /**
     * pparcpu is only tested for being above zero, to decide whether the four count and weighted
     * CPU steps submit. apart is reset to 0 before each read, so it is 0 when the server has no
     * row for this player.
     */
    long pparcpu=0, apart; // total pendiente cpu, partidas cpu del servidor
    long aopart, aogan, aoperd, aomjpar, aocjug, aocord; //ultimas partidas online obtenidas
    long part, gan, perd, mjpar, cjug, cord; //ultimas partidas cpu obtenidas
    long opart, ogan, operd, omjpar, ocjug, ocord; //record online
    long ppart, pgan, pperd, pmjpar, pcjug, pcord; // partidas pendientes cpu
    /**
     * Weighted wins are held as floats in whole units. Leaderboards and achievement steps carry
     * them times ten, so reads divide the raw score by 10.0 and writes multiply by 10.
     */
    float pond, ppond, aopond, opond; // victorias ponderadas
    /**
     * Cap on consecutive failed loads of one step before the chain stops there, unless online is
     * true.
     */
    public static int maxreint=50;
    /**
     * Reset by actualizaonl and actualizacpu after every successful step, so maxreint limits
     * failures per step, not across the whole chain.
     */
    int reintentos;
    /**
     * Current player's id. A first row held by anyone else is ignored, and the target field keeps
     * its previous value.
     */
    String cplayer="";
    /**
     * When true, a failed load is retried without the maxreint limit for as long as the client
     * stays connected.
     */
    boolean online=false;

    /**
     * Writes all 21 values (seven per group) to the "Chinchon" preferences. commit writes
     * synchronously, so a pending field just zeroed by a CPU step is on disk before the chain
     * moves on. The keys and their types must match those read back in cargarecords.
     */
    public void guardrecords() {
        SharedPreferences settings = getSharedPreferences("Chinchon", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("Records_Partidas", part);
        editor.putLong("Records_Ganadas", gan);
        editor.putLong("Records_Perdidas", perd);
        // Stored with putFloat and read back with getFloat. Changing the type of this key would
        // make the read throw ClassCastException.
        editor.putFloat("Records_Ponderadas", pond);
        editor.putLong("Records_ChinchonesJug", cjug);
        editor.putLong("Records_ChinchonesOrd", cord);
        editor.putLong("Records_Mejor", mjpar);

        // Online record group: only initonl changes these fields, copying server values into them.
        editor.putLong("RecordsO_Partidas", opart);
        editor.putLong("RecordsO_Ganadas", ogan);
        editor.putLong("RecordsO_Perdidas", operd);
        editor.putFloat("RecordsO_Ponderadas", opond);
        editor.putLong("RecordsO_ChinchonesJug", ocjug);
        editor.putLong("RecordsO_ChinchonesOrd", ocord);
        editor.putLong("RecordsO_Mejor", omjpar);

        // Pending CPU group: each CPU step adds these to the server value and zeroes them after
        // submitting.
        editor.putLong("RecordsP_Partidas", ppart);
        editor.putLong("RecordsP_Ganadas", pgan);
        editor.putLong("RecordsP_Perdidas", pperd);
        editor.putFloat("RecordsP_Ponderadas", ppond);
        editor.putLong("RecordsP_ChinchonesJug", pcjug);
        editor.putLong("RecordsP_ChinchonesOrd", pcord);
        editor.putLong("RecordsP_Mejor", pmjpar);
        // Synchronous write; its boolean result is not used.
        editor.commit();
    }

    /**
     * Loads the three groups from the given preferences into the fields, overwriting any unsaved
     * in-memory values. Missing counters default to defrec (0) and missing best scores to defrec2
     * (500).
     */
    public void cargarecords(SharedPreferences settings) {
        // Restore preferences
        part=settings.getLong("Records_Partidas", defrec);
        gan=settings.getLong("Records_Ganadas", defrec);
        perd=settings.getLong("Records_Perdidas", defrec);
        // getFloat receives defrec widened to float, so a missing weighted-wins value reads as
        // 0.0.
        pond=settings.getFloat("Records_Ponderadas", defrec);
        cjug=settings.getLong("Records_ChinchonesJug", defrec);
        cord=settings.getLong("Records_ChinchonesOrd", defrec);
        // Defaults to 500, so any real best score, being smaller, replaces it in the CPU merge.
        mjpar=settings.getLong("Records_Mejor", defrec2);

        opart=settings.getLong("RecordsO_Partidas", defrec);
        ogan=settings.getLong("RecordsO_Ganadas", defrec);
        operd=settings.getLong("RecordsO_Perdidas", defrec);
        opond=settings.getFloat("RecordsO_Ponderadas", defrec);
        ocjug=settings.getLong("RecordsO_ChinchonesJug", defrec);
        ocord=settings.getLong("RecordsO_ChinchonesOrd", defrec);
        omjpar=settings.getLong("RecordsO_Mejor", defrec2);

        // A pending key that was never written defaults to the Records_ value just loaded. On a
        // first run without RecordsP_ keys, the whole local total is treated as pending and added
        // to the server value in the CPU chain. This is why the Records_ block must be read first:
        // for example, Records_Partidas=12 with no RecordsP_Partidas gives ppart=12.
        ppart=settings.getLong("RecordsP_Partidas", part);
        pgan=settings.getLong("RecordsP_Ganadas", gan);
        pperd=settings.getLong("RecordsP_Perdidas", perd);
        ppond=settings.getFloat("RecordsP_Ponderadas", pond);
        pcjug=settings.getLong("RecordsP_ChinchonesJug", cjug);
        pcord=settings.getLong("RecordsP_ChinchonesOrd", cord);
        // The pending best score is not seeded from mjpar. It starts at the 500 sentinel, so
        // nothing is submitted unless a pending best score was saved.
        pmjpar=settings.getLong("RecordsP_Mejor", defrec2);
    }

    /**
     * No-op. After a suspension, the chain halts at the next step's isConnected check.
     */
    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * Reloads the stored values, shows or hides the plus-one button, resets both step counters and
     * the retry count, and derives pparcpu. It then starts the chain with the online games-played
     * board; every later step is started from the previous step's callback.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Restore preferences
        SharedPreferences settings = getSharedPreferences("Chinchon", Activity.MODE_PRIVATE);
        // Reloads from disk, so the chain works from the stored values rather than whatever the
        // fields held.
        cargarecords(settings);
        if(mPlusOneButton != null) {
            // In the package named here the button is hidden. In any other package it is
            // initialized with a store page address built from the package name, then made
            // visible.
            if (!(getPackageName().equals("com.game.chinchon_on"))) {
                mPlusOneButton.initialize("https://play.google.com/store/apps/details?id="+getPackageName(), PLUS_ONE_REQUEST_CODE);
                mPlusOneButton.setVisibility(View.VISIBLE);
            }
            else {
                mPlusOneButton.setVisibility(View.GONE);
            }
        }
        //online
        initcpu=0; initonl=0;
        // The cast binds before the multiplication, so ppond is truncated first. For example,
        // ppart 2, pgan 1, pperd 1 and ppond 1.5 give 2+1+1+1*10 = 14, while a lone ppond of 0.5
        // adds 0. pcjug, pcord and pmjpar are excluded because their steps use their own gates.
        pparcpu=ppart+pgan+pperd+(long) ppond*10;
        // Reset to the sentinel. If the server has no best-score row for this player, the seventh
        // online step stores 500 into omjpar.
        aomjpar=defrec2;
        // The first step starts with a clean retry budget.
        reintentos = 0;
        // Used by every step to accept only rows belonging to this player.
        cplayer = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        try {
            // Arguments after the board id are time span, collection, maxResults 1 and forceReload
            // true. Only the first returned row is examined, and the data is fetched fresh from
            // the server rather than from the local cache. The result arrives asynchronously in
            // the callback.
            Games.Leaderboards.loadPlayerCenteredScores(
                    mGoogleApiClient,
                    getString(R.string.leaderboard_partidas_jugadas),
                    2,
                    1,
                    1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadScoresResult result) {
                            processResultPJ(result);
                        }
                    });
        } catch (SecurityException e) {
            // A SecurityException here disconnects the client, so the chain never starts.
            desconectabotones();
        }
    }

    /**
     * Called after each successful online step; it only restores the retry budget for the next
     * step.
     */
    public void actualizaonl()
    {
        reintentos = 0;
    }

    /**
     * Called after each successful CPU step to restore the retry budget. At the seventh CPU step,
     * with part, gan, perd and pond all merged, it checks that games played is at least wins plus
     * losses.
     */
    public void actualizacpu()
    {
        reintentos = 0;
        if(initcpu==numrec) {
            // If games played is below wins plus losses, part is raised to that sum and ppart is
            // set to the gap from the server value apart. For example, apart=part=40, gan=25,
            // perd=18 gives part=43 and ppart=3. ppart is not saved here; it is persisted by the
            // next guardrecords call, such as in onPause or onStop.
            if (part<(gan+perd)) {
                ppart=(gan+perd)-apart;
                part=(gan+perd);
            }
            // part/2 uses integer division and is compared with the float pond: part 101 gives 50,
            // so pond must exceed 50. At least 100 games are required.
            if (part>=100 && (pond>part/2)) {
                if(mGoogleApiClient.isConnected()) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_cpu_en_partidas));
            }
        }
    }

    /**
     * Counts successful online steps. At six, it copies the six fetched counts into the online
     * record and saves, but only if any of them differs. At seven, it copies the best score. Each
     * threshold fires at most once per connection, because the counter only rises and is reset in
     * onConnected.
     */
    public void initonl()
    {
        initonl++;
        if(initonl==onumrec) {
            // Compares all six values, including an exact float comparison of the weighted wins,
            // so any single change triggers one save of the whole record.
            if (opart!=aopart || ogan!=aogan || operd!=aoperd || opond!=aopond || ocjug!=aocjug || ocord!=aocord) {
                opart=aopart; ogan=aogan; operd=aoperd; opond=aopond; ocjug=aocjug; ocord=aocord;
                guardrecords();
            }
            // Same integer-half rule as in actualizacpu: for example, opart 120 requires opond
            // above 60.
            if (opart>=100 && (opond>opart/2)) {
                if(mGoogleApiClient.isConnected()) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_online_en_partidas));
            }
        }
        else if(initonl==numrec){
            // Reached on the seventh online step. omjpar becomes 500 here when the best-score
            // board had no row for this player.
            if(omjpar!=aomjpar){
                omjpar=aomjpar;
                guardrecords();
            }
        }
    }

    /**
     * Disconnects if connected. Every retry and every next-step request checks isConnected first,
     * so this ends the chain.
     */
    protected void desconectabotones()
    {
        if (mGoogleApiClient.isConnected()) {mGoogleApiClient.disconnect();}
    }

    /**
     * First online step, reading games played into aopart. Every step follows the same pattern. On
     * STATUS_OK it reads the first row only if cplayer holds it, counts the step, resets retries,
     * requests the next board if connected, and closes the buffer. On any other status it counts a
     * failure and reissues its own load while under maxreint (or online) and connected; otherwise
     * the chain stops at this step.
     */
    private void processResultPJ(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                // The count check keeps get(0) from running on an empty buffer. With no row, or
                // with another player's row, aopart keeps its prior value, which is 0 before any
                // read.
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        aopart = result.getScores().get(0).getRawScore();
                }
                // Counted before the next load is issued. Because each step runs only from its
                // predecessor's callback, the counter value identifies the step: this one makes it
                // 1.
                initonl();
                actualizaonl();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_ganadas),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultPG(result);
                                }
                            });
                }
                // The buffer is only read above, so it is released once the next request has been
                // sent.
                result.getScores().close();
            }
            else {
                // Failures accumulate in the shared counter until some step succeeds and resets
                // it.
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_jugadas),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadScoresResult result) {
                            processResultPJ(result);
                        }
                    });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Second online step, reading wins into aogan, then requesting losses.
     */
    private void processResultPG(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        aogan = result.getScores().get(0).getRawScore();
                }
                // Uses whatever aogan holds, which may be the value from an earlier connection if
                // no row matched this time.
                if (aogan>0) {
                    if (mGoogleApiClient.isConnected()) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online));
                }
                initonl();
                actualizaonl();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_perdidas),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultPP(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_ganadas),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadScoresResult result) {
                            processResultPG(result);
                        }
                    });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Third online step, reading losses into aoperd, then requesting weighted wins.
     */
    private void processResultPP(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        aoperd = result.getScores().get(0).getRawScore();
                }
                initonl();
                actualizaonl();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_victorias_ponderadas),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadScoresResult result) {
                            processResultPV(result);
                        }
                    });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_perdidas),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadScoresResult result) {
                            processResultPP(result);
                        }
                    });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Fourth online step. The raw score is in tenths, so raw 125 gives aopond 12.5. It then
     * requests the player-chinchones board.
     */
    private void processResultPV(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        aopond = (float) (result.getScores().get(0).getRawScore() / 10.0);
                }
                initonl();
                actualizaonl();
                // Achievement steps are set back in tenths: 12.5 becomes 125 steps.
                if(aopond>0) {
                    if (mGoogleApiClient.isConnected()) Games.Achievements.setStepsImmediate(mGoogleApiClient, getString(R.string.achievement_conseguir_100_victorias_ponderadas_online), (int) (aopond * 10));
                }
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_chinchones_jugador),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultCJ(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_victorias_ponderadas),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadScoresResult result) {
                            processResultPV(result);
                        }
                    });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Fifth online step, reading the player's chinchones into aocjug. It unlocks the related
     * achievement when the value is positive, then requests opponent chinchones.
     */
    private void processResultCJ(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        aocjug = result.getScores().get(0).getRawScore();
                }
                // Checked before counting the step, using the current aocjug.
                if(mGoogleApiClient.isConnected() && aocjug>0) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_hacer_chinchn_online));
                initonl();
                actualizaonl();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_chinchones_oponente),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultCO(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_chinchones_jugador),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultCJ(result);
                                }
                            });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Sixth online step, reading opponent chinchones into aocord. Its initonl call reaches
     * onumrec, so the six online counts are committed to the record here.
     */
    private void processResultCO(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        aocord = result.getScores().get(0).getRawScore();
                }
                // This call brings the online counter to 6.
                initonl();
                actualizaonl();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_mejor_puntuacin),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultMejP(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_chinchones_oponente),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultCO(result);
                                }
                            });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Seventh and last online step, reading the best score into aomjpar. Its initonl call reaches
     * numrec and updates omjpar. It then hands over to the CPU half by loading CPU games played.
     */
    private void processResultMejP(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        aomjpar = result.getScores().get(0).getRawScore();
                }
                initonl();
                actualizaonl();
                if (mGoogleApiClient.isConnected()) {
                    // Up to three achievements unlock at thresholds 0, -25 and -50, where lower is
                    // better. For example, aomjpar -30 unlocks the first two. With the 500
                    // sentinel, none unlock.
                    if (aomjpar<=0) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online_50_o_ms));
                    if (aomjpar<=-25) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online_75_o_ms));
                    if (aomjpar<=-50) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online_100_o_ms));
                }
                //Demos paso a CPU
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_jugadas_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultPJ_CPU(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_mejor_puntuacin),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultMejP(result);
                                }
                            });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * First CPU step. It merges server games played with pending ppart, submits the sum if
     * anything at all is pending, clears ppart, then requests CPU wins.
     */
    private void processResultPJ_CPU(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                // Reset before reading, so when no row matches, part equals ppart alone.
                apart=0;
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        apart = result.getScores().get(0).getRawScore();
                }
                //part es el valor de apart mas el nuevo ppart
                part=apart+ppart;
                // Gated on the total pending, not on ppart, so once any CPU count is pending all
                // four count boards resubmit their merged values. For example, server 40 and ppart
                // 3 give part 43; 43 is submitted, and ppart is cleared and saved at once so a
                // later cargarecords does not add the same 3 again.
                if (pparcpu>0 && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas_cpu), part);
                    // apart follows the submitted total, so the gap computed later in actualizacpu
                    // is measured against what was sent.
                    if(part>apart) apart=part;
                    if (ppart>0) { ppart=0; guardrecords(); }
                }
                // Brings initcpu to 1; actualizacpu acts only at 7.
                initcpu++;
                actualizacpu();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_ganadas_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultPG_CPU(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_jugadas_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultPJ_CPU(result);
                                }
                            });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Second CPU step. gan becomes pending pgan plus the server's wins, or pgan alone when no row
     * matches: server 25 plus pgan 2 gives 27. It submits under the shared pparcpu gate, then
     * requests CPU losses.
     */
    private void processResultPG_CPU(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                gan=pgan;
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        gan = pgan+result.getScores().get(0).getRawScore();
                }
                if (pparcpu>0 && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas_cpu), gan);
                    // Cleared and saved only when something was pending, so a zero pgan does not
                    // cause an extra write.
                    if (pgan>0) { pgan=0; guardrecords(); }
                }
                initcpu++;
                actualizacpu();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_perdidas_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultPP_CPU(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_ganadas_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultPG_CPU(result);
                                }
                            });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Third CPU step. perd becomes pending pperd plus server losses, submitted under the pparcpu
     * gate. It then requests CPU weighted wins.
     */
    private void processResultPP_CPU(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                perd=pperd;
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        perd = pperd+result.getScores().get(0).getRawScore();
                }
                if (pparcpu>0 && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas_cpu), perd);
                    if (pperd>0) { pperd=0; guardrecords(); }
                }
                initcpu++;
                actualizacpu();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_victorias_ponderadas_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultPV_CPU(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_partidas_perdidas_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultPP_CPU(result);
                                }
                            });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Fourth CPU step, merging weighted wins in whole units. For example, raw 125 and ppond 1.5
     * give pond 14.0, which is submitted as 140. It then requests CPU player chinchones.
     */
    private void processResultPV_CPU(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                pond=ppond;
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        pond = (float) (ppond+result.getScores().get(0).getRawScore()/10.0);
                }
                if (pparcpu>0 && mGoogleApiClient.isConnected()) {
                    // Converted back to tenths for the board; the cast to long truncates any
                    // remaining fraction.
                    Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_victorias_ponderadas_cpu), (long) (pond * 10));
                    if (ppond>0) { ppond=0; guardrecords(); }
                }
                initcpu++;
                actualizacpu();
                // Achievement steps mirror the merged total in tenths, for example 140 for a pond
                // of 14.0.
                if(pond>0) {
                    if(mGoogleApiClient.isConnected()) Games.Achievements.setStepsImmediate(mGoogleApiClient, getString(R.string.achievement_conseguir_100_victorias_ponderadas_contra_cpu), (int) (pond*10));
                }
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_chinchones_jugador_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultCJ_CPU(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_victorias_ponderadas_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadScoresResult result) {
                            processResultPV_CPU(result);
                        }
                    });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Fifth CPU step, merging player chinchones. Unlike the four count steps, it submits only when
     * its own pcjug is positive, then zeroes and saves pcjug in that branch.
     */
    private void processResultCJ_CPU(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                cjug=pcjug;
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        cjug = pcjug+result.getScores().get(0).getRawScore();
                }
                if (pcjug>0 && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_chinchones_jugador_cpu), cjug);
                    pcjug=0; guardrecords();
                }
                // Uses the merged total, so a server-only value also unlocks the achievement.
                if(mGoogleApiClient.isConnected() && cjug>0) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_hacer_chinchn_contra_cpu));
                initcpu++;
                actualizacpu();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_chinchones_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultCO_CPU(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_chinchones_jugador_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultCJ_CPU(result);
                                }
                            });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Sixth CPU step, merging opponent chinchones with pcord. It submits only when pcord is
     * positive, then requests the CPU best score.
     */
    private void processResultCO_CPU(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                cord=pcord;
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        cord = pcord+result.getScores().get(0).getRawScore();
                }
                if (pcord>0 && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_chinchones_cpu), cord);
                    pcord=0; guardrecords();
                }
                initcpu++;
                actualizacpu();
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_mejor_puntuacin_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultMejP_CPU(result);
                                }
                            });
                }
                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_chinchones_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultCO_CPU(result);
                                }
                            });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Seventh and last CPU step; it issues no further load. It keeps the smaller of the pending
     * and server best scores, and submits pending pmjpar only when it is not the 500 sentinel. Its
     * actualizacpu call is the one that reaches numrec and runs the final reconciliation.
     */
    private void processResultMejP_CPU(Leaderboards.LoadScoresResult result) {
        try {
            if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                mjpar=pmjpar;
                if (result.getScores().getCount() > 0) {
                    if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                        long amjpar = result.getScores().get(0).getRawScore();
                        // For example, pmjpar 10 with server -30 gives mjpar -30, and pmjpar 500
                        // with server 20 gives 20. With no matching row, mjpar stays at pmjpar.
                        if(amjpar<pmjpar) mjpar=amjpar;
                    }
                }
                // Sends pmjpar itself, not the merged mjpar, then restores the sentinel so the
                // same score is not sent again.
                if (pmjpar != defrec2 && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_mejor_puntuacin_cpu), pmjpar);
                    pmjpar=defrec2; guardrecords();
                }
                initcpu++;
                actualizacpu();
                if (mGoogleApiClient.isConnected()) {
                    // Same thresholds as the online best-score achievements, checked against the
                    // merged mjpar.
                    if (mjpar<=0) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_cpu_50_o_ms));
                    if (mjpar<=-25) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_cpu_75_o_ms));
                    if (mjpar<=-50) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_cpu_100_o_ms));
                }

                result.getScores().close();
            }
            else {
                reintentos++;
                if ((reintentos<maxreint || online) && mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.loadPlayerCenteredScores(
                            mGoogleApiClient,
                            getString(R.string.leaderboard_mejor_puntuacin_cpu),
                            2,
                            1,
                            1, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                @Override
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    processResultMejP_CPU(result);
                                }
                            });
                }
            }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Saves so in-memory values survive, since cargarecords in onStart or onConnected would
     * otherwise overwrite them.
     */
    @Override
    public void onPause() {
        super.onPause();
        guardrecords();
    }

    /**
     * Loads the stored values and starts connecting. The sync chain begins only in onConnected,
     * which reloads the values again.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Restore preferences
        SharedPreferences settings = getSharedPreferences("Chinchon", Activity.MODE_PRIVATE);
        cargarecords(settings);
        mGoogleApiClient.connect();
    }

    /**
     * Disconnecting halts any running chain at its next isConnected check. The values are saved
     * afterwards.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {mGoogleApiClient.disconnect();}
        guardrecords();
    }

    /**
     * Always logs trace at debug level under a fixed tag. A toast is also shown only when toas is
     * true and the package matches the one named here.
     */
    protected void Depuracion(String trace, boolean toas)
    {
        if(this.getPackageName().equals("com.game.chinchon_on") && toas)
            Toast.makeText(getApplicationContext(), trace, Toast.LENGTH_SHORT).show();
        Log.d("Melele", trace);
    }

}
