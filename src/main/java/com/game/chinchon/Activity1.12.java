package com.game.chinchon;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {




    /**
     * Per-player score history. The 51 slots cap the recorded hands, since graba writes indexes 0
     * to npunts-1 of each array.
     */
    public class tpunt {
        int []punts;
        boolean []regan;
        boolean []chinchon;
        public tpunt()
        {
            punts = new int[51];
            regan= new boolean[51];
            chinchon= new boolean[51];
        }
    };


    String []nombres;
    tpunt []puntuacion;
    public class tpuesta {
        boolean bol;
        int jugpues;
        int comb;
    };
    boolean [][]puscomb;
    tpuesta [][]puesta;
    boolean []menos,sels[],esc[];
    int [][]ligada;
    int [][]coljug;
    public class tcarta {
        int valor;
        int palo;
        public tcarta(int v,int p){
            this.valor=v; this.palo=p;
        }

        /**
         * Builds the drawable resource name for the card. A negative palo is a joker, drawn as the
         * one of oros when pcomodines is 1.
         */
        public String getbitmapname()
        {
            String nombrecarta;
            if (palo<0)
            {
                if (pcomodines==1)
                    nombrecarta=cartashd?"oro1hd":"oro1";
                else
                    nombrecarta=cartashd?"jokerhd":"joker";
            }
            else
            {
                String notorig,notdest;
                // palo 1 to 3 map to oro, cop and esp. Any other value falls to bas.
                if (palo==1) notorig="oro";
                else if (palo==2) notorig="cop";
                else if (palo==3) notorig="esp";
                else              notorig="bas";
                // In the 40-card deck, values above 7 shift by two, so the image names skip 8 and
                // 9. For example, valor 8 gives "oro10", or "oro10hd" with HD cards.
                if (valor>7 && pbaraja==40) notdest=notorig+Integer.toString(valor+2);
                else							 notdest=notorig+Integer.toString(valor);
                if (cartashd) notdest+="hd";
                nombrecarta=notdest;
            }
            return nombrecarta;
        }
    };

    tcarta []carta;
    tcarta [][]cartasjug;
    tcarta	cardes,antcardes;
    ImageView [][]Icartas;
    ImageView [] Bcartas;
    int ncarta,ncarq;
    int ojug,njugs,nbars;
    int hjug;
    int []nivel;
    int jugemp,jugpesc,jugpuso,jugcerr,npunts;
    int pbaraja,pfiguras,pccierre,pcomodines;
    int valcerr,valsalir;
    int maxpuso,palpuso,combpuso,minpuso;
    int bcomb,reeng;
    boolean comon,echar,descu,dvuel,pusohjug,cerrfin,escpuso,cartashd;
    boolean sonido,primera,jugando,poniendo,ddorso,online,cerrado,ppcerrar,redib;
    boolean pausado,cargar,salir,demostracion,pcerrar,pnuevamano;
    int pfinanimacion;
    MediaPlayer mp;
    ImageView Imover,Bmover;
    boolean  movida;
    int mov;
    Menu omenu;
    AlertDialog alertDialog;
    Handler HandlerOrd;

    /**
     * Saves the whole game under keys prefixed by sjug. "" is the save the user asks for, and
     * "Root" is the automatic save on pause. Key names must match what carga reads; note that
     * ncarta is stored as "ncartas".
     */
    public void graba(String sjug)
    {
        SharedPreferences settings=getSharedPreferences("Chinchon", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(sjug+"online",online);
        editor.putBoolean(sjug+"pausado",pausado);
        editor.putInt(sjug+"pfinanimacion",pfinanimacion);
        editor.putBoolean(sjug+"pnuevamano",pnuevamano);
        editor.putBoolean(sjug+"demostracion",demostracion);
        editor.putInt(sjug+"ojug",ojug);
        editor.putInt(sjug+"njugs",njugs);
        editor.putInt(sjug+"nbars",nbars);
        editor.putInt(sjug+"hjug",hjug);
        editor.putInt(sjug+"jugemp",jugemp);
        editor.putInt(sjug+"ncarq",ncarq);
        editor.putInt(sjug+"ncartas",ncarta);
        editor.putInt(sjug+"jugcerr",jugcerr);
        editor.putInt(sjug+"npunts",npunts);
        editor.putInt(sjug+"jugpesc",jugpesc);
        editor.putInt(sjug+"jugpuso",jugpuso);
        editor.putInt(sjug+"combpuso",combpuso);
        editor.putInt(sjug+"minpuso",minpuso);
        editor.putInt(sjug+"palpuso",palpuso);
        editor.putInt(sjug+"maxpuso",maxpuso);
        editor.putBoolean(sjug+"echar",echar);
        editor.putBoolean(sjug+"comon",comon);
        editor.putInt(sjug+"reeng",reeng);
        editor.putBoolean(sjug+"descu",descu);
        editor.putBoolean(sjug+"dvuel",dvuel);
        editor.putBoolean(sjug+"escpuso",escpuso);
        editor.putBoolean(sjug+"pusohjug",pusohjug);
        editor.putBoolean(sjug+"cerrfin",cerrfin);
        editor.putBoolean(sjug+"jugando",jugando);
        editor.putBoolean(sjug+"poniendo",poniendo);
        editor.putBoolean(sjug+"cerrado",cerrado);
        editor.putBoolean(sjug+"redib",redib);
        editor.putBoolean(sjug+"ddorso",ddorso);

        // cardes and antcardes must be non-null here, or the save throws before commit.
        editor.putInt(sjug+"cardesvalor",cardes.valor);
        editor.putInt(sjug+"cardespalo",cardes.palo);
        editor.putInt(sjug+"antcardesvalor",antcardes.valor);
        editor.putInt(sjug+"antcardespalo",antcardes.palo);

        // Only npunts entries per player are written, so npunts must stay within the 51 slots of
        // tpunt.
        for (int i=0;i<njugs;i++)
        {
            editor.putInt(sjug+"nivel"+i,nivel[i]);
            editor.putString(sjug+"nombre"+i,nombres[i]);
            for (int ii=0;ii<npunts;ii++)
            {
                editor.putInt(sjug+i+"puntuacionpunts"+ii,puntuacion[i].punts[ii]);
                editor.putBoolean(sjug+i+"puntuacionregan"+ii,puntuacion[i].regan[ii]);
                editor.putBoolean(sjug+i+"puntuacionchinchon"+ii,puntuacion[i].chinchon[ii]);
            }
        }
        // The full deck is pbaraja cards times nbars decks.
        for (int i=0;i<pbaraja*nbars;i++)
        {
            editor.putInt(sjug+"cartavalor"+i,carta[i].valor);
            editor.putInt(sjug+"cartapalo"+i,carta[i].palo);
        }


        for (int i=0;i<njugs;i++)
        {
            editor.putBoolean(sjug+"menos"+i,menos[i]);
            // Each hand holds 7 slots. Selections are kept only for the human player hjug, since
            // sels is indexed by card alone.
            for (int ii=0;ii<7;ii++)
            {
                editor.putInt(sjug+"carta"+i+"valor"+ii,cartasjug[i][ii].valor);
                editor.putInt(sjug+"carta"+i+"palo"+ii,cartasjug[i][ii].palo);
                editor.putInt(sjug+i+"ligada"+ii,ligada[i][ii]);
                editor.putBoolean(sjug+i+"puesta"+ii+"bol",puesta[i][ii].bol);
                editor.putInt(sjug+i+"puesta"+ii+"jugpues",puesta[i][ii].jugpues);
                editor.putInt(sjug+i+"puesta"+ii+"comb",puesta[i][ii].comb);
                if (i==hjug)
                {
                    editor.putBoolean(sjug+ii+"sels"+0,sels[ii][0]);
                    editor.putBoolean(sjug+ii+"sels"+1,sels[ii][1]);
                }
            }
            for (int ii=0;ii<2;ii++)
            {
                editor.putBoolean(sjug+i+"esc"+ii,esc[i][ii]);
                editor.putBoolean(sjug+i+"puscomb"+ii,puscomb[i][ii]);
            }
        }

        editor.putString(sjug+"mesg",((TextView)findViewById(R.id.Mens)).getText().toString());
        editor.putInt(sjug+"bcomb",bcomb);
        editor.putBoolean(sjug+"pcerrar",pcerrar);
        editor.putInt(sjug+"valsalir",valsalir);
        editor.putInt(sjug+"valcerr",valcerr);
        editor.putInt(sjug+"pccierre",pccierre);
        editor.putInt(sjug+"pbaraja",pbaraja);
        editor.putInt(sjug+"pfiguras",pfiguras);
        editor.putBoolean(sjug+"ppcerrar",ppcerrar);
        editor.putBoolean(sjug+"primera",primera);
        editor.putInt(sjug+"pcomodines",pcomodines);
        editor.commit();

    }

    @Override
    public void onBackPressed() {
        // Demo, online or idle games exit without saving. A paused game, waiting on another turn,
        // cannot be left. Any other game asks whether to save under the "" prefix first.
        if (demostracion || online || (!jugando && !cerrado))
            salir();
        else if (pausado) {
            Toast.makeText(getApplicationContext(),getString(R.string.esperaturno),Toast.LENGTH_SHORT).show();
        }  else
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.grabar))
                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        graba("");
                        salir();
                    }
                })
                .setNeutralButton(getString(R.string.cancelar), null)
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        salir();
                    }
                })
                .show();
    }

    public void onCancelar() {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.salir) {
            onBackPressed();
        } else if (id == R.id.opciones)
        {
            Intent intent = new Intent(Activity1.this, opciones1.class);
            // Request code 100 is checked in onActivityResult. 101 is not handled there.
            startActivityForResult(intent, 100);
        } else if (id == R.id.ayuda)
        {
            if (pausado && !online)  Toast.makeText(getApplicationContext(),getString(R.string.esperaturno),Toast.LENGTH_SHORT).show();
            else if (!demostracion)
            {
                Intent intent = new Intent(Activity1.this, Ayuda.class);
                startActivityForResult(intent, 101);
            }
        }
        else if (id == R.id.cancelar)
        {
            onCancelar();
        }

        else if (id == R.id.ordenar)
        {
            if (!pausado)
            {
                ordcars(hjug);
                dcarjug();
                for (int ii=0;ii<7;ii++)
                {
                    boolean borde=false;
                    for (int iii=0;iii<2;iii++)
                    {
                        if (sels[ii][iii]) {
                            borde=true;
                            dsel2(hjug, ii, 5, 2, coljug[hjug][iii], (jugpuso!=hjug || combpuso!=ii) && poniendo);
                        }
                        // puesta.comb is 1-based, so comb iii+1 matches combination slot iii. The
                        // border takes the color of the player who laid the card.
                        if (puesta[hjug][ii].bol && puesta[hjug][ii].comb==iii+1 && puesta[hjug][ii].jugpues!=hjug)
                        {
                            borde=true;
                            dsel2(hjug, ii, 5, 2, coljug[puesta[hjug][ii].jugpues][iii], puesta[hjug][ii].jugpues != jugpuso || puesta[hjug][ii].comb != combpuso + 1 || !poniendo);
                        }

                    }
                    // Clears a leftover border on cards that are neither selected nor laid off by
                    // another player.
                    if (!borde) setBackgroundEmpty(Bcartas[ii]);
                }
            }
            else
                Toast.makeText(getApplicationContext(),getString(R.string.esperaturno),Toast.LENGTH_SHORT).show();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int	resultCode, Intent	intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returning from options, for any result code, restarts this activity as a new, non-demo
        // game. The current screen sizes are passed along.
        if (requestCode == 100 && !online)
        {
            intent = new Intent(Activity1.this, Activity1.class);
            intent.putExtra("Cargar", false);
            intent.putExtra("Demo", false);
            intent.putExtra("Height",Height());
            intent.putExtra("Width",Width());
            intent.putExtra("StatusBar",getStatusBarHeight());
            startActivity(intent);
            finish();
        }
    }

    public void onPause() {
        super.onPause();
        // mov is -1 when no card is being dragged. A dragged card is put back in the hand so it is
        // not left hidden.
        if (mov!=-1)
        {
            if (movida){
                Icartas[hjug][mov].setVisibility(View.VISIBLE);
                Bcartas[mov].setVisibility(View.VISIBLE);
                Imover.setVisibility(View.GONE);
                Bmover.setVisibility(View.GONE);
            }
            mov=-1;
        }
        // The dialog is dismissed so it does not outlive the paused window.
        if (alertDialog !=null && alertDialog.isShowing())
            alertDialog.dismiss();
        // Drops pending Handler work so it cannot run against a paused or reloaded game.
        HandlerOrd.removeCallbacksAndMessages(null);
        // The game is saved unless exiting or online. cargar makes onResume reload that save.
        if (!salir && !online)
        {
            graba("Root");
            cargar=true;
        }
    }

    public void onResume () {

        super.onResume();
        if (cargar) carga("Root");
    }


    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo){
        menu.clear();
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_partida, menu);
        // Options are offered only offline, and cancel only online.
        menu.findItem(R.id.opciones).setVisible(!online);
        menu.findItem(R.id.cancelar).setVisible(online);
        omenu = menu;

    }

    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override  public boolean onOptionsItemSelected(MenuItem item) {

        // Options items share the context-menu handling.
        onContextItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean dev = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            RelativeLayout ll=(RelativeLayout)findViewById(R.id.LayoutP);
            // dev is set to true whether or not the layout is visible, so the menu key is always
            // consumed.
            if (ll.getVisibility()==View.VISIBLE) openContextMenu(ll);dev=true;}else dev = super.onKeyDown(keyCode, event);
        return dev;
    }


    public void onConnectionSuspended(int arg0) {

        mGoogleApiClient.connect();
    }







    protected void psonido(int smp)
    {
        // Sound plays only when enabled and the ringer is in normal mode.
        if (sonido && ((AudioManager)getSystemService(AUDIO_SERVICE)) .getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
        {
            // Each call replaces mp. The completion listener frees the player it is given, not the
            // field.
            mp=MediaPlayer.create(getApplicationContext(), smp);
            if (mp != null) {
                mp.setOnPreparedListener(this);
            }
            if (mp != null) {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();
                    }
                });
                mp.start();
            }

        }
    }

    public void onPrepared(MediaPlayer arg0) {

        if (mp != null) mp.start();

    }

}
