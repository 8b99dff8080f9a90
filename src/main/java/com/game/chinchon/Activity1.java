/*
 * Runs a full chinchón card game screen for up to four seats: the human at seat hjug and computer
 * opponents, drawn on a RelativeLayout built in code. onCreate reads rules, layout options and
 * intent extras, sizes the cards to the screen and creates every view, then starts a match through
 * nuevo and nuevamano or restores one through carga. Play is driven by turns: pulsa handles the
 * human's taps, ordenador plays each computer seat through Handler delays and chained animations,
 * and finechar, finechar2 and finecharord pass the turn to the next seat. A close goes through
 * cerrar, poncar, pone and continua to lay cards down and lay them off, then sumpuns scores the
 * round and gana ends the match. All of these methods share mutable fields such as ncarta, cardes,
 * comms, ligada and puesta, and they all run on the UI thread.
 */
package com.game.chinchon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Handles clicks, long clicks and touches on the views it creates, and acts as the MediaPlayer
 * prepared listener for the sounds started by psonido.
 */
public class Activity1 extends recordutils
	implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener,View.OnTouchListener
{
	/**
	 * Laying-down state of one hand card: whether it is on the table, which combination it joined,
	 * and whose combination that is.
	 */
	public class tpuesta
	{
		/**
		 * True once the card has been laid, either in the owner's own combination or laid off onto
		 * another seat's combination.
		 */
		boolean bol;
		/**
		 * Combination number stored 1-based (1 or 2), 0 while not laid; ponecar and poncar store
		 * comb+1 or ii+1.
		 */
		int comb;
		/**
		 * Seat that owns the combination this card joined; it differs from the holding seat when
		 * the card was laid off onto someone else.
		 */
		int jugpues;
	}

	/**
	 * Score history of one seat: column k holds round k for k below npunts; npunts-1 is the latest
	 * round.
	 */
	public class tpunt
	{
		/**
		 * Running total after each round, so the current score is punts[npunts-1]. The array has
		 * maxpun+1 slots, while sumpuns keeps npunts at maxpun or below.
		 */
		int[] punts=new int[maxpun+1];
		/**
		 * True in the round where the reenganche rule of sumpuns brought the player back;
		 * dmarcador paints such scores red and sumpuns counts them against reeng.
		 */
		boolean[] regan=new boolean[maxpun+1];
		/**
		 * True in the round that ended in a chinchón; dmarcador shows "CH" in place of the number.
		 */
		boolean[] chinchon=new boolean[maxpun+1];
	}

	/**
	 * Compared with newpos in nuevo: when equal, the human takes seat arr, otherwise seat abj.
	 */
	final int idm_arriba=91;
	
	/**
	 * Most points the unmatched cards may add when closing. puedecerrar and finponer lower it so
	 * that closing cannot take the closer to valsalir.
	 */
	int valcerr=5;
	/**
	 * Score at which a player goes out of the match; jnjugs, dcarord and sumpuns compare the
	 * latest total with it.
	 */
	int valsalir=100;
	int pbaraja=40;   // Num. cards (40 or 48)
	int pfiguras=0;  // Figure scoring: 1-> figures count 10,11,12 
				   // 2-> figures count 10.
	int pccierre=1;  // 0-> close only with at most one loose card.
	boolean ppcerrar=true; // Closing allowed on the first move.

	/**
	 * True until every seat has had its first turn of the hand. While true, closing needs
	 * ppcerrar; finechar and finecharord clear it when the seat just before jugemp finishes.
	 */
	boolean primera=true;
	/**
	 * Joker setting: 1 turns the ace of suit 1 into a joker in baraja, and a value above 1 adds
	 * pcomodines-1 extra joker cards to the deck.
	 */
	int pcomodines=0;
	/**
	 * Chooses the HD card drawables, the HD reference size and the wider pile gap; onCreate sets
	 * it from the CartasHD preference or the screen height.
	 */
	boolean cartashd=false;
	/**
	 * Reference heights and widths of the low and HD card art; oalto and oancho take one pair, and
	 * the sizes of all cards and pile offsets scale against them.
	 */
	final double oaltold=110;
	final double oanchold=80;
	final double oaltohd=351;
	final double oanchohd=229; 
	/**
	 * Pixel step between stacked cards in the pile images before scaling; each use multiplies it
	 * by anchoc/oancho.
	 */
	final int sepmhd=6;
	final int sepmld=2;
	/**
	 * Table color and card back indexes read by cargaconf; onCreate maps them to a color and a
	 * drawable, with 0 or an unknown value giving the default.
	 */
	int ctapete=0;
	int cdorso=0;
	boolean nofiligrana=false;
	final int defsep=5;
	final int defanc=2;
	final int extsep=8;
	final int extanc=4;

	/**
	 * Size of every per-seat array; nuevo clamps njugs to it, so at most four seats exist.
	 */
	final static int maxjugs=4;
	int njugs;
	/**
	 * Number of filled entries in comms; reset to 0 before each combinaciones run and advanced by
	 * guarda and newcoms.
	 */
	int ncoms;
	/**
	 * Cards in a hand. Arrays indexed by card usually have ncarjug+1 slots: slot ncarjug holds the
	 * drawn or discard card being evaluated, and cartacero when empty.
	 */
	final static int ncarjug=7;
	/**
	 * Most rounds kept in the score history; sumpuns shifts older rounds out past it.
	 */
	final static int maxpun=50;
	/**
	 * Number of rounds recorded; 0 before the first hand is scored, and code reading
	 * punts[npunts-1] first checks npunts>0.
	 */
	int npunts;
	/**
	 * Seat index of the human; onCreate builds the views with it at 0, and nuevo may move it to
	 * arr.
	 */
	int hjug=0;
	/**
	 * Seat that plays first in the hand; nuevo picks it at random and finnuevamano moves it on one
	 * seat per hand when modhjug is set.
	 */
	int jugemp=0;
	/**
	 * Which of the human's two combinations (0 or 1) new taps add cards to; the Comb buttons and
	 * long clicks switch it.
	 */
	int bcomb=0;
	/**
	 * Set when the human has asked to close; finechar and finechar2 close after the discard if
	 * puedecerrar allows it.
	 */
	boolean pcerrar=false;
	boolean ddorso=true;

	/**
	 * A new hand has been requested but not dealt yet; saved by graba so that carga can deal it
	 * after a restore.
	 */
	boolean pnuevamano=false;
	/**
	 * True while players draw and discard; cerrado is true from a close until scoring, and both
	 * false means the match is over.
	 */
	boolean jugando=false;
	boolean redib=false;
	boolean cerrado=false;
	/**
	 * True while other seats are being asked to lay off onto the combination held in jugpuso and
	 * combpuso.
	 */
	boolean poniendo=false;
	/**
	 * Display names by seat; asignombres fills the empty ones.
	 */
	String[] nombres = new String[maxjugs];
	/**
	 * Score history per seat; onCreate creates all four entries before nuevo resets them.
	 */
	tpunt[] puntuacion = new tpunt[maxjugs];
	/**
	 * puscomb[jug][c] is true once combination c of jug is on the table, so it is not laid twice
	 * and pone does not join it again.
	 */
	boolean[][] puscomb = new boolean[maxjugs][2];
	/**
	 * Per seat and card laying state; onCreate creates each entry and ordcars and onTouch move
	 * entries along with the cards.
	 */
	tpuesta[][] puesta = new tpuesta[maxjugs][ncarjug];
	/**
	 * True when the closer lays all seven cards; sumpuns then scores -10 for the round.
	 */
	boolean[] menos = new boolean[maxjugs];
	/**
	 * sels[card][c] marks the human's card as selected into combination c; only one of the pair is
	 * set at a time.
	 */
	boolean[][] sels = new boolean[ncarjug][2];
	/**
	 * esc[jug][c] is true when combination c of jug is a run of one suit rather than cards of one
	 * value.
	 */
	boolean[][] esc=new boolean[maxjugs][2];
	/**
	 * Combination of each hand card: 0 loose, 1 or 2 the combination it belongs to; ligcars fills
	 * it for computers and finponer for the human.
	 */
	int[][] ligada = new int[maxjugs][ncarjug];
	/**
	 * Border colors per seat for combinations 1 and 2, used for selections and laid cards.
	 */
	int[][] coljug={{Color.BLUE,Color.MAGENTA},
			        {Color.YELLOW,Color.RED},
					{Color.GREEN,Color.DKGRAY},
					{Color.CYAN,Color.BLACK}};
	/**
	 * Text colors of the two Comb buttons, indexed by hjug; onCreate copies the seat 0 color into
	 * it on API 21 and above.
	 */
	int[][] bcoljug={{Color.CYAN,Color.MAGENTA},
	                {Color.YELLOW,Color.RED}};
	/**
	 * Capacity of comms; guarda and newcoms stop advancing ncoms at 1999, so the slot they clear
	 * after each write stays inside the array.
	 */
	final int maxcoms=2000;
	/**
	 * comms[i][k]: in candidate grouping i, card k is 0 loose, 1 in the first combination or 2 in
	 * the second; slot ncarjug is the extra card being evaluated.
	 */
	int[][] comms = new int[maxcoms][ncarjug+1];
	/**
	 * Run flags for the two parts of each grouping in comms.
	 */
	boolean[][] comesc = new boolean[maxcoms][2];
	
	/**
	 * Seat numbers of the bottom, top, right and left positions set by asiglugs. vulpen and punt1
	 * shape the base score of a card in puntcar.
	 */
	int arr=0,abj=0,der=0,izq=0; final double vulpen=1.25,punt1=(-2.25); 
	/**
	 * Bonuses puntcar adds when a hand card shares a value (pigval) or sits next to it in a suit
	 * (pigpal); the lig variants apply when that card is already combined.
	 */
	final int pigval=52,pigvallig=10,pigpal=50,pigpallig=12;
	/**
	 * Deck in dealing order; ncarta points to the next card to take. 100 slots cover pbaraja*nbars
	 * plus the extra jokers.
	 */
	tcarta carta[]=new tcarta[100];
	/**
	 * Empty card (value 0, suit 0) placed in unused slots; carga also maps a saved value 0 to it.
	 */
	tcarta cartacero = new tcarta(0,0);
	tcarta[][] cartasjug = new tcarta[maxjugs][ncarjug+1]; // Cards in each player's hand.
	/**
	 * Top card of the discard pile; antcardes is the card below it, put back when the top card is
	 * used for closing.
	 */
	tcarta cardes;
    
    /**
     * One row of views per seat. dcarjug paints the human's hand into row 0, and the other seats
     * fill rows 1 upward in seat order (see dcarord).
     */
    ImageView[][] Icartas=new ImageView[maxjugs][ncarjug];
    /**
     * Frames behind the human's cards; their background color shows selections and laid-off cards.
     */
    ImageView[] Bcartas=new ImageView[ncarjug];
    TextView[] Tjug=new TextView[maxjugs];
    /**
     * Imonton and Idescu show the fanned stock and discard piles drawn into monBmp and desBmp. The
     * sup views show the top card and receive clicks, and Ianim, Ianim2 carry cards during
     * animations.
     */
    ImageView Idescu,Imonton,Imover,Ianim,Ianim2,Idescusup,Imontonsup;
	ImageView Bmover;
	/**
	 * Posts the delayed steps of computer turns and of new hands; onPause removes every pending
	 * step.
	 */
	Handler HandlerOrd;
	/**
	 * Card size in pixels, computed in onCreate from the screen and the reference size.
	 */
	int altoc,anchoc;
	double oancho,oalto;
	int sepm;
	/**
	 * Results of minmaxesc: highest and lowest non-joker value of a combination; palmm holds its
	 * suit.
	 */
	int maxmm=0;
	int minmm=0;
	/**
	 * Number of decks shuffled together.
	 */
	int nbars=0;
	/**
	 * Set by ponecar when a card is laid off; pone repeats its run scan while it stays true.
	 */
	boolean pus=false;
	/**
	 * Card back scaled to anchoc by altoc, shared by every face-down view.
	 */
	Bitmap rback,desBmp,monBmp;
	Canvas desCan,monCan;
	tcarta antcardes;
	/**
	 * Rejoin limit for sumpuns: 0 no rejoins, -1 unlimited, n at most n rejoins per player.
	 */
	int reeng=0;

	/**
	 * Output of comm: true when the cards it accepted form a run. guarda, finponer and cerrar read
	 * it right after the call.
	 */
	boolean besc;
	/**
	 * True when the hand was closed by the stock running out a second time rather than by a
	 * player; it disables the seven-card bonus and the closing limit.
	 */
	boolean cerrfin;
	/**
	 * Combination being laid off onto: its owner jugpuso, its number combpuso, whether it is a run
	 * (escpuso), and for runs its suit palpuso and the ends minpuso and maxpuso.
	 */
	int combpuso;
	/**
	 * True when the card this turn came from the stock, false when it came from the discard pile.
	 */
	boolean comon;
	/**
	 * Rules option: a face-up discard pile that can be drawn from.
	 */
	boolean descu;
	/**
	 * True once the stock has been reshuffled; decmon closes the hand the next time the stock runs
	 * out.
	 */
	boolean dvuel;
	/**
	 * The human has drawn and now must discard.
	 */
	boolean echar;
	boolean escpuso;
	/**
	 * Seat that closed the hand.
	 */
	int jugcerr;
	/**
	 * Seat whose last lay-off extended the run being laid off onto, -1 when none; continua and
	 * poncar use it to decide whether another pass is needed.
	 */
	int jugpesc;
	int jugpuso;
	int maxpuso;
	int minpuso;
	/**
	 * First card tapped for a swap while the human has not drawn yet, -1 when none.
	 */
	int msel;
	/**
	 * Cards left in the stock; it drives the fan drawn by dcarmon and posdescu.
	 */
	int ncarq;
	/**
	 * Index in carta of the next card to draw.
	 */
	int ncarta;
	int newpos;
	/**
	 * Seat whose computer turn is running; saved so carga can finish that turn.
	 */
	int ojug;
	/**
	 * True in landscape; it switches the whole layout.
	 */
	boolean oland;
	/**
	 * Top y of the human's hand row; drags and animations aim at it.
	 */
	int oposy;
	int palmm;
	int palpuso;
	/**
	 * The human has already laid down in this close.
	 */
	boolean pusohjug;
	
	/**
	 * Base time in milliseconds; animation steps last vel/1.8, and cargaconf makes demo games half
	 * again slower.
	 */
	int vel=1000;
	boolean animacion=true;
    /**
     * Stock counter mode for dncartas: 0 shows it whenever cards remain, 1 only after the
     * reshuffle when few cards are left.
     */
    int mosncartas=1;
    boolean sonido=true;
    /**
     * Score display mode: 0 hidden, 1 inside the player labels, 2 as a table (landscape) or a line
     * of totals (portrait).
     */
    int tmospar=2;
    boolean mossel=true;
    boolean tapete=true;
    boolean ordenar=false;
    boolean advertencia=true;
    boolean pausado=false;
    boolean cargar=true;
    boolean salir=false;
    boolean demostracion=false;
    boolean online=false;
    
	MediaPlayer mp;
	int seleccion=0;boolean scomb=false;
	/**
	 * Records which animation is in flight so carga can finish it: 100+id while the drawn card
	 * flies to hand slot id, 300+id during the following discard leg, 200 when a stock card goes
	 * straight to the discard pile, and 500 or 501 for a computer discard (501 when it took the
	 * discard).
	 */
	int pfinanimacion=0;
	/**
	 * Order of seats around the table; false mirrors the rows of the opponents.
	 */
	boolean sentidoreloj=true;
	/**
	 * Padding around each card view, used for borders; onCreate sets it from altoc.
	 */
	int cpad=15;
	/**
	 * Computer skill per seat, 0 to 2; a setup value of 3 becomes 1 or 2 at random.
	 */
	int[] nivel=new int[maxjugs];
	AlertDialog alertDialog=null;

	/**
	 * Keeps sumpuns from scoring the same close twice; cerrar resets it.
	 */
	boolean sumo=false;
	float antx=0,anty=0;
	/**
	 * Left x of each hand slot; posivx[ncarjug] holds Width() as an upper bound for the drop test
	 * in onTouch.
	 */
	int[] posivx=new int[ncarjug+1];
	/**
	 * Hand slot being dragged, -1 when no drag is in progress.
	 */
	int mov=-1;
	double[][] ordposy=new double[maxjugs][ncarjug];	//posicion vertical de las cartas
	double[][] ordposx=new double[maxjugs][ncarjug];	//posicion horizontal de las cartas
	/**
	 * Current position of the dragged card; antt is the time of the last touch down, used to
	 * detect double taps.
	 */
	float posx=0,posy=0;
	long antt=0;
	/**
	 * True once a drag has passed the movement threshold, so that lifting the finger drops the
	 * card instead of clicking it.
	 */
	boolean movida=false;
	Menu omenu=null;
	
	/**
	 * Reads the status bar height passed in the starting intent, 0 when absent; onActivityResult
	 * passes it on when relaunching.
	 */
	public int getStatusBarHeight()
	{
		Bundle hparams=getIntent().getExtras();
		return hparams.getInt("StatusBar", 0);
	}
	/**
	 * Usable screen height. On API 21 and above it reads the display size; below that it picks the
	 * larger or smaller of the Height and Width extras to match the current orientation.
	 */
	@SuppressLint("NewApi")
	public int Height()
	{
		int aHeight;
		if(Build.VERSION.SDK_INT>=21)
		{
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			aHeight=size.y;
		}
		else
		{
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			Bundle receiveParams = getIntent().getExtras();
		    int Height = receiveParams.getInt("Height", mDisplayMetrics.heightPixels);
		    int Width = receiveParams.getInt("Width", mDisplayMetrics.widthPixels);
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			if(mDisplayMetrics.heightPixels > mDisplayMetrics.widthPixels)
			{
				aHeight=Math.max(Height,Width);
			}
			else
			{
				aHeight=Math.min(Height,Width);
			}
			if(aHeight!=Height)
			{
				if(mDisplayMetrics.widthPixels-Height>0)
				{aHeight-=(mDisplayMetrics.widthPixels-Height);}
			}
		}
		return aHeight;
	}
	/**
	 * Usable screen width, built the same way as Height with the comparison reversed.
	 */
	@SuppressLint("NewApi")
	public int Width()
	{
		int aWidth;
		if(Build.VERSION.SDK_INT>=21)
		{
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			aWidth=size.x;
		}
		else
		{
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			Bundle receiveParams = getIntent().getExtras();
		    int Height = receiveParams.getInt("Height", mDisplayMetrics.heightPixels);
		    int Width = receiveParams.getInt("Width", mDisplayMetrics.widthPixels);
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			if(mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels)
			{
				aWidth=Math.max(Height,Width);
			}
			else
			{
				aWidth=Math.min(Height,Width);
			}
			if(aWidth!=Width)
			{
				if(mDisplayMetrics.widthPixels-Height>0)
				{aWidth+=(mDisplayMetrics.widthPixels-Height);}
			}
		}
		return aWidth;
	}
	
	/**
	 * Clears a view background through the call the running API level provides; used to remove
	 * selection borders.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)@SuppressWarnings("deprecation")
	public void setBackgroundEmpty(ImageView v)
	{
		if(Build.VERSION.SDK_INT>=16)
		{
			v.setBackground(null);
		}
		else
		{
			v.setBackgroundDrawable(null);
		}
	}

	/**
	 * Shows or hides the remaining-card badge. With 40 cards, one deck and no extra jokers, ncarta
	 * 36 after a reshuffle leaves 4; since 4 is at most maxjugs+1=5, mode 1 shows "4" on yellow.
	 * Before a reshuffle only mode 0 shows it, on green.
	 */
	public void dncartas()
	{
		int ncom=0;if(pcomodines>1){ncom=pcomodines-1;}
		if((ncarta<pbaraja*nbars+ncom)&&((mosncartas==0)||((mosncartas==1)&&dvuel&&(pbaraja*nbars+ncom-ncarta<=(maxjugs+1)))))
		{
				((TextView)findViewById(R.id.TV_NCartas)).setText(Integer.toString(pbaraja*nbars+ncom-ncarta));
				if(dvuel)
				{
				    findViewById(R.id.TV_NCartas).setBackgroundColor(Color.YELLOW);
				}
				else
				{
				    findViewById(R.id.TV_NCartas).setBackgroundColor(Color.GREEN);
				}
				findViewById(R.id.TV_NCartas).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.TV_NCartas).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Y of the pile row. The usable height is split into inext+1 bands, with inext 2 in landscape
	 * and njugs otherwise; the piles sit in band inext, centered. For a portrait two-seat game
	 * with 1000 usable pixels and altoc 150: 1000*0.9*1/3=300, plus (300-150)/2=75, gives 375.
	 */
	protected double getmontony()
	{
		int inext;double dext;
		if(oland){dext=0.31;inext=2;}else{dext=0.3;inext=njugs;}
		return (Height()-getStatusBarHeight())*dext*3*(inext-1)/(inext+1)+
		(((Height()-getStatusBarHeight())*dext*3/(inext+1)-altoc)/2);
	}
	
	/**
	 * Places Imontonsup on the top card of the fanned stock. It shows the drawn card face up in
	 * the player's color when the human drew from the stock and dorso is false, otherwise the
	 * back, and hides itself once the stock is empty.
	 */
	public void posdescu(int ncarq,boolean dorso)
	{
		double sep=0.25;
		if(cartashd)
		{
			sep=5*sep/3.5;
		}
		Bitmap bmp;
		if(echar&&comon&&!dorso)
		{
			Bitmap obmp;
			obmp=BitmapFactory.decodeResource(this.getResources(),getResources().getIdentifier
				(carta[ncarta].getbitmapname(),"drawable",getPackageName()));
			Matrix matrix2 = new Matrix();
			matrix2.postScale((float)(anchoc)/obmp.getWidth(), (float)(altoc)/obmp.getHeight());
			bmp=Bitmap.createBitmap(obmp, 0, 0, obmp.getWidth(), obmp.getHeight(), matrix2, true);
			Imontonsup.setBackgroundColor(coljug[hjug][0]);
		}
		else
		{
			bmp=rback;
			setBackgroundEmpty(Imontonsup);
		}
		Imontonsup.setImageBitmap(bmp);
		// The pair of piles is centered, and the fan begins at the full fan width,
		// round((2*pbaraja-14)/3) steps, less one step per three cards drawn. With pbaraja 40 and
		// ncarq 25: round(66/3)=22 steps minus round(25/3-1)=7 leaves 15 steps.
		int l=(int) ((int)((Width()-(Imonton.getLayoutParams().width*2+cpad*sep))/2)+
			Math.round((pbaraja*2-7*2)/3.0)*Math.round(sepm*(anchoc)/oancho)-
			Math.round((ncarq)/3.0-1)*Math.round(sepm*(anchoc)/oancho));
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) Imontonsup.getLayoutParams();
		lp.setMargins(l, (int)getmontony(), 0, 0);
		Imontonsup.setLayoutParams(lp);
		Imontonsup.setPadding(cpad, cpad, cpad, cpad);
		
		if(ncarq==0)
		{
			Imontonsup.setVisibility(ImageView.GONE);
		}
		else
		{
			Imontonsup.setVisibility(ImageView.VISIBLE);
		}

	}
	/**
	 * Redraws the stock fan into monBmp from scratch, one back per three cards, then moves the top
	 * card view to match.
	 */
	public void dcarmon()
	{
		monCan.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		// round((ncarq-1)/3) backs, shifted left one step each; with ncarq 25 that is 8 backs.
		for(int i=0;i<Math.round((ncarq-1)/3.0);i++)
		{
			monCan.drawBitmap(rback, (int) (Math.round((pbaraja*2-7*2)/3.0)*Math.round(sepm*(anchoc)/oancho)-
				i*Math.round(sepm*(anchoc)/oancho)), 0, null);
		}
		Imonton.invalidate();
		posdescu(ncarq,false);
	}
	
	/**
	 * Seats still in the match: all seats before any round is scored, otherwise those whose latest
	 * total is below valsalir. Seats out of the match get no cards, so the cards dealt number
	 * jnjugs()*ncarjug.
	 */
	protected int jnjugs()
	{
		int jnjugs;
		if(npunts==0){jnjugs=njugs;}
		else
		{
			jnjugs=0;
			for(int i=0;i<njugs;i++)
			{
				if(puntuacion[i].punts[npunts-1]<valsalir){jnjugs++;}
			}
		}
		return jnjugs;
	}
	/**
	 * Redraws the discard fan, one card per three cards discarded, and positions Idescusup on its
	 * top. While the match is over it shows a rotated back; otherwise the top card, clipped at the
	 * right screen edge when the fan reaches it.
	 */
	public void dcardes()
	{
		double sep=0.25;
		if(cartashd)
		{
			sep=5*sep/3.5;
		}
		desCan.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		
		Bitmap bmp;int w,aw,auxcpad;
		int l=(int) ((Width()-(Imonton.getLayoutParams().width*2+cpad*sep))/2+Imonton.getLayoutParams().width+cpad*sep);
		// While playing, the fan under the top card shows the previous discard antcardes, so the
		// top view alone shows cardes.
		if(descu&&((antcardes.valor>0&&jugando)||cardes.valor>0))
		{
			Bitmap obmp;
			if(antcardes.valor>0&&jugando)
			{
				obmp=BitmapFactory.decodeResource(this.getResources(),getResources().getIdentifier
						(antcardes.getbitmapname(),"drawable",getPackageName()));
			}
			else
			{
				obmp=BitmapFactory.decodeResource(this.getResources(),getResources().getIdentifier
					(cardes.getbitmapname(),"drawable",getPackageName()));
			}
			Matrix matrix2 = new Matrix();
			matrix2.postScale((float)(anchoc)/obmp.getWidth(), (float)(altoc)/obmp.getHeight());
			bmp=Bitmap.createBitmap(obmp, 0, 0, obmp.getWidth(), obmp.getHeight(), matrix2, true);
		}
		else
		{
			bmp=rback;
		}
		// Cards discarded are the cards taken from the deck less those dealt into hands; with two
		// seats and ncarta 20, 20-14=6 gives 2 cards in the fan.
		long fin=Math.round((ncarta-jnjugs()*ncarjug)/3.0);
		for(int i=0;i<fin;i++)
		{
			desCan.drawBitmap(bmp, (int) (Math.round(((pbaraja)*nbars-7*2)/3.0)*Math.round(sepm*(anchoc)/oancho)-
					i*Math.round(sepm*(anchoc)/oancho)), 0, null);
		}
					
		Idescu.invalidate();

		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) Idescusup.getLayoutParams();
		// The top view moves left one step for each three discards, as the stock top does in
		// posdescu.
		l=(int) (l+Math.round(((pbaraja)*nbars-7*2)/3.0)*Math.round(sepm*(anchoc)/oancho)-
				Math.round((ncarta-jnjugs()*ncarjug+1)/3.0-1)*Math.round(sepm*(anchoc)/oancho));
		if(!jugando)
		{
			// face-down pile, drawn rotated and clipped at the screen edge
			Bitmap obmp=rback;w=Imontonsup.getLayoutParams().height;aw=obmp.getHeight();auxcpad=cpad;
			// When the rotated card would pass the screen edge, the view width is cut to fit and
			// aw, the source height to keep, is scaled by oalto/altoc and capped at the bitmap
			// height.
			if(l-(int)(((oalto-oancho)/2)*(altoc)/oalto)+Imontonsup.getLayoutParams().height>Width())
			{
				w=Width()-(l-(int)(((oalto-oancho)/2)*(altoc)/oalto));auxcpad=0;
				aw=(int) Math.round((w-cpad)*oalto/(altoc));
				if(aw>obmp.getHeight()){aw=obmp.getHeight();}
			}
			Idescusup.getLayoutParams().width=w;
			Idescusup.getLayoutParams().height=Imontonsup.getLayoutParams().width;

			lp.setMargins(l-(int)(((oalto-oancho)/2)*(altoc)/oalto),
					(int) (getmontony()+(((oalto-oancho)/2)*(altoc)/oalto)),0,0);
			Matrix matrix = new Matrix();matrix.postRotate(270);
			bmp=Bitmap.createBitmap(obmp, 0, 0, obmp.getWidth(), aw, matrix, true);	
		}
		else
		{
			Bitmap obmp;if(descu){obmp=BitmapFactory.decodeResource(this.getResources(),
					getResources().getIdentifier
					(cardes.getbitmapname(),"drawable",getPackageName()));}else{obmp=rback;}
			w=Imontonsup.getLayoutParams().width;aw=obmp.getWidth();auxcpad=cpad;
			// Same clipping for the upright card: the view width stops at the screen edge, and aw
			// is the matching source width.
			if(Imontonsup.getLayoutParams().width+l>Width())
			{
				w=Width()-l;auxcpad=0;
				aw=(int) Math.round((w-cpad)*oalto/(altoc));
				if(aw>obmp.getWidth()){aw=obmp.getWidth();}
			}
			Idescusup.getLayoutParams().width=w; 
			Idescusup.getLayoutParams().height=Imontonsup.getLayoutParams().height;
			if(descu){bmp=Bitmap.createBitmap(	BitmapFactory.decodeResource(this.getResources(),
					getResources().getIdentifier
					(cardes.getbitmapname(),"drawable",getPackageName())), 0, 0, 
					aw, obmp.getHeight(), new Matrix(), true);}
			else{bmp=Bitmap.createBitmap(rback, 0, 0, aw, obmp.getHeight(), new Matrix(), true);}
			lp.setMargins(l,(int) getmontony(),0,0);
		}
		Idescusup.setImageBitmap(bmp);	Idescusup.setLayoutParams(lp);
		Idescusup.setPadding(cpad, cpad, auxcpad, cpad);


		// A colored frame marks the discard pile while the human is taking from it.
		if(echar&&!comon)
		{
			Idescusup.setBackgroundColor(coljug[hjug][0]);
		}
		else
		{
			setBackgroundEmpty(Idescusup);
		}
		// Hidden while nothing has been discarded beyond the dealt hands.
		if(ncarta-jnjugs()*ncarjug>0)
		{
			Idescusup.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			Idescusup.setVisibility(ImageView.GONE);
		}
	}
	
	/**
	 * Repaints seat jug's hand row. Cards show face up when the match is over, when laid in a
	 * combination already on the table, or when laid off onto another seat, and always when dor is
	 * false; otherwise they show the back.
	 */
	public void dcarord(int jug,boolean dor)
	{
		int ijug;boolean juega=true;boolean chin=false;int nsal=0;
		// Seats below hjug use the row after their own, because row 0 holds the human's hand.
		if(jug<hjug){ijug=jug+1;}else{ijug=jug;}
		
		// nsal counts players out after the latest round and chin notes a chinchón in it; both
		// tell whether the match has just ended.
		if(npunts>0)
		{
			for(int i=0;i<njugs;i++)
			{
				if(puntuacion[i].punts[npunts-1]>=valsalir)
				{
					nsal++;
				}
				if(puntuacion[i].chinchon[npunts-1])
				{
					chin=true;
				}
			}
		}
		// a player who has gone out no longer shows cards
		if(npunts>0)
		{
			// While the match goes on, a player out at the latest score shows nothing. After the
			// match ends, the previous round decides, so players who went out only in the final
			// round still show their hand.
			if((nsal<(njugs-1))&&!chin)
			{if(puntuacion[jug].punts[npunts-1]>=valsalir){juega=false;}}
			else
			{
				if((npunts>1&&puntuacion[jug].punts[npunts-2]>=valsalir))juega=false;
			}
		}
		for(int i=0;i<ncarjug;i++)
		{
			boolean aux;
			if(!juega)
			{
				Icartas[ijug][i].setVisibility(ImageView.GONE);
			}
			else
			{
				if(!jugando&&!cerrado)
				{
					aux=true;
				}
				else
				{
					aux=false;
				}
				if(puesta[jug][i].bol)
				{
					// comb is 1-based, so comb-1 indexes puscomb.
					if(puscomb[jug][puesta[jug][i].comb-1]||puesta[jug][i].jugpues!=jug)
					{
						aux=true;
					}
				}
				if(!aux&&dor)
				{
					Icartas[ijug][i].setImageBitmap(rback);
				}
				else
				{
					Icartas[ijug][i].setImageResource(
							getResources().getIdentifier(cartasjug[jug][i].getbitmapname(), "drawable", getPackageName()));
				}
			}
		}
	}

	
	/**
	 * Paints the human's seven cards into row 0 from the drawable named by each card.
	 */
	public void dcarjug() {

		for (int i=0; i<=6; i++) {
			Icartas[0][i].setImageResource(getResources().
					  getIdentifier(cartasjug[hjug][i].getbitmapname(), "drawable", 
							  		getPackageName()));
		}
	}
	
	/**
	 * Points a card adds while unmatched. pfiguras 1 with 40 cards turns 8, 9 and 10 into 10, 11
	 * and 12; pfiguras 2 counts figures as 10 (above 7 with 40 cards, above 9 with 48); a joker
	 * (-1) counts 25.
	 */
	private int vcarta(int valor) {

		if ((pfiguras) == 1){  // Figures count 10,11,12.
			if ((pbaraja) == 40){ 
				if (valor > 7)  
					valor=valor+2; 
			}
		}
		else if ((pfiguras) == 2) { // Figures count 10.
			if(((pbaraja) == 40) && (valor > 7) ||
			   ((pbaraja) == 48) && (valor > 9)){
				valor=10; 
			}	
		}
	     if (valor == -1) // Joker.
	    	 valor=25; 
	     return valor;
									
	}
	
	/**
	 * True when some grouping of the hand leaves loose cards worth at most the closing limit. The
	 * grouping list is rebuilt with combinaciones and newcoms, so quierecerrar, which reads that
	 * list, must follow a call for the same seat.
	 */
	private boolean puedecerrar(int jug) {
		
		boolean z=false;
		int i,ii,val,nscomb;
		
		if ((!primera) || (ppcerrar)){
			ncoms=0;
			reinicializa(ncoms); 
			combinaciones(jug); // Search combinations.
			// Valcerr-> closing value.
			// VALSALIR-> value to go-away.
			int valorcerr=valcerr; 
			// Lowers the limit so the closer cannot reach valsalir: with valsalir 100, a total of
			// 97 and valcerr 5, the limit becomes 99-97=2.
			if ((npunts>0) && ((valsalir-1-puntuacion[jug].punts[npunts-1])<valcerr))
				valorcerr=(valsalir-1)-puntuacion[jug].punts[npunts-1];
			if ((ncoms-1)>=0){
				newcoms(ncoms);
				for (i=0; i<ncoms; i++){
					val=0; nscomb=0;
					// Only slots 0 to 6 are summed, so the extra slot never counts as a loose
					// card.
					for (ii=0; ii<=6; ii++)
						if (comms[i][ii]==0){
							val=val+vcarta(cartasjug[jug][ii].valor);
							nscomb++;
						}
					// With pccierre 0, at most one loose card is allowed whatever its value.
					if ((val<=valorcerr) &&
						( (nscomb>1) && (pccierre!=0) || (nscomb<=1) )){
						return true;
					}
				}
			}
		}
			
		return z;
	}
	
	/**
	 * Decides whether a computer that may close wants to. It reads the grouping list left by the
	 * preceding puedecerrar call, so ordenador always calls puedecerrar first.
	 */
	private boolean quierecerrar(int jug) {
		/* Computer strategy: it does not close while it holds
		 * a run of six cards of one suit that could still be completed.
		 */
	
		boolean quierecerrar=true;
		int carslig,
			com,valmin,val,menor;
		int palo=0,
			cseg,
			i,ii;
		boolean cars[]=new boolean[12],
				mpal,com1ok,com2ok,
				ok,ch=false;
		
	   // Jokers are left out.
		for (com=0; com<ncoms; com++){  
			// For each grouping it counts the combined non-joker cards, whether all of them share
			// one suit (mpal), which parts are used, and which values appear in cars; values up to
			// 12 fit cars.
			carslig=0;
			for (i=0; i<12; i++) 
				cars[i]=false;
			mpal=true;
			com1ok=false;
			com2ok=false;
			palo=0;
			for (i=0; i<=6; i++){	
			  if ((comms[com][i]!=0) && (cartasjug[jug][i].valor!=-1)){ // Cards that are interesting to us.
				carslig++;
				if (comms[com][i]==1){
				  if (palo==0)
					palo=cartasjug[jug][i].palo;
				  else
				  if (palo!=cartasjug[jug][i].palo)		
					mpal=false;
				  com1ok=true;
				}
				else 
				if (comms[com][i]==2){
				  com2ok=true;
				  if (palo==0)
					palo=cartasjug[jug][i].palo;
				  else
				  if (palo!=cartasjug[jug][i].palo)		
					mpal=false;
				}	
				cars[cartasjug[jug][i].valor-1]=true;
			  }
			}
		    // Seven combined cards forming one run make ch true, which forces closing at the end.
		    if ((carslig==ncarjug) && (com1ok) && (!com2ok) &&
		    	(comesc[com][0])){	
				// if you have 7 ligatures in escalon.
		    	ch=true;  
		    }
		    // Six combined cards, with each part used being a run, may be kept open in the hope of
		    // a seven-card run.
		    if ((carslig==6) &&
		    	( ((com1ok)&&(comesc[com][0])) || (!com1ok) ) &&
		        ( ((com2ok)&&(comesc[com][1])) || (!com2ok) )){ 
				// 6 linked and in escalon wrap combinations.
		      if (((!com1ok) && (!com2ok)) ||
		    	  ((com1ok) && (com2ok))){ 
					// not 2 combinations or the 2.
		    	if (mpal){ // same suit.
			      // cseg counts the marked values; ok is cleared when two empty values in a row
			      // follow fewer than six marked ones, or when fewer than six are marked in all.
			      cseg=0;
	      		  ok=true;
			      for (i=0; i<12; i++)
				    if (cars[i])
				      cseg++;	
				    else{
				      if ((cseg>0) && (cseg<6) && (!cars[i-1]))
				    	ok=false;
				    }
			      if (cseg<6) ok=false;
		          if (ok) quierecerrar=false; 
		    	}
		      } 	
		      else quierecerrar=false; 
		    }
		}
		if (ch) quierecerrar=true;
		
		// Skill 2 reconsiders a refusal: valmin is the lowest loose value over all groupings, and
		// 0 means all seven are combined.
		if (nivel[jug]==2){
			if (!quierecerrar){ // If you do not want to close ..
				valmin=1000;
				if ((ncoms-1)>=0){
					for (i=0; i<ncoms; i++){
						val=0;
						for (ii=0; ii<=6; ii++)
							if (comms[i][ii]==0)
								val=val+vcarta(cartasjug[jug][ii].valor);	
						if (val<=valmin)
							valmin=val;
					}
				}
				
				if (valmin==0) // Do you have 7 linked.
					quierecerrar=true; 
				else 
				if (valmin+((ncarta-(njugs*ncarjug))*0.2)<6.5){
					
					if (npunts>0){ // If it is not the first round.
						menor=0;
						for (i=0; i<njugs; i++){
							if (puntuacion[i].punts[npunts-1]<(valsalir*0.6))
							  menor=menor+1;
						}	
						// Stays open when its own total is above 80% of valsalir while some player
						// is below 60%.
						if ((puntuacion[jug].punts[npunts-1]>(valsalir*0.8)) &&
						    (menor>0)) { // Close to going out while a player is far behind.
						  quierecerrar=false;
						}
						else quierecerrar=true;
					}
					else 
						quierecerrar=true;	 				
				}
			}
		}	
		return quierecerrar;	
	}
	
	/**
	 * Counts the slots, of the eight, that grouping com1 uses.
	 */
	private int ncars(int com1) {
		
		int nc=0;
		
		for (int i=0; i<=ncarjug; i++) // 8 slots.
			if (comms[com1][i]!=0)nc++;
		
	  return nc;
	}
	
	/**
	 * Clears slot com1 of comms and its run flags; guarda and newcoms clear the next free slot
	 * this way before it is written.
	 */
	private void reinicializa(int com1) {
		
		int i;
		
		for (i=0; i<=ncarjug; i++)  // 8 slots (the 8th holds the discard card).
			comms[com1][i]=0;
		
	  comesc[com1][0]=false;
	  comesc[com1][1]=false;
	}
	
	
	/**
	 * Tests whether the cards at indexes a to h of jug's hand (-1 for unused) form one valid
	 * combination: all of one value, or a run of one suit whose gaps the jokers can fill. It sets
	 * besc when the cards pass as a run.
	 */
	private boolean comm(int jug, int a,int b,int c,int d,int e,int f,int g,int h) {
		
		boolean com1=true;
		int i,ii,val=0,pal=0,ncom=0,salto,
			i1,i2,i3,i4,i5,i6,i7,i8,
			sitcart2[]=new int[ncarjug+1],
			auxsit,
			ncar;
		tcarta aux;
		
		tcarta cart2[]=new tcarta[ncarjug+1],
			   carta20=new tcarta(20,0),
			   carta15=new tcarta(15,-1);
		
		besc=false;
		
		// val and pal take the value and suit of the last non-joker card, and ncom counts the
		// jokers.
		for (i=0; i<=ncarjug; i++)  // Jokers are counted apart.
		  if ((i==a) || (i==b) || (i==c) || (i==d) || (i==e) 
			  || (i==f) || (i==g) || (i==h)){
		    if (cartasjug[jug][i].valor!=-1){ // It is not joker.
				val=cartasjug[jug][i].valor;
				pal=cartasjug[jug][i].palo;
		    }	
		    else
		      ncom++;
		  }	
		// Check whether all cards share the same value.	  	
		if ((a!=-1) && 
			(cartasjug[jug][a].valor!=val) &&
			(cartasjug[jug][a].valor!=-1)) com1=false;
		if ((b!=-1) && 
			(cartasjug[jug][b].valor!=val) &&
			(cartasjug[jug][b].valor!=-1)) com1=false;
		if ((c!=-1) && 
			(cartasjug[jug][c].valor!=val) &&
			(cartasjug[jug][c].valor!=-1)) com1=false;
		if ((d!=-1) && 
			(cartasjug[jug][d].valor!=val) &&
			(cartasjug[jug][d].valor!=-1)) com1=false;
		if ((e!=-1) && 
			(cartasjug[jug][e].valor!=val) &&
			(cartasjug[jug][e].valor!=-1)) com1=false;
		if ((f!=-1) && 
			(cartasjug[jug][f].valor!=val) &&
			(cartasjug[jug][f].valor!=-1)) com1=false;
		if ((g!=-1) && 
			(cartasjug[jug][g].valor!=val) &&
			(cartasjug[jug][g].valor!=-1)) com1=false;
		if ((h!=-1) && 
			(cartasjug[jug][h].valor!=val) &&
			(cartasjug[jug][h].valor!=-1)) com1=false;
		
		// Cards of different values can still pass as a run, so the suits are checked next.
		if (!com1){
			com1=true;
		  // Otherwise check for a run of one suit.
		  if ((a!=-1) && 
			  (cartasjug[jug][a].palo!=pal) &&
			  (cartasjug[jug][a].valor!=-1)) com1=false;
		  if ((b!=-1) && 
			  (cartasjug[jug][b].palo!=pal) &&
			  (cartasjug[jug][b].valor!=-1)) com1=false;
		  if ((c!=-1) && 
			  (cartasjug[jug][c].palo!=pal) &&
			  (cartasjug[jug][c].valor!=-1)) com1=false;
		  if ((d!=-1) && 
			  (cartasjug[jug][d].palo!=pal) &&
			  (cartasjug[jug][d].valor!=-1)) com1=false;
		  if ((e!=-1) && 
			  (cartasjug[jug][e].palo!=pal) &&
			  (cartasjug[jug][e].valor!=-1)) com1=false;
		  if ((f!=-1) && 
			  (cartasjug[jug][f].palo!=pal) &&
			  (cartasjug[jug][f].valor!=-1)) com1=false;
		  if ((g!=-1) && 
			  (cartasjug[jug][g].palo!=pal) &&
			  (cartasjug[jug][g].valor!=-1)) com1=false;
		  if ((h!=-1) && 
			  (cartasjug[jug][h].palo!=pal) &&
			  (cartasjug[jug][h].valor!=-1)) com1=false;
		  if (com1){ // It is in escalon.
		 		// Order the cards from lower to higher so you can check if they are linked.
			  for (i=0; i<=ncarjug; i++){
		    	if ((i==a) || (i==b) || (i==c) || (i==d) || (i==e) || 
		    		(i==f) || (i==g) || (i==h))
				  {
		    		if (cartasjug[jug][i].valor!=-1) // It is not joker.
				      cart2[i]=cartasjug[jug][i];
		    		else 
		    		  cart2[i]=carta15;	
		    		sitcart2[i]=i;
				  }
		    	else 
				  {
		          cart2[i]=carta20; 
		          sitcart2[i]=-1; 
				  }
			  }	
			  
			  for (i=1; i<=ncarjug; i++)
				for (ii=ncarjug; ii>=i; ii--)
				  if (cart2[ii-1].valor>cart2[ii].valor){
					aux=cart2[ii-1];
					auxsit=sitcart2[ii-1];
					
					cart2[ii-1]=cart2[ii];
					sitcart2[ii-1]=sitcart2[ii];
					cart2[ii]=aux;
					sitcart2[ii]=auxsit;
					
				  }
			  i1=sitcart2[0];
			  i2=sitcart2[1];
			  i3=sitcart2[2];
			  i4=sitcart2[3];
			  i5=sitcart2[4];
			  i6=sitcart2[5];
			  i7=sitcart2[6];
			  i8=sitcart2[ncarjug];
			  
			  if (i1!=-1) ncar=1;
			  else
			    if (i2!=-1) ncar=2;
			    else
			      if (i3!=-1) ncar=3;
			      else
			        if (i4!=-1) ncar=4;
			        else
			          if (i5!=-1) ncar=5;
			          else
			             if (i6!=-1) ncar=6;
			             else
			                ncar=ncarjug;	
			  // salto adds the missing values between neighbours. A repeated value gives -1 and
			  // rejects the run. For 3, 5 and 6 with one joker: (5-3-1)+(6-5-1)=1, which one joker
			  // covers.
			  salto=0;
			  if ((i2!=-1) && (cartasjug[jug][i2].valor!=-1))
				  if ((cartasjug[jug][i2].valor-cartasjug[jug][i1].valor-1)<0)
					com1=false;
			      else 
			    	salto=salto+cartasjug[jug][i2].valor-cartasjug[jug][i1].valor-1; 
				  
			  if ((i3!=-1) && (cartasjug[jug][i3].valor!=-1))
				  if ((cartasjug[jug][i3].valor-cartasjug[jug][i2].valor-1)<0)
					com1=false;
				  else
				    salto=salto+cartasjug[jug][i3].valor-cartasjug[jug][i2].valor-1; 
			  if ((i4!=-1) && (cartasjug[jug][i4].valor!=-1))
				  if ((cartasjug[jug][i4].valor-cartasjug[jug][i3].valor-1)<0)
					com1=false;
				  else
				    salto=salto+cartasjug[jug][i4].valor-cartasjug[jug][i3].valor-1; 
			  if ((i5!=-1) && (cartasjug[jug][i5].valor!=-1))
				  if ((cartasjug[jug][i5].valor-cartasjug[jug][i4].valor-1)<0)
					com1=false;
				  else
				    salto=salto+cartasjug[jug][i5].valor-cartasjug[jug][i4].valor-1; 
			  if ((i6!=-1) && (cartasjug[jug][i6].valor!=-1))
				  if ((cartasjug[jug][i6].valor-cartasjug[jug][i5].valor-1)<0)
					com1=false;
				  else
				    salto=salto+cartasjug[jug][i6].valor-cartasjug[jug][i5].valor-1; 
			  if ((i7!=-1) && (cartasjug[jug][i7].valor!=-1))
				  if ((cartasjug[jug][i7].valor-cartasjug[jug][i6].valor-1)<0)
					com1=false;
				  else
				    salto=salto+cartasjug[jug][i7].valor-cartasjug[jug][i6].valor-1; 
			  if ((i8!=-1) && (cartasjug[jug][i8].valor!=-1))
				  if ((cartasjug[jug][i8].valor-cartasjug[jug][i7].valor-1)<0)
					com1=false;
				  else
				    salto=salto+cartasjug[jug][i8].valor-cartasjug[jug][i7].valor-1; 
			  if (salto>ncom){ 
				// More gaps than jokers to fill them.  
			    com1=false;
			  }
		  }
		  if (com1)
			besc=true;
		}
		
		return com1;
	}
	
	
	
	/**
	 * Stores the combination just accepted by comm at comms[ncoms], with besc as its run flag,
	 * then moves ncoms on and clears the new slot; it must run right after a successful comm.
	 */
	private void guarda(int a,int b,int c,int d,int e,int f,int g,int h) {
		
		comesc[ncoms][0]=besc;
		
		comms[ncoms][a]=1;
		comms[ncoms][b]=1;
		comms[ncoms][c]=1;
		if (d!=-1) comms[ncoms][d]=1;
		if (e!=-1) comms[ncoms][e]=1;
		if (f!=-1) comms[ncoms][f]=1;
		if (g!=-1) comms[ncoms][g]=1;
		if (h!=-1) comms[ncoms][h]=1;
		
		if (ncoms<1999) ncoms++;
		reinicializa(ncoms);
	}
	
	/**
	 * Tries every set of three to eight of the eight slots in increasing index order, which is
	 * 56+70+56+28+8+1=219 comm calls, and stores each valid set as a one-part grouping.
	 */
	private void combinaciones(int jug) {
	
		int a,b,c,d,e,f,g,h;
		
		for (a=0; a<=ncarjug; a++)   // 8 slots.
		  for (b=a+1; b<=ncarjug; b++)
		    for (c=b+1; c<=ncarjug; c++){
			  if (comm(jug,a,b,c,-1,-1,-1,-1,-1)){
				guarda(a,b,c,-1,-1,-1,-1,-1);
			  }
			  for (d=c+1; d<=ncarjug; d++){
				if (comm(jug,a,b,c,d,-1,-1,-1,-1)){				
				  guarda(a,b,c,d,-1,-1,-1,-1);
				}
				for (e=d+1; e<=ncarjug; e++){
				  if (comm(jug,a,b,c,d,e,-1,-1,-1)){					
					guarda(a,b,c,d,e,-1,-1,-1);
				  }
				  for (f=e+1; f<=ncarjug; f++){
					if (comm(jug,a,b,c,d,e,f,-1,-1)){
						guarda(a,b,c,d,e,f,-1,-1);
					}
					for (g=f+1; g<=ncarjug; g++){
					  if (comm(jug,a,b,c,d,e,f,g,-1)){
						guarda(a,b,c,d,e,f,g,-1);
					  }
					  for (h=g+1; h<=ncarjug; h++){
					    if (comm(jug,a,b,c,d,e,f,g,h)){
					      guarda(a,b,c,d,e,f,g,h);	
					    }
					  }	
					}
				  }
				}
			  }
		    }
	}
	
	/**
	 * True when groupings com1 and com2 share no card.
	 */
	private boolean diferentes(int com1,int com2) {
		
		boolean z=true;
		
		for (int i=0; i<=ncarjug; i++)
			if ((comms[com1][i]!=0) && (comms[com2][i]!=0)){
				z=false;
				break;	
			}
	
	  return z;
	}
	
	/**
	 * False when two groupings together would use all eight slots, since one card must always
	 * remain to be discarded.
	 */
	private boolean compatibles (int com1,int com2) {
	
		boolean z=true;
		int tot=0;
	
		for (int i=0; i<=ncarjug; i++)
		  if ((comms[com1][i]!=0) || (comms[com2][i]!=0))
			tot++;
	
		if (tot==8) z=false;
	
		return z;
	}
	
	/**
	 * Appends a two-part grouping for every disjoint, compatible pair among the first ncms,
	 * marking the first part 1 and the second 2. The bound stays ncms, so the new two-part entries
	 * are never paired again.
	 */
	private void newcoms(int ncms) {
	
		int i,ii,iii;
	
		for (i=0; i<ncms; i++)
		  for (ii=i+1; ii<ncms; ii++)
		    if (diferentes(i,ii))
		      if (compatibles(i,ii)){	
				/* Join two combinations with no card in common:
				 * 1 marks the cards of the first, 2 those of the second.
				 */
			    for (iii=0; iii<=ncarjug; iii++)
			      if (comms[i][iii]!=0)
				    comms[ncoms][iii]=1;
			      else
			        if (comms[ii][iii]!=0)
				      comms[ncoms][iii]=2;
			        else
				      comms[ncoms][iii]=0;
			      
			    if (comesc[i][0])
				  comesc[ncoms][0]=true;
			    if (comesc[ii][0])
				  comesc[ncoms][1]=true;
			    
			    if (ncoms<1999) ncoms++;
			    reinicializa(ncoms);
		      }
	}
	
	/**
	 * Rebuilds the groupings and returns the index of the one whose loose cards are worth least
	 * among those using at most numcars cards. Scanning from the end with <= makes ties go to the
	 * lowest index; when none exists it returns 0, a slot that is all zeros, meaning every card is
	 * loose.
	 */
	private int mejorcomb(int jug,int numcars) {
		/* numcars: maximum number of cards in the combination.
		 * Returns the combination that leaves the lowest value unmatched.
		 */
		int i,ii,coma,val,valmin,commin ;
		
		ncoms=0;
		reinicializa(ncoms); 
		combinaciones(jug); 
		
		if (ncoms!=0){
			newcoms(ncoms);	 
			valmin=200;
			commin=0;
			for (i=ncoms-1; i>=0; i--){
				coma=ncars(i);
				if (coma<=numcars){
					val=0;
					for (ii=0; ii<=ncarjug; ii++)   
						if (comms[i][ii]==0)
							val=val+vcarta(cartasjug[jug][ii].valor);
					// Below eight, a grouping using exactly numcars cards is taken even when its
					// loose value is higher.
					if ((val<=valmin) || (((8-numcars)>0) && (coma==numcars)) ){
						valmin=val;
						commin=i;
					}
				}
			}	
			return commin;
		}
		else
			return 0;
	}
	
	/**
	 * Puts the discard into the extra slot, asks mejorcomb whether the best grouping uses it, then
	 * restores cartacero; true means taking the discard helps.
	 */
	private boolean recdes(int jug) {
		/* Check whether taking the discard card helps a combination.
		 */
		
		boolean recdes=false;
		
		if (descu){ // Discard card available.
			cartasjug[jug][ncarjug]=cardes;
			int commin=mejorcomb(jug,ncarjug); 
			if (comms[commin][ncarjug]!=0) 
				recdes=true; 
			cartasjug[jug][ncarjug]=cartacero;
		}
				
		return recdes;
	}

	public void asiglugs() {

		// Our player is 0.
		abj=0; 
		arr=1;
		der=0;
		izq=0;

		if ((njugs==3) || (njugs==4)) {
			izq=2; arr=3;
			if (njugs==4){ der=4;}
		}
	}
	
	/**
	 * Fills carta from index prin onward at random. Each card needed gets a random position among
	 * the slots still empty, pos in 1..(empty count), found by counting empty slots. Copies
	 * already present below prin are counted in nvs, so a reshuffle keeps the cards held in hands
	 * out of the stock.
	 */
	public void baraja(int nbarajas, int prin) {
		int ncom=0,ii,i,i3,i4,nvs,usadas=0,
			pos,count,palo;
		
		if ((pcomodines)>1)
			ncom=(pcomodines)-1; // Extra joker cards added to the deck.

		for (i=prin; i<((pbaraja)*nbars)+ncom; i++){ 
			carta[i].valor=0;
			carta[i].palo=0;
		}
		for (i=1; i<=ncom; i++){
			if (i==1)
				palo=-1;
			else
				palo=-2;
			nvs=0; 
			for (i3=0; i3<((pbaraja)*nbars)+ncom; i3++) // nvs counts the number of cards of a type.						  
				if ((carta[i3].valor==-1) && (carta[i3].palo == palo))
					nvs++;
			if (nvs==0){
				// Empty slots remaining are total-prin-usadas; with 40 cards and prin 0, the first
				// card picks a position from 1 to 40.
				pos=(int)((Math.random()*(( (pbaraja)*nbars)+ncom-prin-usadas) )+1);	
				usadas++; 
				count=0;
				for (ii=0; ii<((pbaraja)*nbars)+ncom; ii++) // Look for the place of the card.
					if (carta[ii].valor==0){ // If it is empty.
						count++; 
						if (count==pos){ 
							carta[ii].valor=-1;
							carta[ii].palo=palo;
						}
					}
			}
		}
	
		for (i4=0; i4<nbars; i4++) // Barajas.
			for (i=1; i<=(pbaraja)/4; i++) // Values.
				for (ii=1; ii<=4; ii++){ // Suits.
					
					nvs=0; 
					for (i3=0; i3<((pbaraja)*nbars)+ncom; i3++) // nvs counts the number of cards of a type.
						if ((carta[i3].valor==i) && (carta[i3].palo==ii))
							nvs++;
					// Each value and suit gets nbars copies in all.
					if (nvs<nbars){
						pos=(int)((Math.random()*(( (pbaraja)*nbars)+ncom-prin-usadas) )+1);	
						usadas++; 
						count=0;
						for (i3=0; i3<((pbaraja)*nbars)+ncom; i3++) // Look for the place of the card.
							if (carta[i3].valor==0){ // If it is empty.
								count++; 
								if (count==pos){ 
									carta[i3].valor=i;
									carta[i3].palo=ii;
								}
							}
					}
				}
		// With one joker, every ace of suit 1 in the deck becomes a joker.
		if ((pcomodines)==1){ // A single joker: the ace of suit 1 plays as joker.
			
			for (ii=0; ii<((pbaraja)*nbars); ii++) 
				if ((carta[ii].palo==1) && 
					(carta[ii].valor==1)) {
					carta[ii].palo=-1; // Joker.
					carta[ii].valor=-1; // Joker.
				}
		}
	}
	
	public void redsel(int jug) { 

	}
	
	/**
	 * Repaints a seat: the human's hand through dcarjug, other seats through dcarord with dor as
	 * face-down flag.
	 */
	public void redcarjug(int jug, boolean dor, boolean all) {
		if (jug==hjug) 
			dcarjug();
		else {
			dcarord(jug, dor);
		}
	}

    /**
     * True when a slot below car holds a card of the same value and suit, so puntcar counts a
     * duplicate only once as a suit neighbour.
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
     * Keep score of a card for a computer seat; recechar discards the lowest. Skill 0 starts from
     * the value. Higher skills scale the value by a factor that grows as the stock is used, times
     * -2.25, making high cards cheaper to throw later. Bonuses follow for other cards of equal
     * value or nearby in the suit.
     */
    private int puntcar(int jug, tcarta carta, int commin) {
        int i, puns;
        if (nivel[jug]==0) {
            puns=carta.valor;
        }
        else {
            // With ncarta-njugs*ncarjug-1 = 10, two seats and one deck: 10/(2*1.25)=4, plus 1
            // gives 5, so a 7 scores round(7*5*-2.25) = -79.
            puns=(int)(Math.round(carta.valor*(((int)((ncarta-njugs*ncarjug-1)/(njugs*vulpen*nbars))+1))*punt1));
        }

        for (i=0;i<=ncarjug;i++) {
            if (nivel[jug]==0) {  //comprobamos combinaciones
                if ((cartasjug[jug][i].valor==carta.valor)) {
                    puns += pigval;   //puntuacion alta para punos...
                }
                if ((cartasjug[jug][i].palo == carta.palo) &&  (!igual(jug,i)) &&
                        ((cartasjug[jug][i].valor == carta.valor-1)||(cartasjug[jug][i].valor == carta.valor+1)) &&
                        (comms[commin][i]==0)){
                    puns += pigpal;   //puntuacion alta para escalas...
                }
            }
            else if (nivel[jug] == 1) {
                if ((cartasjug[jug][i].valor==carta.valor)) {
                    if (comms[commin][i]==0) puns += pigval;   //puntuacion alta para punos...
                    else puns += pigvallig;
                }
                if ((cartasjug[jug][i].palo==carta.palo) &&
                        (!igual(jug,i)) &&
                        ((cartasjug[jug][i].valor == carta.valor-1)||(cartasjug[jug][i].valor == carta.valor+1)||
                                (cartasjug[jug][i].valor == carta.valor-2)||(cartasjug[jug][i].valor == carta.valor+2))) {
                    if (comms[commin][i]==0) puns += pigpal;   //puntuacion alta para escalas...
                    else puns += pigpallig;
                }
            }
            else if (nivel[jug] == 2) {
                if ((cartasjug[jug][i].valor==carta.valor)) {
                    if (comms[commin][i]==0) puns +=nbars*pigval;   //puntuacion MUY alta para punos...
                    else puns +=nbars*pigvallig;
                }
                if ((cartasjug[jug][i].palo==carta.palo) && (!igual(jug,i)) &&
                        ((cartasjug[jug][i].valor == carta.valor-1)||(cartasjug[jug][i].valor == carta.valor+1))) {
                    if (comms[commin][i]==0) puns += pigpal;   //puntuacion alta para escalas...
                    else puns += pigpallig;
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

    /**
     * Fallback discard: the last loose slot of the best grouping, or the extra slot ncarjug when
     * every card is combined.
     */
    private int echaligada(int jug) { //echamos una que este en una liga (o la ultima)
        int i, ech;
        ech = -1;
        int commin = mejorcomb(jug, ncarjug);
        for (i = 0; i <= ncarjug; i++) {
            if (comms[commin][i] == 0) {
                ech = i;
            }
        }
        if (ech == -1) ech = ncarjug;
        return ech;
    }

    /**
     * Picks the slot a computer discards after taking newcar into the extra slot: the loose
     * non-joker card with the lowest puntcar score. Returning ncarjug means the new card itself is
     * thrown. The extra slot is always emptied before returning.
     */
    private int recechar(int jug, tcarta newcar) {
        int i, ech, ret;

        cartasjug[jug][ncarjug] = newcar;

        int commin = mejorcomb(jug, 8);
        int min = 30000;
        int carmin = -1;
        for (i = 0; i <= ncarjug; i++) {
            if (comms[commin][i] == 0 && cartasjug[jug][i].valor != -1) {
                ech = puntcar(jug, cartasjug[jug][i], commin);
                if (ech < min) {
                    min = ech;
                    carmin = i;
                }
            }
        }

        if (carmin == -1) {
            ret = echaligada(jug);
        } else {
            ret = carmin;
        }
        cartasjug[jug][ncarjug] = cartacero;
        return ret;
    }

    /**
     * Finishes a computer discard: plays the sound, counts a stock card toward the close or draws
     * through decmon, and hands the turn to the next seat, prompting the human when that seat is
     * theirs.
     */
    private void finecharord(int jug, boolean rd) {
        pfinanimacion = 0;
        psonido(R.raw.echar);

        if (cerrado) {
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
            // The first round of the hand ends when the seat just before jugemp has played.
            if ((ojug == jugemp - 1) || (jugemp == 0 && ojug == njugs - 1)) {
                primera = false;
            }
            sjug = jug + 1;
            if (sjug == njugs) sjug = 0;
            if (sjug != hjug) ordenador(sjug, vel);
            else {
                ((TextView) findViewById(R.id.Mens)).setText(getString(R.string.cogecarta));
                pausado = false;
            }
        }
    }

    /**
     * Plays one computer turn for seat jug. Seats already out pass the turn on at once. Otherwise
     * it picks the source pile and the discard, then either animates the draw and the discard or
     * applies them after short delays; finecharord ends the turn in both cases.
     */
    public void ordenador(int jug, int vvel) {
        boolean rd = recdes(jug);
        int car;
        tcarta newcar;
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
            // pausado blocks human input until the turn ends; ojug lets carga resume this turn.
            pausado = true;
            ojug=jug;

            if (rd) newcar=cardes;
            else newcar = carta[ncarta];
            car = recechar(jug, newcar);
            // If the card worth taking from the discard would be thrown straight back, the stock
            // card is drawn instead.
            if ((car==ncarjug) && (rd)) {
                newcar=carta[ncarta];
                rd=false;
            }

            // Without animation, the source pile is highlighted in the seat color.
            if (!animacion) {
                if (rd) Idescusup.setBackgroundColor(coljug[jug][0]);
                else Imontonsup.setBackgroundColor(coljug[jug][0]);
            }

                // Final copies for use inside the Runnable and animation listeners.
                final int car2=car;
                final boolean rd2=rd;
                final tcarta newcar2=newcar;
                if (animacion) {
                    HandlerOrd.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                    AnimationSet animset2 = new AnimationSet(true);
                    double sep;
                    // 0.357... equals 0.25*5/3.5, the HD pile gap used by posdescu and dcardes.
                    if (cartashd) sep=0.35714285714285715;
                    else sep=0.25;
                    //posicion del monton y de los descartes
                    double psm=(Width() - (2*Imonton.getLayoutParams().width+cpad*sep))/2.0;
                    double psd=psm+ Imonton.getLayoutParams().width+cpad*sep;
                    double y2;
                    int l1, l2;
                    // l1 is where the drawn card starts: the top of the discard fan or of the
                    // stock fan.
                    if (rd2) {
                        l1=(int)((int)psd+Math.round((pbaraja*nbars-14)/3.0)*Math.round(sepm*anchoc/oancho)-Math.round((ncarta-njugs*ncarjug+2)/3.0-1)*Math.round(sepm*anchoc/oancho));
                    }
                    else {
                        l1=(int)((int)psm+Math.round((pbaraja*2-14)/3.0)*Math.round(sepm*anchoc/oancho)-Math.round(ncarq/3.0-1)*Math.round(sepm*anchoc/oancho));
                    }
                    // l2 and y2 are where it lands: on the discard top when the new card is thrown
                    // at once, otherwise on the hand slot being replaced.
                    if (car2==ncarjug) {  //va a montonsup...
                        y2=getmontony();
                        l2=(int)((int)psd+Math.round((pbaraja*nbars-14)/3.0)*Math.round(sepm*anchoc/oancho)-Math.round((ncarta-jnjugs()*ncarjug+2)/3.0-1)*Math.round(sepm*anchoc/oancho));
                    }
                    else {  //va mano
                        y2=ordposy[jug][car2];
                        l2=(int)ordposx[jug][car2];
                    }
                    RotateAnimation anim;
                    // A card that closes the hand turns 90 degrees and flies face down;
                    // puedecerrar runs before quierecerrar because quierecerrar needs its
                    // groupings.
                    if ((!cerrado) && puedecerrar(jug) && quierecerrar(jug) && (car2==ncarjug)) {
                        anim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setRepeatCount(0);
                        anim.setDuration((long) (vel / 1.8));
                        animset2.addAnimation(anim);
                        Ianim2.setImageBitmap(rback);
                    }
                    else {
                        if (rd2) Ianim2.setImageResource(getResources().getIdentifier(cardes.getbitmapname(), "drawable", getPackageName()));
                        else if ((car2==ncarjug)&&(descu)) {
                            Ianim2.setImageResource(getResources().getIdentifier(newcar2.getbitmapname(), "drawable", getPackageName()));
                        }
                        else Ianim2.setImageBitmap(rback);
                    }

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                    lp.setMargins(l1, (int) getmontony(), 0, 0);
                    Ianim2.setLayoutParams(lp);
                    Ianim2.invalidate();
                    Ianim2.setVisibility(View.VISIBLE);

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

                                // On landing, the new card replaces the chosen slot; acarta keeps
                                // the card taken out, to become the discard.
                                tcarta acarta = cartacero;
                                if (car2!=ncarjug) {
                                    acarta=cartasjug[jug][car2];
                                    cartasjug[jug][car2] = newcar2;
                                }

                            if ((!cerrado) && puedecerrar(jug) && quierecerrar(jug)) cerrado = true;

                            // Without a close, the discard moves on and the old top becomes
                            // antcardes when the draw was from the stock; closing after taking the
                            // discard puts antcardes back on top.
                            if (!cerrado) {
                                if (!rd2) antcardes = cardes;
                                if (car2==ncarjug) { //era monton
                                    cardes=newcar2;
                                }
                                else cardes=acarta;
                            }
                            else if (rd2) cardes = antcardes;

                            // A stock card thrown at once needs no second flight.
                            if ((car2==ncarjug) && (!rd2)) {
                                Ianim2.setVisibility(View.GONE);
                                finecharord(jug,rd2);
                            }
                            else {

                                //animacion de la carta echada hacia los descartes...
                                final AnimationSet animset = new AnimationSet(true);
                                // Second flight from the hand slot to the discard pile; 500 or 501
                                // lets carga finish it with the right source.
                                pfinanimacion = 500;
                                if (rd2) pfinanimacion++;

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
                                lp.setMargins((int) ordposx[jug][car2], (int) ordposy[jug][car2], 0, 0);
                                Ianim2.setLayoutParams(lp);
                                double psd2 = (Width() - (2*Imonton.getLayoutParams().width+cpad*sep))/2.0+ Imonton.getLayoutParams().width+cpad*sep;
                                // Target one step further along the fan; one more card is counted
                                // when the draw was from the stock, since ncarta has not advanced
                                // yet.
                                int l2 = (int) ((int) psd2 + Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round((ncarta - jnjugs() * ncarjug + 1 + (rd2?0:1)) / 3.0 - 1) * Math.round(sepm * anchoc / oancho));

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
                        // Applies the move only while the turn is still pending; after vel/2 the
                        // slot is highlighted, after another vel/2 the swap and discard are done.
                        if (pausado) {
                            final int car = recechar(jug, newcar2);

                            if (car < ncarjug)
                                Icartas[jug][car].setBackgroundColor(coljug[jug][0]);  //es monton, el 7, no hay qe colorearla...
                            HandlerOrd.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    tcarta acarta = cartacero;
                                    if (car != ncarjug) {
                                        acarta = cartasjug[jug][car];
                                        cartasjug[jug][car] = newcar2;
                                    }

                                    if (car < ncarjug)
                                        setBackgroundEmpty(Icartas[jug][car]);

                                    if ((!cerrado) && puedecerrar(jug) && quierecerrar(jug))
                                        cerrado = true;

                                    if (!cerrado) {
                                        if (!rd2)antcardes = cardes;
                                        if (car == ncarjug) { //era monton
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

	/**
	 * Deals the hand requested by nuevamano while pausado is still set: shuffles, resets per-seat
	 * laying state, deals seven cards to each seat still in, turns the first discard, moves the
	 * first seat on when modhjug is set, resets the buttons, redraws, and starts a computer turn
	 * when a computer begins.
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
				if (npunts > 0 && puntuacion[i].punts[npunts - 1] >= valsalir)
					juega = false;
				// Las combinaciones
				for (int ii = 0; ii < ncarjug; ii++) {
					puesta[i][ii].bol = false;
					puesta[i][ii].jugpues = 0;
					puesta[i][ii].comb = 0;
					ligada[i][ii] = 0;
				}
				menos[i] = false;

				if (juega) {
					// Hands take consecutive cards from carta, and seats out get none, matching
					// jnjugs.
					for (int ii = ncarta; ii < ncarta + ncarjug; ii++)
						cartasjug[i][ii - ncarta] = carta[ii];
					ncarta += ncarjug;
					cartasjug[i][ncarjug] = cartacero;
				}

				if (i == hjug && !online && ordenar)
					ordcars(hjug);
			}

			if (descu) {
				cardes = carta[ncarta];
				antcardes = cartacero;
				ncarta++;
			} else
				cardes = cartacero;

			int ncom = 0;
			if (pcomodines > 1)
				ncom = pcomodines - 1;
			// Stock left is the full deck less the cards taken; two seats, 40 cards and a discard
			// give 40-15=25.
			ncarq = nbars * pbaraja + ncom - ncarta;

			if (modhjug) {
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

			for (int i = 0; i < ncarjug; i++) {
				sels[i][0] = false;
				sels[i][1] = false;
				for (int jug = 0; jug < njugs; jug++) {
					setBackgroundEmpty(Icartas[jug][i]);
				}
				setBackgroundEmpty(Bcartas[i]);
			}

			// When cargar is true a restore follows, so no turn starts here.
			if (!cargar) {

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

	/**
	 * Fills the names: the human from preferences or a default, and computers as ord plus their
	 * number counted without the human. Labels are written only where onCreate created Tjug views,
	 * that is, for opponents in three or four seat games and for every seat when tmospar is 1.
	 */
	protected void asignombres() {
		SharedPreferences settings = getSharedPreferences("Chinchon", MODE_PRIVATE);

		String nombrejug = settings.getString("opcnombres0", settings.getString("opcnombre-1", ""));
		for (int i = 0; i < njugs; i++) {
			int njug;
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

	/**
	 * Starts a match: clears every score column, picks the first seat at random, sets the human's
	 * seat from newpos and deals without delay.
	 */
	public void nuevo(boolean cargar) {
		npunts = 0;
		if (njugs > maxjugs)
			njugs = maxjugs;

		jugemp = (int) (Math.random() * njugs);

		asiglugs();

		if (newpos == idm_arriba) {
			hjug = arr;
		} else {
			hjug = abj;
		}

		for (int i = 0; i < njugs; i++)
			for (int ii = 0; ii <= maxpun; ii++) {
				puntuacion[i].punts[ii] = 0;
				puntuacion[i].regan[ii] = false;
				puntuacion[i].chinchon[ii] = false;
			}
		nuevamano(false, cargar, 0);
	}

	/**
	 * Scales bmp1 to w by h and draws bmp2 centered on it at its own size.
	 */
	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int w, int h) {
		Bitmap bmOverlay = Bitmap.createBitmap(w, h, bmp1.getConfig());
		Matrix matrix2 = new Matrix();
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
	
	
	/**
	 * Builds the game screen and starts or restores a match; every size, view and pile bitmap is
	 * derived from the screen here before any game method runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity1);
		//asignar posiciones, variables, etc
			//JUGADORES
		mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
        .build();
		// From API 21 the Comb 0 button uses the seat 0 color.
		if(Build.VERSION.SDK_INT>=21){
			bcoljug[0][0]=coljug[0][0];
		}
			//CARTAS
		HandlerOrd=new Handler();
		msel=-1;
		SharedPreferences settings =getSharedPreferences("Chinchon",Context.MODE_PRIVATE);
		Bundle receiveParams = getIntent().getExtras();
		String Tcarta= settings.getString("TCarta","Auto");
		int auxncartas= settings.getInt("Rootncartas", 0);
		// HD art is used when the preference says HD, or when it says Auto and the screen is
		// taller than 480 pixels.
		if(settings.getString("CartasHD","Auto").equals("HD")|| (settings.getString("CartasHD","Auto").equals("Auto")&&Height()>480)){
			cartashd=true;
			oalto=oaltohd; oancho=oanchohd;
			sepm=sepmhd;
		}else{
			oalto=oaltold; oancho=oanchold;
			sepm=sepmld;
		}
		boolean auxcargar = receiveParams.getBoolean("Cargar",false);
		demostracion=receiveParams.getBoolean("Demo", false);
		//about a new game
		if(auxncartas==0||online){ 
			if(auxcargar){
				//CARGAR: leer num jugs, barajas, nombres
				njugs= settings.getInt("njugs", 0);
				nbars= settings.getInt("nbars", 0);
				pbaraja= settings.getInt("pbaraja", 0);
				for(int jug=0;jug<njugs;jug++){
					nombres[jug]= settings.getString("nombre"+jug, "");
				}
			}else{
				//OPCIONES
				njugs= receiveParams.getInt("Njugs",2); 
				for(int jug=0;jug<njugs;jug++){
					//asignar nombres provisionales 
					nombres[jug] = settings.getString("opcnombres"+jug, settings.getString("opcnombre"+(jug-1), ""));
					nivel[jug]=receiveParams.getInt("Nivel",1);
					if(nivel[jug]==3) nivel[jug]=(int) (Math.random()*2+1);
				}
				if (online){
					nbars=1;
					descu=true; reeng=0; valsalir=100; valcerr=5; pccierre=1; pbaraja=40; pfiguras=0; ppcerrar=true; pcomodines=0;
				}else{
					reeng = settings.getInt("Preenganches",0); descu = settings.getBoolean("Pdescu", true); valsalir= settings.getInt("Ppuntos",100);
					valcerr = settings.getInt("Pvcierre", 5); pccierre = settings.getInt("Pccierre", 1); pbaraja=settings.getInt("Pbaraja",40);
					pfiguras=settings.getInt("Pfiguras",0); ppcerrar=settings.getBoolean("Ppcerrar",true);
					pcomodines=settings.getInt("Pcomodines",0);
				}
					
				if(njugs==2){
					nbars=settings.getInt("Pbarajas2",1);
				}else if(njugs==3){
					nbars=settings.getInt("Pbarajas3",1);
				}else{
					nbars=settings.getInt("Pbarajas4",2);
				}
			}
		//  roto
		}else{
			//ROTO: leer num jugs, barajas, etc
			njugs= settings.getInt("Rootnjugs", 0);
			nbars= settings.getInt("Rootnbars", 0);
			pbaraja= settings.getInt("Rootpbaraja", 0);
			for(int jug=0;jug<njugs;jug++){
				nombres[jug]= settings.getString("Rootnombre"+jug, "");
			}
		}
		
		if (!online) findViewById(R.id.imenu).setVisibility(View.VISIBLE);
		if(Width()<Height()){
			oland=false;
		}else{
			oland=true;
		}
		int IntTcarta=0;
		double factor;
		// The card height is limited by whichever of height and width is tighter; the percentage
		// setting scales the automatic size.
		if (njugs>2) factor =0.9433333333333334;
		else factor =0.96;
		if(!Tcarta.equals("Auto")&&!Tcarta.equals("Original")){
			//tamano de carta en porcentaje
			IntTcarta=Integer.parseInt(Tcarta);
			if(!oland){
				altoc=(int) ((Height()-getStatusBarHeight())/(1.2055*(njugs+1))*IntTcarta/100.0);
			}else{
				if((Height()-getStatusBarHeight())*factor/3.3<(Width()/(1.168*(njugs + 5)))/oancho*oalto){
					altoc=(int) ((Height()-getStatusBarHeight())*factor/3.3*IntTcarta/100.0);
				}else{
					altoc=(int) (Width() /(1.168*(njugs + 5))*IntTcarta/100.0/oancho*oalto);
				}
			}
		}else{
			if(!oland){
				altoc=(int) ((Height()-getStatusBarHeight())/(1.3151*(njugs+1)));
			}else{
				if((Height()-getStatusBarHeight())*factor/3.45<(Width()/(1.2*(njugs + 5)))/oancho*oalto){
					altoc=(int) ((Height()-getStatusBarHeight())*factor/3.45);
				}else{
					altoc=(int) (Width() /(1.2*(njugs + 5))/oancho*oalto);
				}
			}
			if(njugs==2&&!oland&&!Tcarta.equals("Original")){
				altoc=(int) (altoc*0.87);
			}
			// Low-definition cards close to the art size snap to it, and oversized ones are capped
			// at 250.
			if(altoc>=107&&altoc<=120&&!cartashd&&!Tcarta.equals("Original")){
				altoc=(int) oalto;
			}
			if(altoc>250&&!cartashd&&!Tcarta.equals("Original")){
				altoc=250;
			}
		}
		if(Tcarta.equals("Original")){
			if(altoc>oalto){
				altoc=(int) oalto;
			}
		}
		double TSize = (Height()-getStatusBarHeight())/25;
		// anchoc keeps the art ratio, then altoc is recomputed from the truncated width. With LD
		// art and altoc 150: width (150/110)*80 = 109.09 becomes 109, and height (109/80)*110 =
		// 149.875 becomes 149.
		anchoc=(int) ((altoc/oalto)*oancho);
		if(cartashd){
			cpad=(int) (altoc*0.035);
		}else{
			cpad=(int) (altoc*0.05);
		} 
		altoc=(int) ((anchoc/oancho)*oalto);
		//Reescalado de BACK de bitmap cargado a rback
		cargaconf();
		int bdorso;
		if(settings.getString("CartasHD","Auto").equals("LD")){	//LD: Cartas baja definicion (y trasera)
			if(cdorso==1) bdorso=R.drawable.frojo;
			else if(cdorso==2) bdorso=R.drawable.fazul;
			else if(cdorso==3) bdorso=R.drawable.fverde;
			else if(cdorso==4) bdorso=R.drawable.fverde2;
			else if(cdorso==5) bdorso=R.drawable.fvioleta;
			else if(cdorso==6) bdorso=R.drawable.fpistacho;
			else bdorso=R.drawable.forig;
		}else{	
			if(cdorso==1) bdorso=R.drawable.brojoesp;
			else if(cdorso==2) bdorso=R.drawable.bazulesp;
			else if(cdorso==3) bdorso=R.drawable.bverdeesp;
			else if(cdorso==4) bdorso=R.drawable.bverde2esp;
			else if(cdorso==5) bdorso=R.drawable.bvioletaesp;
			else if(cdorso==6) bdorso=R.drawable.bpistachoesp;
			else bdorso=R.drawable.borigesp;
		}
		Bitmap back;
		// Unless disabled, an emblem is drawn centered on the back, at a size matching the art in
		// use.
		if(nofiligrana==false){
			if(settings.getString("CartasHD","Auto").equals("LD")){	//LD: Cartas baja definicion (y trasera)
				back=overlay(BitmapFactory.decodeResource(getResources(), bdorso),BitmapFactory.decodeResource(getResources(), R.drawable.fdib),80,110);
			}else{
				if(!cartashd){
					back=overlay(BitmapFactory.decodeResource(getResources(), bdorso),BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto),80,110);
				}else{
					if(altoc<=100){
						back=overlay(BitmapFactory.decodeResource(getResources(), bdorso),BitmapFactory.decodeResource(getResources(), R.drawable.bdib100esp),64,99);
					}else{
						if(altoc<150){
							back=overlay(BitmapFactory.decodeResource(getResources(), bdorso),BitmapFactory.decodeResource(getResources(), R.drawable.bdib150esp),98,150);
						}else{
							back=overlay(BitmapFactory.decodeResource(getResources(), bdorso),BitmapFactory.decodeResource(getResources(), R.drawable.bdibesp),229,351);
						}
					}
				}
			}
		}else{
			back = BitmapFactory.decodeResource(getResources(), bdorso); 
		}
		Matrix matrix2 = new Matrix();
		matrix2.postScale((float)anchoc/back.getWidth(), (float)altoc/back.getHeight());
		rback = Bitmap.createBitmap(back, 0, 0, back.getWidth(), back.getHeight(), matrix2, true);
		
		int color;
		if(ctapete==1) color=Color.rgb(190,190,190);
		else if(ctapete==2) color=Color.rgb(35,67,118);
		else if(ctapete==3) color=Color.rgb(55,100,67);
		else if(ctapete==4) color=Color.rgb(90,28,49);
		else if(ctapete==5) color=Color.rgb(92,34,33);
		else color=Color.rgb(0,128,128);
		findViewById(R.id.LayoutP).setBackgroundColor(color);
		findViewById(R.id.textPartida).setBackgroundColor(color);
		findViewById(R.id.textViewPartida).setBackgroundColor(color);
		// Views are built with hjug 0, so row 0 of Icartas is always the human's hand.
		hjug=0;
		((TextView)findViewById(R.id.Mens)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)TSize);
		RelativeLayout.LayoutParams lpM = (RelativeLayout.LayoutParams)findViewById(R.id.LayoutM).getLayoutParams();
		if(oland){
			lpM.setMargins(0, (int) ((Height()-getStatusBarHeight())*0.628),0,0);
		}else{
			lpM.setMargins(0, (int) ((Height()-getStatusBarHeight())*0.9*njugs/(njugs+1.0)),0,0);
		}
		findViewById(R.id.LayoutM).setLayoutParams(lpM);
		if(!oland){
			TSize=(int) (0.5*TSize);
		}else{
			TSize=(int) (0.7*TSize);
		}
		((TextView)findViewById(R.id.buttonCerrar)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (1.2*TSize));
		((TextView)findViewById(R.id.buttonComb0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (1.2*TSize));
		((TextView)findViewById(R.id.buttonComb1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (1.2*TSize));
		((TextView)findViewById(R.id.buttonOK)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (1.2*TSize));
		((TextView)findViewById(R.id.textViewPartida)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (2*TSize*0.8*25/36));
		((TextView)findViewById(R.id.textPartida)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (2*TSize*0.55*25/36));
		((TextView)findViewById(R.id.TV_NCartas)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (2*TSize*0.55*25/36));
		findViewById(R.id.buttonCerrar).getLayoutParams().height=(int) (TSize*2.6);
		findViewById(R.id.buttonCerrar).getLayoutParams().width=(int) (TSize*7);
		findViewById(R.id.buttonComb0).getLayoutParams().height=(int) (TSize*2.6);
		findViewById(R.id.buttonComb0).getLayoutParams().width=(int) (TSize*6.4);
		findViewById(R.id.buttonComb1).getLayoutParams().height=(int) (TSize*2.6);
		findViewById(R.id.buttonComb1).getLayoutParams().width=(int) (TSize*6.4);
		findViewById(R.id.buttonOK).getLayoutParams().height=(int) (TSize*2.6);
		findViewById(R.id.buttonOK).getLayoutParams().width=(int) (TSize*2.6);
		RelativeLayout.LayoutParams lpGen = (RelativeLayout.LayoutParams)findViewById(R.id.buttonComb1).getLayoutParams();
		if(njugs==3&&oland){
			lpGen.setMargins(0, (int) (3.5*TSize), 0,0);
		}else{
			lpGen.setMargins((int) (TSize*7.2), 0, 0,0);
		}
		lpGen = (RelativeLayout.LayoutParams)findViewById(R.id.buttonOK).getLayoutParams();
		if(njugs==3&&oland){
			lpGen.setMargins(0, (int) (7*TSize), 0,0);
		}else{
			lpGen.setMargins((int) (TSize*7.2)*2, 0, 0,0);
		}
		((Button)findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);
		registerForContextMenu(findViewById(R.id.LayoutP));
		registerForContextMenu(((RelativeLayout)findViewById(R.id.LayoutC)));
		int rimenu=0;						
		int lmarc=0;int rlayb=0;
		rimenu=Width();
		int firstX=cpad;
		
		int anjugs;
		int itncar=0,incar=0;
		double maryj,maryo;
		double fyj,fyo;
		if(oland){
			maryj=0.5; maryo=0.5; anjugs=2; fyj=1;fyo=1.2;
			if(njugs>=3){
				itncar=njugs-2;
				incar=1;
			}
		}else{
			maryj=0.5; maryo=1; anjugs=njugs; fyj=0.9525; fyo=1.3151; 
		}
		// oposy puts the human's row in the lowest band, with maryj of the band's spare space
		// above it.
		oposy=(int) (((Height()-getStatusBarHeight())*fyj/(anjugs+1)*(anjugs)+(((Height()-getStatusBarHeight())*fyj/(anjugs+1)-(altoc+cpad*2))*maryj)));
		for (int ii=0;ii<njugs;ii++){ //jugadores
			for(int i=0;i<ncarjug;i++){ //cartas
				int djug=0;
				if(oland){
					djug=0;
				}else{
					if(hjug<ii){
						djug=ii-1;
					}else{
						djug=ii;
					}
					if(!sentidoreloj){ //da la vuelta los jugadores
						djug=(njugs-2)-djug;
					}
				}
				puesta[ii][i]= new tpuesta();
				// marx is the spare width divided into itncar+8 gaps; with Width 1080, cpad 10,
				// anchoc 100 and itncar 0: 1080-20-7*120 = 220, divided by 8 gives 27. When it is
				// not positive the cards overlap evenly instead.
				int marx=(int) (Width() - (cpad*2)-(itncar+7)*(anchoc+cpad*2.0));
				marx= marx/(itncar+7+1);
				int cardX;
				double cardY;
				//en horizontal, los jugadores laterales colocan sus cartas en columna
				if((oland&&njugs!=2)&&!(njugs==4&&ii==2)&&!(njugs==3&&(ii==2&&sentidoreloj||ii==1&&!sentidoreloj))&&!(ii==hjug)){
					if(marx>0){
						if(ii==1&&sentidoreloj||ii==2&&(!sentidoreloj&&njugs==3)||ii==3&&!sentidoreloj)
							cardX= cpad+marx;
						else
							cardX=cpad+((incar+7+1)*marx) + ((anchoc+cpad*2)*(incar+7));
					}else{
						if(ii==1&&sentidoreloj||ii==2&&(!sentidoreloj&&njugs==3)||ii==3&&!sentidoreloj)
							cardX= 0;
						else{
							cardX= (Width() - (anchoc+cpad*2))*8/(itncar+7-1);
						}
					}
					cardY=((Height()-getStatusBarHeight())*1.2/((anjugs+1.0)*fyo)*(djug+1)-(altoc+cpad*2))*maryo
						+	(
								((Height()-getStatusBarHeight())*1/(anjugs+1.0)*(anjugs)+(((Height()-getStatusBarHeight())*1/(anjugs+1)-(altoc+cpad*2))*0.5))
							-	((Height()-getStatusBarHeight())*1.2/((anjugs+1.0)*fyo)*(djug+1)-(altoc+cpad*2))*maryo
							)
							/6.0*i;
				}else{
					if(marx>0){
						cardX=cpad+((i+1+incar)*marx) + ((anchoc+cpad*2)*(i+incar));
					}else{
						cardX= ((Width() - (anchoc+cpad*2))*(i+incar))/((itncar+7)-1);
					}
					cardY=((Height()-getStatusBarHeight())*1.2/((anjugs+1.0)*fyo)*(djug+1)-(altoc+cpad*2))*maryo;
				}
				rimenu=Math.min(rimenu, Width()-(anchoc+cardX+cpad*2));
				if(ii==hjug){
					Bcartas[i] = new ImageView(this);
					((RelativeLayout)findViewById(R.id.LayoutP)).addView(Bcartas[i]);
					Bcartas[i].getLayoutParams().width=anchoc+cpad*2;
					Bcartas[i].getLayoutParams().height=altoc+cpad*2;
					RelativeLayout.LayoutParams lpBack = (RelativeLayout.LayoutParams)Bcartas[i].getLayoutParams();
					lpBack.setMargins(cardX, oposy, 0, 0);
					// The human's cards all sit on row oposy, with a frame view behind each.
					cardY=oposy;
					Bcartas[i].setPadding(cpad, cpad, cpad, cpad);
				}
				Icartas[ii][i] = new ImageView(this);
				((RelativeLayout)findViewById(R.id.LayoutP)).addView(Icartas[ii][i]);
				if(ii==hjug){
					Icartas[ii][i].getLayoutParams().width=anchoc;
					Icartas[ii][i].getLayoutParams().height=altoc;
					
					RelativeLayout.LayoutParams lpHand = (RelativeLayout.LayoutParams)Icartas[hjug][i].getLayoutParams();
					lpHand.setMargins( cpad + cardX , oposy +cpad, 0, 0);
					posivx[i]=cpad + cardX;
					Icartas[hjug][i].setLayoutParams(lpHand);
				}else{
					Icartas[ii][i].getLayoutParams().width=anchoc+cpad*2;
					Icartas[ii][i].getLayoutParams().height=altoc+cpad*2;
					RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams)Icartas[ii][i].getLayoutParams();
					ordposy[ii][i]=cardY; ordposx[ii][i]=cardX;
					lpCard.setMargins(cardX, (int) cardY, 0, 0);
					Icartas[ii][i].setLayoutParams(lpCard);
					Icartas[ii][i].setPadding(cpad, cpad, cpad, cpad);
				}
				if (i==0){
					firstX=cardX;
				}
				// Name labels are created under the seventh card under the same condition
				// asignombres checks.
				if(i==6&&(njugs>2&&ii!=hjug||tmospar==1)){
					Tjug[ii] = new TextView(this);
					((RelativeLayout)findViewById(R.id.LayoutP)).addView(Tjug[ii]);
					Tjug[ii].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (2*TSize*0.6*25/36));
					Tjug[ii].setTextColor(coljug[ii][0]);
					Tjug[ii].setTypeface(Typeface.DEFAULT_BOLD);			// crea tjugs
					RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams)Tjug[ii].getLayoutParams();
					if(IntTcarta<94){
						lpCard.setMargins(cpad+firstX,(int) (altoc+cardY+1.5*cpad),0,0);
						if(ctapete!=0){
							Tjug[ii].setPadding(cpad/2, 0,cpad/2,0);
							Tjug[ii].setBackgroundColor(0xff999999);
						}
					}else{
						lpCard.setMargins(cpad*2+firstX, (int) (altoc+cardY+cpad-TSize*2*25/36), 0, 0);
						Tjug[ii].setBackgroundColor(0xff999999);
						Tjug[ii].setPadding(cpad/2, 0,cpad/2,0);
					}
					Tjug[ii].setLayoutParams(lpCard);
				}
				if(ii==hjug){
					Icartas[ii][i].setOnClickListener(this); 
					Icartas[ii][i].setOnLongClickListener(this);
					Icartas[ii][i].setOnTouchListener(this);
					// Hand cards get ids 0 to 6 so pulsa can use the id as the slot; the frames
					// get 100 to 106, the stock top 1001 and the discard top 1002.
					Icartas[ii][i].setId(i); //Icartas 0-6
					if(oland||i==0){
						Bcartas[i].setOnClickListener(this);
						Bcartas[i].setId(i+100); //Bcartas 100-106
					}
				}
				if(ii==hjug){
					if(i==0){
						lmarc=cardX+cpad*2;
					}else if(i==6){
						rlayb=Width()-(anchoc+cardX)+cpad;
					}
				}
			}
		}
		// Right bound for the last slot in the drop test.
		posivx[ncarjug]=Width();
		findViewById(R.id.LayoutC).setOnTouchListener(this);
		RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams)findViewById(R.id.LayoutB).getLayoutParams();
		if(oland){
			if(njugs!=3){
				lpCard.setMargins(0, 0, (int) (rlayb-cpad*2-2*TSize),(int) (Height()-getStatusBarHeight()-oposy+cpad-2*TSize));
			}else{
				lpCard.setMargins(0, 0, rlayb-cpad*2,(int) (Height()-getStatusBarHeight()-oposy+cpad-2*TSize)); 
			}
			findViewById(R.id.LayoutB).setPadding((int) (2*TSize), (int) (2*TSize), (int) (2*TSize), (int) (2*TSize));
		}else{
			lpCard.setMargins(0,0,(int) (2.75*TSize),0);
			int aux;
			// Bottom padding is half the space left under the hand less 1/20 of the usable height,
			// but never less than 1/250 of the usable height.
			if((Height()-(getStatusBarHeight()+oposy+cpad*2+altoc)-(Height()-getStatusBarHeight())/20.0)/2.0<(Height()-getStatusBarHeight())/250.0){
				aux=(int) ((Height()-getStatusBarHeight())/250.0);
			}else{
				aux=(int) (Height()-(getStatusBarHeight()+oposy+cpad*2+altoc)-(Height()-getStatusBarHeight())/20.0)/2;
			}
			findViewById(R.id.LayoutB).setPadding((int) (2*TSize), (Height()-getStatusBarHeight())/25,(int) (2*TSize), aux);
		}
		lpCard = (RelativeLayout.LayoutParams)findViewById(R.id.imenu).getLayoutParams();
		if (oland){
			if(rimenu==0) rimenu=rlayb;
			if (rimenu<48){
				lpCard.setMargins(0, 0, rlayb-cpad*2-20,(int) ((Height()-getStatusBarHeight())*0.66-48));
			}
		}else{
			if (IntTcarta>91){
				lpCard.setMargins(0, 0, 0,(Height()-getStatusBarHeight())/275);
			}
		}
		lpCard = (RelativeLayout.LayoutParams)findViewById(R.id.imenu2).getLayoutParams();
		if (oland){
			if(rimenu==0) rimenu=rlayb;
			if (rimenu<48){
				lpCard.setMargins(0, 0, rlayb-cpad*2-20,(int) ((Height()-getStatusBarHeight())*0.66-48));
			}
		}else{
			if (IntTcarta>91){
				lpCard.setMargins(0, 0, 0,(Height()-getStatusBarHeight())/275);
			}
		}
		lpCard = (RelativeLayout.LayoutParams)findViewById(R.id.LayoutC).getLayoutParams();
		lpCard.setMargins(0, 0,0,Height()-getStatusBarHeight()-oposy);
		double sep=0.25; if(cartashd) sep=5*sep/3.5;							
		double posm;
		if(oland) posm=0.3100;
		else posm=0.30;
		// Same formula as getmontony.
		double monY=(((Height()-getStatusBarHeight())*posm*3)*(anjugs-1)/(anjugs+1)+((Height()-getStatusBarHeight())*posm*3/(anjugs+1)-altoc)/2);
		Imonton=new ImageView(this); 
		((RelativeLayout)findViewById(R.id.LayoutP)).addView(Imonton);
		// One card width plus the full fan of round((2*pbaraja-14)/3) steps; with 40 cards that is
		// 22 steps.
		Imonton.getLayoutParams().width=(int) (anchoc+Math.round((pbaraja*2-14)/3.0)*Math.round(sepm*anchoc/oancho)+cpad*2); 
		Imonton.getLayoutParams().height=altoc+cpad*2;
		RelativeLayout.LayoutParams lpMonton = (RelativeLayout.LayoutParams)Imonton.getLayoutParams();
		int monX=(int) ((Width()-(Imonton.getLayoutParams().width*2+cpad*sep))/2);
		lpMonton.setMargins(monX, (int) (monY), 0,0);
		Imonton.setLayoutParams(lpMonton);
		Imonton.setPadding(cpad, cpad, cpad, cpad);
		
		RelativeLayout.LayoutParams lpNCartas= (RelativeLayout.LayoutParams)findViewById(R.id.TV_NCartas).getLayoutParams();
		lpNCartas.setMargins((int) (Imonton.getLayoutParams().width+monX-cpad*0.8), (int) (altoc+monY-2*TSize*0.55*25/36-altoc*0.02), 0,0);
		findViewById(R.id.TV_NCartas).setPadding((int) (altoc*0.025), (int) (altoc*0.008), (int) (altoc*0.025), (int) (altoc*0.008));
		
		Imontonsup=new ImageView(this);
		((RelativeLayout)findViewById(R.id.LayoutP)).addView(Imontonsup);
		Imontonsup.getLayoutParams().width=anchoc+cpad*2;
		Imontonsup.getLayoutParams().height=altoc+cpad*2;
		Imontonsup.setOnClickListener(this);
		Imontonsup.setId(1001);
		Idescu=new ImageView(this);
		((RelativeLayout)findViewById(R.id.LayoutP)).addView(Idescu);
		Idescu.getLayoutParams().height=altoc+cpad*2;
		RelativeLayout.LayoutParams lpDescu = (RelativeLayout.LayoutParams)Idescu.getLayoutParams();
		monX=(int) ((Width()-(Imonton.getLayoutParams().width*2+cpad*sep))/2+Imonton.getLayoutParams().width+cpad*sep);
		lpDescu.setMargins(monX, (int) monY, 0,0);
		Idescu.setLayoutParams(lpDescu);
		int auxcpad;
		//si el descarte no cabe, se recorta hasta el borde derecho
		if (Imonton.getLayoutParams().width+monX > Width()){
			Idescu.getLayoutParams().width=Width()-monX;
			auxcpad=0;
		}else{
			Idescu.getLayoutParams().width=Imonton.getLayoutParams().width;
			auxcpad=cpad;
		}
		Idescu.setPadding(cpad, cpad, auxcpad, cpad);
		Idescusup=new ImageView(this);
		((RelativeLayout)findViewById(R.id.LayoutP)).addView(Idescusup);
		Idescusup.getLayoutParams().width=Imontonsup.getLayoutParams().width;
		Idescusup.getLayoutParams().height=Imontonsup.getLayoutParams().height;
		Idescusup.setOnClickListener(this);
		Idescusup.setOnLongClickListener(this);
		Idescusup.setId(1002);
				
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;

		// Backing bitmaps for the two fans; dcarmon and dcardes draw into them through monCan and
		// desCan.
		monBmp = Bitmap.createBitmap(Imonton.getLayoutParams().width-cpad*2, altoc, conf);
		monCan = new Canvas(monBmp);
		Imonton.setImageBitmap(monBmp);
		
		desBmp = Bitmap.createBitmap(Idescu.getLayoutParams().width-cpad-auxcpad, altoc, conf);
		desCan = new Canvas(desBmp);
		Idescu.setImageBitmap(desBmp);
		
		Ianim=new ImageView(this); 
		((RelativeLayout)findViewById(R.id.LayoutP)).addView(Ianim);
		Ianim.getLayoutParams().width=anchoc+cpad*2;
		Ianim.getLayoutParams().height=altoc+cpad*2;
		Ianim.setPadding(cpad, cpad, cpad, cpad);
		Ianim2=new ImageView(this); 
		((RelativeLayout)findViewById(R.id.LayoutP)).addView(Ianim2);
		Ianim2.getLayoutParams().width=anchoc+cpad*2;
		Ianim2.getLayoutParams().height=altoc+cpad*2;
		Ianim2.setPadding(cpad, cpad, cpad, cpad);
			
		//LLAMADA A NUEVO y Cargar
		for(int i=0;i<100;i++){
			carta[i]=new tcarta(0,0);
		}
		for (int i=0;i<4;i++){
			puntuacion[i]=new tpunt();
		}
		asiglugs();
		asignombres(); //update nombres
		// A saved game makes onResume reload it; otherwise a new match starts, and with Cargar the
		// explicit save under the empty prefix is loaded once, then its marker is cleared.
		if(auxncartas!=0&&!online){
			cargar=true;
		}else{
			nuevo(auxcargar);
			if(auxcargar){
				carga("");
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("ncartas", 0);
				editor.commit();
			}else{
				dmarcador(); //NO EN CARGA!!
			}
			cargar=false;
		}
		salir=false;
		RelativeLayout.LayoutParams lpPartida= (RelativeLayout.LayoutParams)findViewById(R.id.textPartida).getLayoutParams();
		// Table mode: in landscape each seat gets a table of 12 columns that dmarcador fills,
		// otherwise a totals line above the match label.
		if(tmospar==2){
			if(oland){
				findViewById(R.id.textViewPartida).setVisibility(View.GONE);
				TSize=(Height()-getStatusBarHeight())/40;
				for(int i=0;i<njugs;i++){
					double mL=0,mR=0;
					for(int ii=0;ii<=6;ii++){
						findViewById(getResources().getIdentifier("tableMarc"+i+"_"+ii,"id",getPackageName())).setPadding((int)(TSize/8), (int)(TSize/8),(int)(TSize/8), (int)(TSize/8));
					}
					((TextView) findViewById(getResources().getIdentifier("TM_Jug"+i,"id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) TSize); 
					((TextView) findViewById(getResources().getIdentifier("TM_Jug"+i,"id",getPackageName()))).setText(nombres[i]);
					for(int ii=0;ii<=11;ii++){
						((TextView) findViewById(getResources().getIdentifier("TM_"+i+"_"+ii,"id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) TSize);
						findViewById(getResources().getIdentifier("TM_"+i+"_"+ii,"id",getPackageName())).getLayoutParams().width=(int) (Width()*0.035);
					}
					RelativeLayout.LayoutParams lpMarc= (RelativeLayout.LayoutParams)findViewById(getResources().getIdentifier("tableMarc"+i,"id",getPackageName())).getLayoutParams();
					findViewById(getResources().getIdentifier("tableMarc"+i,"id",getPackageName())).getLayoutParams().width=(int) (Width()*0.07);
					if(njugs==2){
						if(i==0) mL=0.1;
						if(i==1) mL=0.2;
					}else if(njugs==3){
						if(i==0) mL=0.15;
						if(i==1) mL=0.24;
						if(i==2) mR=0.19;
					}else if(njugs==4){
						if(i==0) mL=0.165;
						if(i==1) mL=0.253;
						if(i==2) mR=0.253;
						if(i==3) mR=0.165;
					}
					if(mR>0){
						lpMarc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					double topmarg;
					if(njugs==2){
						topmarg= (Height()-getStatusBarHeight())*0.335;
					}else if(njugs==3){
						topmarg= (Height()-getStatusBarHeight())*0.34;
					}else{
						topmarg= (Height()-getStatusBarHeight())*0.33;
					}
					lpMarc.setMargins((int) (Width()*mL),(int) topmarg,(int) (Width()*mR),0);
					findViewById(getResources().getIdentifier("tableMarc"+i,"id",getPackageName())).setLayoutParams(lpMarc);
					findViewById(getResources().getIdentifier("tableMarc"+i,"id",getPackageName())).setVisibility(View.VISIBLE);
				}
				lpPartida.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}else{
				findViewById(R.id.textViewPartida).setVisibility(View.VISIBLE);
				findViewById(R.id.textPartida).setVisibility(View.VISIBLE);
				lpPartida.addRule(RelativeLayout.ALIGN_LEFT,R.id.textViewPartida);
				lpPartida.addRule(RelativeLayout.ABOVE,R.id.textViewPartida);
				lpPartida= (RelativeLayout.LayoutParams)findViewById(R.id.textViewPartida).getLayoutParams();
			}
		}else{ 
			findViewById(R.id.textViewPartida).setVisibility(View.GONE);
			if(tmospar==0){
				findViewById(R.id.textPartida).setVisibility(View.GONE);
			}else{
				lpPartida.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
		}
		if(oland){
			lpPartida.setMargins(lmarc,0,0,(int) ((Height()-getStatusBarHeight())*0.34));
		}else{
			lpPartida.setMargins((int) (TSize),0,0,(int) (0.5*TSize));
		}
		if(!mossel){
			findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
		}
		Bmover=new ImageView(this); 
		((RelativeLayout)findViewById(R.id.LayoutP)).addView(Bmover);
		Bmover.getLayoutParams().width=anchoc+cpad*2;
		Bmover.getLayoutParams().height=altoc+cpad*2;
		Bmover.setVisibility(View.GONE);
		Imover=new ImageView(this);
		((RelativeLayout)findViewById(R.id.LayoutP)).addView(Imover);
		Imover.getLayoutParams().width=anchoc;
		Imover.getLayoutParams().height=altoc;
		Imover.setVisibility(View.GONE);
		// The second menu icon opens the menu at any time; the first one refuses while a computer
		// is playing.
		findViewById(R.id.imenu2).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				openContextMenu(findViewById(R.id.LayoutP));
			}
		});
		findViewById(R.id.imenu).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(pausado){
					Toast.makeText(getApplicationContext(), getString(R.string.esperaturno), Toast.LENGTH_SHORT).show();
				}else{ 
					openContextMenu(findViewById(R.id.LayoutP));
				}
			}
		});
		// A tap on the bottom area toggles the close request during play, allowed on the first
		// round only when ppcerrar is set.
		findViewById(R.id.LayoutB).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(mossel&&(jugando==true&&cerrado==false)){
					if(ppcerrar==true){
						pcerrar=!pcerrar;
						if(pcerrar==true){
							((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
							((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok)+" "+getString(R.string.cerrar));
						}else{
							((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
							((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
						}
					}else if(primera==false){
						pcerrar=!pcerrar;
						if(pcerrar==true){
							((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
							((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok)+" "+getString(R.string.cerrar));
						}else{
							((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
							((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
						}
					}else{
						psonido(R.raw.error);
					}
				}
			}
		});
		// A tap on the message area confirms laying down after a close, or discards the drawn card
		// by clicking the discard pile.
		findViewById(R.id.LayoutM).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(jugando==false&&cerrado==true){
					finponer();
				}else if(echar){
					Idescusup.performClick();
				}
			}
		});
		findViewById(R.id.LayoutC).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(tapete){
					if(jugando==false&&cerrado==true){
						finponer();
					}else if(echar){
						Idescusup.performClick();
					}
				}
			}
		});
		findViewById(R.id.buttonCerrar).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(ppcerrar==true){
					pcerrar=!pcerrar;
					if(pcerrar==true){
						((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
						((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok)+" "+getString(R.string.cerrar));
					}else{
						((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
						((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
					}
				}else if(primera==false){
					pcerrar=!pcerrar;
					if(pcerrar==true){
						((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
						((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok)+" "+getString(R.string.cerrar));
					}else{
						((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
						((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
					}
				}else{
					psonido(R.raw.error);
				}
			}
		});
		findViewById(R.id.buttonComb0).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(bcomb==1)((Button)findViewById(R.id.buttonComb1)).setTextColor(getResources().getColor(R.color.boton));
				bcomb=0;
				((Button)findViewById(R.id.buttonComb0)).setTextColor(bcoljug[hjug][0]);
			}
		});
		findViewById(R.id.buttonComb1).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(bcomb==0)((Button)findViewById(R.id.buttonComb0)).setTextColor(getResources().getColor(R.color.boton));
				bcomb=1;
				((Button)findViewById(R.id.buttonComb1)).setTextColor(bcoljug[hjug][1]);
			}
		});
		findViewById(R.id.buttonOK).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(jugando==false&&cerrado==true){
					finponer();
				}
			}
		});

		// A long press requests a close and then acts as a tap, so the drawn card is discarded
		// with the close request set.
		findViewById(R.id.LayoutM).setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				if(cerrado==false&&echar){
					pcerrar=true;
					((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.bcerrar));
					((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.ok)+" "+getString(R.string.cerrar));
				}
				v.performClick();
				return true;
			}
		});
	}

    /**
     * True when all seven of jug's cards are on the table, so that seat has nothing left to lay
     * off.
     */
    protected boolean pusotodas(int jug){
        boolean res;
        res=true;
        for(int i=0;i<ncarjug;i++){
            if (!puesta[jug][i].bol){
                res=false;
                break;
            }
        }

        return res;
    }

    /**
     * Continues the laying-down phase after the human has acted on the combination held in jugpuso
     * and combpuso. The computer seats that follow get to lay off, a run that grew gets another
     * pass, then the next seat lays its own combinations, and when nobody has anything left the
     * round is scored and a new hand starts.
     */
    private void continua(){
        int jpe1;
        poniendo=false;
        // jugpesc is cleared so that any pone call that sets it shows that some player laid off in
        // this pass. The old value is kept in jpe1 so it can be restored if nobody did; if somebody
        // did, jpe1 takes that player instead.
        jpe1=jugpesc;
        jugpesc=-1;
        int Npu;

        // Lay-off order runs from the seat after the human up to the seat before jugpuso, wrapping
        // past the last seat.
        if (jugpuso<hjug)Npu=njugs;
        else Npu=jugpuso;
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
            jpe1=jugpesc;
        }
        else {
            jugpesc=jpe1;
            jpe1=-1;
        }


        // A run that grew may now accept cards from seats that could not add any before, so all
        // computer seats get one more pass.
        if (escpuso && jugpesc!=-1){
            // Npu holds the first player to check for lay-offs on the run
            if (jugpuso==hjug)Npu=hjug+1;
            else Npu=jugpuso;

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
            if (jpe1!=-1)
                jugpesc=jpe1;

            if (online)
                return;



        }


        // With no lay-off pending, poncar is offered to each seat from jugpuso onward, wrapping,
        // until one of them lays something.
        if (poniendo==false){
            dcarpone(jugpuso,combpuso);

            boolean puso=false;


            int jug2;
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


            // Nobody else laid and the human has not laid yet: the human is asked to lay down.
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

            // The human has laid and nobody else can: the round is scored and the next hand is
            // dealt after 3.5*vel.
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
            // For the human's own combination the human is prompted only when another seat
            // extended its run, otherwise play continues.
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
     * Lays card i of seat hjug onto combination comb of seat jug. Here hjug is a parameter that
     * hides the field. With orig1 true nothing happens; otherwise the card is framed, shown face
     * up and recorded, and pus makes pone scan again.
     */
    private void ponecar(int jug,int hjug,int comb,int i,boolean orig1){
        if (orig1==false) {
            dsel2(hjug, i, defsep, defanc, coljug[jug][comb], false);
            dibcarta(hjug, i);
            puesta[hjug][i].bol = true;
            puesta[hjug][i].jugpues = jug;
            puesta[hjug][i].comb = comb + 1;
            pus = true;
            // The sound plays once per pass unless the card comes from the human.
            if (hjug==this.hjug || scomb==false){
                psonido(R.raw.comb);
                scomb=true;
            }


        }
    }

    /**
     * Lays seat jug's cards onto combination comb of seat hjug (a parameter hiding the field). For
     * a run of suit sel2 it adds cards at either end and jokers, and can merge a whole run of
     * jug's; for equal values it adds cards of that value and jokers.
     */
    protected void pone(int hjug,int jug ,int comb,int sel2,boolean orig,boolean orig1){
        pus=false;


        // Seats already out of the match lay nothing.
        if (npunts>0 && puntuacion[jug].punts[npunts-1]>=valsalir)
            return;

        if (orig){
            // Repeats until a pass adds nothing, since each card added can open a new end.
            do {
                pus=false;


                for (int i=0;i<ncarjug;i++) {
                    if (!puesta[jug][i].bol && (ligada[jug][i]==0) && (cartasjug[jug][i].palo == sel2 || cartasjug[jug][i].valor == -1)) {
                        if (cartasjug[jug][i].valor == -1){
                            ponecar(hjug, jug, comb, i, orig1);
                        }
                        else if (cartasjug[jug][i].valor == (minpuso - 1)) {
                            if (orig1==false)
                            minpuso--;

                            // jugpesc records that this seat extended a run that can still grow:
                            // the low end is above 1, or the high end is below 10 with 40 cards or
                            // below 12 with 48.
                            if (minpuso > 1) jugpesc = jug;
                            ponecar(hjug, jug, comb, i, orig1);
                        }
                        if (cartasjug[jug][i].valor == (maxpuso + 1)) {
                            if (orig1==false)
                            maxpuso++;
                            if ((maxpuso < 10 && pbaraja==40) || (maxpuso <12 && pbaraja==48)) jugpesc = jug;
                            ponecar(hjug, jug, comb, i, orig1);
                        }


                    }
                }

                // A run of jug's own, not yet laid, joins when it continues either end in the same
                // suit; both ends then move to its limits.
                for (int v=0;v<2;v++) {
                    if (esc[jug][v] && puscomb[jug][v] == false) {
                        minmaxesc(jug, v);

                        if (((minmm == (maxpuso + 1)) || (maxmm == (minpuso - 1))) && (palmm == palpuso)) {
                            puscomb[jug][v] = true;

                            for (int i = 0; i < ncarjug; i++) {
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

            // pal takes the value of the owner's combination; plig picks a same-value combination
            // of jug's, not yet laid, that can join with it.
            int plig=-1;
            int pal=-1;
            for(int i=0;i<ncarjug;i++){
                if (ligada[hjug][i]==(comb+1)){
                    pal=cartasjug[hjug][i].valor;
                }
            }
            for (int i=0;i<ncarjug;i++){
                for(int v=0;v<2;v++) {
                    if (cartasjug[jug][i].valor == pal && (ligada[jug][i]==(v+1)) && esc[jug][v] ==false && puscomb[jug][v]==false) {

                        plig = v+1;
                    }
                }
            }
            for (int i=0;i<ncarjug;i++) {
                if ((puesta[jug][i].bol == false) && (ligada[jug][i]==0 || ligada[jug][i]==plig) && (cartasjug[jug][i].valor == pal || cartasjug[jug][i].valor == -1))
                    ponecar(hjug, jug, comb, i,orig1);

            }

        }



        }
    /**
     * Handles the human's confirmation during a close. It checks that each selected combination
     * has at least three cards and passes comm, and that the closer's loose cards stay within the
     * limit; it may warn when nothing is selected; then it records the cards as laid and hands
     * over to poncar or continua. While laying off it only continues.
     */
    private void finponer(){
        int car[];
        if (pausado==false && jugando==false && cerrado){
            boolean noerr;
        if (poniendo==false) {
            int comb;
            int vc;
            car = new int[ncarjug];
            int vfila;
            comb = 0;
            vc = 0;
            noerr = true;
            for (int i = 0; i < ncarjug; i++) {

                // car lists the selected indexes padded with -1, so comm ignores the rest.
                car[i] = -1;
                if (sels[i][0]) {
                    car[comb] = i;
                    comb++;

                } else
                    vc = vc + vcarta(cartasjug[hjug][i].valor);

            }
            vfila = comb;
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
                // comm has just set besc for this combination.
                esc[hjug][0]=besc;


            }

            comb = 0;
            for (int i = 0; i < ncarjug; i++) {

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
                // vc drops by the second combination's cards, leaving only loose cards in it.
                if (comb!=0)
                   for (int i = 0; i < ncarjug; i++) {
                       if (sels[i][1]) {
                           vc = vc - vcarta(cartasjug[hjug][i].valor);


                       }
                       }



            }


            int valorcerr=valcerr;

            if (npunts>0) {
                if (((valsalir-1) - puntuacion[hjug].punts[npunts - 1]) < valcerr)
                    valorcerr = (valsalir-1) - puntuacion[hjug].punts[npunts - 1];
            }

            // Only the closer is held to the limit, and not when the stock ran out.
            if (vc > valorcerr && jugcerr==hjug && cerrfin==false &&noerr) {
                noerr = false;
                psonido(R.raw.error);
                Toast.makeText(getApplicationContext(), getString(R.string.combnovalida2), Toast.LENGTH_SHORT).show();
            }

                // Online, a lone second combination is moved to the first one
                if (vfila==0 && comb>0 && online){
                    for (int i=0;i<ncarjug;i++){
                        if (sels[i][1]){
                            sels[i][1]=false;
                            sels[i][0]=true;
                            dsel2(hjug,i, defsep, defanc, coljug[hjug][0],false);

                        }
                    }


                }


            if (advertencia && jugcerr!=hjug && noerr) {
                int numsel = 0;


                for (int i = 0; i < ncarjug; i++) {
                    if (sels[i][1] || sels[i][0]) {
                        numsel++;
                    }

                }
                if (numsel == 0) {
                    boolean Noseleccionado;
                    Noseleccionado = false;

                    // Noseleccionado ends true when some valid combination has none of its cards
                    // laid, which is when the empty selection triggers the warning.
                    ncoms = 0;
                    reinicializa(ncoms);
                    combinaciones(hjug);
                    for (int c = 0; c < ncoms && !Noseleccionado; c++) {
                        Noseleccionado = true;
                        for (int i = 0; i < ncarjug; i++) {
                            if (comms[c][i] != 0) {
                                if (puesta[hjug][i].bol) {
                                    Noseleccionado = false;
                                    break;
                                }


                            }


                        }

                    }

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
                                        // Confirming the warning lays nothing and gives up any
                                        // grouping.
                                        for (int i = 0; i < ncarjug; i++) {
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


                // menos starts true for a regular closer and is cleared by any unselected card, so
                // it means all seven were laid.
                if (jugcerr == hjug && cerrfin == false) {
                    menos[hjug] = true;

                } else
                    menos[hjug] = false;


                for (int i = 0; i < ncarjug; i++) {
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


                    // When all seven are laid nobody lays off onto them: combpuso is -1 and both
                    // combinations count as laid.
                    atenuar();
                    jugpuso = hjug;
                    combpuso = -1;
                    escpuso = false;
                    pusohjug = true;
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








    /**
     * Refreshes the scores. The landscape table shows the latest 12 rounds: with npunts 15, inicio
     * is 3 and columns 0 to 11 show rounds 3 to 14. Rejoins are red and chinchón rounds read "CH".
     */
    public void dmarcador(){
        TextView T;


        if (tmospar==2){
            int inicio;
            TextView TJug;
            String s;
            s="";
            int color;
            if (oland){
                inicio=0;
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
                // In portrait a single line shows the human's total first, then the others
                // separated by " / ".
                s="";
                if (npunts>0){
                    if (puntuacion[hjug].chinchon[npunts-1])s="CH";
                    else
                        s=Integer.toString(puntuacion[hjug].punts[npunts-1]);
                    String aux;
                    aux="";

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
	/**
	 * Scores one close once, guarded by sumo. Each seat still in carries its previous total and
	 * adds its loose cards, -10 for laying all seven, or -50 or -25 for a seven-card run with one
	 * or two jokers. It then ends the match, applies rejoins, or marks a chinchón.
	 */
	protected void sumpuns (boolean chin, int ll) {
		int []mpuntos = new int[njugs];
		if (!sumo) {
			sumo = true;
			// History keeps at most 50 rounds. Past that, every column shifts left with its rejoin
			// and chinchon flags and the oldest is dropped, so the last slot is reused, cleared.
			if (npunts < maxpun) {
				npunts++;
			} else {
				for (int i=0;i<npunts-1;i++)
					for (int ii=0;ii<njugs;ii++) {
						puntuacion[ii].punts[i] = puntuacion[ii].punts[i+1];
						puntuacion[ii].regan[i] = puntuacion[ii].regan[i+1];
						puntuacion[ii].chinchon[i] = puntuacion[ii].chinchon[i+1];
					}
				for (int ii=0;ii<njugs;ii++) {
					puntuacion[ii].regan[npunts-1] = false;
					puntuacion[ii].chinchon[npunts-1] = false;
				}
			}
			int nsal=0,max=0,juggan=-1;
			for (int i=0;i<njugs;i++) {
				// The new column starts from the previous total, or 0 in the first round.
				if (npunts > 1)
					puntuacion[i].punts[npunts-1] = puntuacion[i].punts[npunts-2];
				else puntuacion[i].punts[npunts-1] = 0;
				if (puntuacion[i].punts[npunts-1] < valsalir) {
					int ncom=0;
					boolean ccom1=esc[i][0];
					boolean ccom2=esc[i][1];
					for (int ii=0;ii<ncarjug;ii++) {
						if (ligada[i][ii]!=1) ccom1 = false;
						if (ligada[i][ii]!=2) ccom2 = false;
						if (cartasjug[i][ii].valor == -1) ncom++;
					}
					mpuntos[i] = 0;
					// A seven-card run with one joker scores -50, with two jokers -25, otherwise
					// 0; loose cards worth 5 and 7 add 12.
					if (ccom1 || ccom2) {
						if (ncom==1)
							mpuntos[i] = -50;
						else if (ncom==2)
							mpuntos[i] = -25;
					} else {
						if (menos[i]) {
							mpuntos[i] = -10;
						} else {
							for (int ii=0;ii<ncarjug;ii++) {
								if (!puesta[i][ii].bol) mpuntos[i] += vcarta(cartasjug[i][ii].valor);
							}
						}
					}
					puntuacion[i].punts[npunts-1] += mpuntos[i];
				} else mpuntos[i] = -1;
				if (puntuacion[i].punts[npunts-1] >= valsalir) nsal++;
				else if (puntuacion[i].punts[npunts-1] > max) max = puntuacion[i].punts[npunts-1];
			}
			ddorso = false;
			if (!chin) {
				// Everyone out means a draw; the dialog ends the match and clears the autosave.
				if (nsal == njugs) {
					for (int i=0;i<njugs;i++) {if (i != hjug) redcarjug(i,false,false);}
					dmarcador();
					jugando = false;cerrado = false;
					if (!online) {
						part++;
						if (mGoogleApiClient.isConnected() && initcpu==numrec && ppart == 0)
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas_cpu), part);
						else
							ppart++;
					} else opart++;
					((TextView)findViewById(R.id.Mens)).setText(getString(R.string.empatamos));
					guardrecords();
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setMessage(getString(R.string.tempatamos))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							SharedPreferences settings= getSharedPreferences("Chinchon", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("Rootncartas",0);
							editor.commit();
							salir = true;
							finish();
						}
					});
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					if (oland){
						alertDialog.getWindow().setLayout(Width()/3, Height()/3);
					}
				} else if (nsal == njugs-1) {
					for (int i=0;i<njugs;i++) {if (i != hjug) redcarjug(i,false,false);if (puntuacion[i].punts[npunts-1] < valsalir) juggan=i;}
					dmarcador();
					gana (juggan,false,false,true);
				} else {
					// Rejoin: a player over valsalir goes back to the highest total still in play
					// while they have rejoined fewer than reeng times, or always when reeng is -1.
					if (reeng != 0) {
						for (int i=0;i<njugs;i++) {
							int nreeng=0;
							for (int ii=0;ii<npunts-1;ii++)
								if (puntuacion[i].regan[ii]) nreeng++;
							if (puntuacion[i].punts[npunts-1] >= valsalir && (reeng==-1 || nreeng < reeng)) {
								puntuacion[i].punts[npunts-1] = max;
								puntuacion[i].regan[npunts-1] = true;
							}
						}
					}
					// The human out for good loses; juggan is still -1 here, and perder chooses
					// the message.
					if (puntuacion[hjug].punts[npunts-1] >= valsalir) {
						for (int i=0;i<njugs;i++) {if (i != hjug) redcarjug(i,false,false);}
						gana (juggan,false,true,true);
					} 
				}
			} else {
				// A chinchón only marks the round; cerrar then calls gana.
				puntuacion[jugcerr].chinchon[npunts-1] = true;
			}
			String msg = "";
			// Summary lines read "name: points (total)", with points left out for seats already
			// out.
			if (cerrado) {
				for (int i=0;i<njugs;i++) {
					if (i != hjug) redcarjug(i,false,false);
					String aux = "";
					if (mpuntos[i] >= 0) aux = mpuntos[i]+" ";
					msg += nombres[i]+": "+aux+"("+puntuacion[i].punts[npunts-1]+")";
					if (i < njugs-1) msg += "\n";
				}
			}
			if (!chin) dmarcador();
			if ((!chin) && (cerrado)) Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
			if (cerrado) ddorso=true;
		} else Depuracion("Error - SUMO!!!!"+pausado+cerrado+jugando+ll,true);
	}
	/**
	 * Ends the match and updates the statistics. Local counters always grow; leaderboard scores
	 * are sent only when connected with nothing pending (ppar 0), otherwise the p-prefixed
	 * counters grow. Achievements depend on the winning margin and the seat count. A closing
	 * dialog clears the autosave and leaves.
	 */
	protected void gana (int jug,boolean chinchon,boolean perder,boolean suma) {
		String msg;
		int i,min=1000;
		// ppar sums every pending count; the weighted one is scaled by 10 as it is sent.
		long ppar = pgan + pperd + (long)ppond*10;
		jugando = false;cerrado = false;
		
		// Scores are submitted directly only when connected and no results are pending locally
		if (!demostracion && suma) {
			if (!online) {
				part++;
				if (mGoogleApiClient.isConnected() && initcpu==numrec && ppar == 0)
					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas_cpu), part);
				else
					ppart++;
			} else opart++;
		}
		if (jug == hjug) {
			msg = getString(R.string.ganaspartida);
			// min is the best opponent total; the margin achievements compare it with the human's
			// total.
			for (i=0;i<njugs;i++) {if (i != hjug) if (puntuacion[i].punts[npunts-1] < min) min = puntuacion[i].punts[npunts-1];}
			if (!demostracion && suma) {
				if (!online) {
					gan++;
					// A weighted win is worth njugs/2: 1 with two seats, 1.5 with three, 2 with
					// four.
					pond += njugs/2.0;
					if (mGoogleApiClient.isConnected() && initcpu==numrec && ppar == 0) {
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas_cpu), gan);
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_victorias_ponderadas_cpu), (long)(pond*10));
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas_cpu), perd);
					} else {
						pgan++;
						ppond += njugs/2.0;
					}
					if (chinchon) {
						cjug++;
						if (mGoogleApiClient.isConnected() && initcpu==numrec && pcjug == 0)
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_chinchones_jugador_cpu), cjug); 
						else
							pcjug++;
					} else {
						if (mGoogleApiClient.isConnected()) {
							if ((min-puntuacion[hjug].punts[npunts-1]) > 50) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_cpu_50_o_ms));
							if ((min-puntuacion[hjug].punts[npunts-1]) > 75) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_cpu_75_o_ms));
							if ((min-puntuacion[hjug].punts[npunts-1]) > 100) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_cpu_100_o_ms));
						}
					}
					if (mGoogleApiClient.isConnected()) {
						Games.Achievements.setStepsImmediate(mGoogleApiClient, getString(R.string.achievement_conseguir_100_victorias_ponderadas_contra_cpu), (int)(pond*10));
						if (njugs == 2) 
							Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_2_jugadores_contra_cpu));
						else if (njugs == 3) 
							Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_3_jugadores_contra_cpu));
						else if (njugs == 4) 
							Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_4_jugadores_contra_cpu));
					}
				
				} else {
					ogan++;
					opond += njugs/2.0;
					if (chinchon) {
						ocjug++;
						
					} else {
						if (mGoogleApiClient.isConnected()) {
							if ((min-puntuacion[hjug].punts[npunts-1]) > 50) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online_50_o_ms));
							if ((min-puntuacion[hjug].punts[npunts-1]) > 75) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online_75_o_ms));
							if ((min-puntuacion[hjug].punts[npunts-1]) > 100) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online_100_o_ms));
						}
					}
					if (mGoogleApiClient.isConnected()) {
						Games.Achievements.setStepsImmediate(mGoogleApiClient, getString(R.string.achievement_conseguir_100_victorias_ponderadas_online), (int)(opond*10));
						Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_partida_online));
					}
					
				}
			}
		} else {
			if (perder)
				msg = getString(R.string.pierdespartida);
			else
				msg = getString(R.string.ganapartida)+" "+nombres[jug];
			if (!demostracion && suma) {
				if (!online) {
					perd++;
					if (mGoogleApiClient.isConnected() && initcpu==numrec && ppar == 0) {
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas_cpu), gan);
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_victorias_ponderadas_cpu), (long)(pond*10));
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas_cpu), perd);
					} else
						pperd++;
					if (chinchon) {
						cord++;
						if (mGoogleApiClient.isConnected() && initcpu==numrec && pcord == 0) 
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_chinchones_cpu), cord);
						else
							pcord++;
					}
				
				}
				else {
					operd++;
					if (chinchon) {
						ocord++;
					}
				}
			}
		}
		if (!demostracion && suma && mGoogleApiClient.isConnected()){
			if (!online) {
				// Unlocked after at least 100 matches when weighted wins exceed half of them.
				if (part >= 100 && pond > (part/2)) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_cpu_en_partidas));
			} else {
				if (opart >= 100 && opond > (opart/2)) Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_online_en_partidas));
			}
		}
		// Best final total is the lowest one; chinchón wins are left out.
		if (!demostracion && suma && !chinchon){
			if (!online) {
				if (puntuacion[hjug].punts[npunts-1] < mjpar) mjpar = puntuacion[hjug].punts[npunts-1];
				if (puntuacion[hjug].punts[npunts-1] < pmjpar) {
					if (mGoogleApiClient.isConnected() && initcpu==numrec && pmjpar == defrec2) 
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_mejor_puntuacin_cpu), puntuacion[hjug].punts[npunts-1]);
					else
						pmjpar = puntuacion[hjug].punts[npunts-1];
				}
			} else {
				if (puntuacion[hjug].punts[npunts-1] < omjpar) omjpar = puntuacion[hjug].punts[npunts-1];
			}
		}
		if (!demostracion && suma) guardrecords();
		((TextView)findViewById(R.id.Mens)).setText(msg);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				SharedPreferences settings= getSharedPreferences("Chinchon", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Rootncartas",0);
				editor.commit();
				salir = true;
				finish();
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		if (oland){
			alertDialog.getWindow().setLayout(Width()/3, Height()/3);
		}
	}
	/**
	 * Sets a computer seat's grouping: the grouping whose loose cards over slots 0 to 6 are worth
	 * least (ties go to the lowest index) is copied into ligada and esc, or every card is loose.
	 */
	private void ligcars (int jug) {
		int i,ii;
		ncoms=0;int val,valmin=200,commin=-1;
		boolean com1,com2;
		reinicializa(ncoms);
		combinaciones(jug);
		if (ncoms >0 ) {
			newcoms(ncoms);
			// choose the combination leaving the lowest value of unlinked cards
			for (i=ncoms-1;i>=0;i--) { 
				val=0;
				for (ii=0;ii<ncarjug;ii++)
					if (comms[i][ii]==0) val+=vcarta(cartasjug[jug][ii].valor);
				if (val<=valmin) {valmin=val;commin=i;}
			}
		}
		if (commin!=-1) {
			com1=false;com2=false;
			for (i=0;i<ncarjug;i++) {
				ligada[jug][i] = comms[commin][i];
				if (comms[commin][i] == 1) com1 = true;
				if (comms[commin][i] == 2) com2 = true;
			}
			esc[jug][0] = comesc[commin][0];esc[jug][1] = comesc[commin][1];
			// When one part is a run and the other is not, the numbers are swapped so the run is
			// always combination 2.
			if (com1 && com2 && esc[jug][0] && !esc[jug][1]) {
				for (i=0;i<ncarjug;i++) {if (ligada[jug][i] == 1) ligada[jug][i] = 2; else if (ligada[jug][i] == 2) ligada[jug][i] = 1;}
				esc[jug][0] = false;esc[jug][1] = true;
			}
		} else {
			for (i=0;i<ncarjug;i++) {ligada[jug][i] = 0;}
			esc[jug][0] = false;esc[jug][1] = false;
		}
	}
	/**
	 * Lowest and highest non-joker value of combination comb+1, and its suit; 20 and -1 remain
	 * when it holds only jokers.
	 */
	protected void minmaxesc (int jug,int comb) {
		minmm=20;maxmm=-1;
		for (int i=0;i<ncarjug;i++) {
			if (ligada[jug][i]==comb+1 && cartasjug[jug][i].valor!=-1) {
				palmm = cartasjug[jug][i].palo;
				if (cartasjug[jug][i].valor > maxmm) {maxmm = cartasjug[jug][i].valor;}
				if (cartasjug[jug][i].valor < minmm) {minmm = cartasjug[jug][i].valor;}
			}
		}
	}
	private void dibcarta (int jug, int car) {
		if (jug != hjug) {
			int resID = getResources().getIdentifier(cartasjug[jug][car].getbitmapname(), "drawable",getPackageName());
			// Rows are shifted as in dsel2: players below hjug use the row after theirs.
			int ijug = (jug < hjug) ? jug + 1 : jug;
			Icartas[ijug][car].setImageResource(resID);
			Icartas[ijug][car].invalidate();
		}
	}
	/**
	 * Fades the borders of cards laid onto the combination just finished: selection mode 2 lowers
	 * their alpha to 95, mode 0 clears opponent borders, and mode 1 leaves them.
	 */
	protected void atenuar () {
		if (seleccion != 1 && jugpuso != -1 && combpuso != -1) {
			Drawable bkg;
			for (int i=0;i<njugs;i++) {
				for (int ii=0;ii<ncarjug;ii++) {
					if (puesta[i][ii].jugpues == jugpuso && puesta[i][ii].comb == combpuso+1) {
						if (seleccion == 2) {bkg = (hjug==i)?Bcartas[ii].getBackground():Icartas[i][ii].getBackground(); if (bkg != null) bkg.setAlpha(95);}
						else if (hjug != i) setBackgroundEmpty(Icartas[i][ii]);
					}
				}
			}
		} else return;
	}

	/**
	 * Colors the frame of card car of seat jug. The human's frame is always drawn; an opponent's
	 * faded frame is skipped in selection mode 0, and mode 2 draws faded frames at alpha 95.
	 */
	protected void dsel2(int jug, int car, int sep, int anc, int color, boolean atenuada) {
		int ijug;
		if (jug<hjug)
			ijug=jug+1;
		else
			ijug=jug;
		if (hjug==jug){
			Bcartas[car].setBackgroundColor(color);
			if (atenuada && seleccion==2)
				Bcartas[car].getBackground().setAlpha(95);
		}
		else if (!atenuada || seleccion!=0){
			Icartas[ijug][car].setBackgroundColor(color);
			if (atenuada && seleccion==2)
				Icartas[ijug][car].getBackground().setAlpha(95);
		}
	}

	/**
	 * Lays down seat jug's combinations and starts the lay-offs onto them; true when something was
	 * laid. The human lays every selected combination; a computer lays all seven at once or its
	 * next unlaid combination. The other seats then lay off in order, and the phase moves on.
	 */
	protected boolean poncar(int jug) {
		boolean poncar=false;
		if (npunts<=0 || puntuacion[jug].punts[npunts-1]<valsalir){
			if (jug==hjug){
				for (int ii=0; ii<2; ii++){
					if (!poniendo && !pusohjug && !puscomb[hjug][ii]){
						boolean poner=false;
						for (int iii=0; iii<ncarjug; iii++)
							if (sels[iii][ii])
								poner=true;
						if (poner){
							poncar=true;
							dcarpone(hjug,ii);
							puscomb[hjug][ii]=true;
							// The previous combination is faded when the human starts laying, and
							// again for the second combination.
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
							// A run that other seats extended makes the human continue through
							// continua or lay their own cards.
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
				// Once the human is done, the seats after the human up to the closer lay down in
				// turn, wrapping past the last seat; when none lays, the round is scored and a new
				// hand follows.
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
			// menos holds only for the closer with all seven cards combined, unless the stock ran
			// out.
			if (jugcerr==jug && !cerrfin)
				menos[jug]=true;
			else
				menos[jug]=false;
			int i;
			for (i=0; i<ncarjug; i++)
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
				for (i=0; i<ncarjug; i++){
					puesta[jug][i].bol=true;
					puesta[jug][i].comb=ligada[jug][i];
					puesta[jug][i].jugpues=jug;
					dibcarta(jug,i);
					dsel2(jug,i,defsep,defanc,coljug[jug][ligada[jug][i]-1],true);
				}
				return poncar;
			}
			for (int ii=0; ii<2; ii++){
				if (!puso && !puscomb[jug][ii]){
					for (i=0; i<ncarjug; i++){
						if (ligada[jug][i]==ii+1 && !puesta[jug][i].bol){
							puesta[jug][i].bol=true;
							puesta[jug][i].jugpues=jug;
							puesta[jug][i].comb=ii+1;
							dibcarta(jug,i);
							dsel2(jug,i,defsep,defanc,coljug[jug][ii],false);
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
						// Lay-off order: the seats after jug up to the one before the human,
						// wrapping past the last seat; the human acts afterwards through pulsa.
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

	/**
	 * Sorts a hand: combined cards first by combination number, then loose cards, each group by
	 * value, moving card, grouping, laying state and, for the human, selection together. For the
	 * human the grouping is recomputed first.
	 */
	public void ordcars(int jug) {
		if (jug==hjug)
			ligcars(hjug);
		int i;
		// Sort by combination, then by value
		for (i=0; i<ncarjug; i++){
			for (int ii=i+1; ii<ncarjug; ii++){
				// Swaps when card ii belongs to a lower combination than card i or card i is
				// loose, or when both share a group and ii is lower.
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
		for (i=0; i<ncarjug; i++){
			// Jokers sort first in their run because they are -1. At a jump above 1 inside a run,
			// jokers of that run are taken out of the earlier slots and placed just before the
			// jump, as many as the gap needs: 3 and 5 with a joker become 3, joker, 5.
			if (ligada[jug][i]!=0 && ligada[jug][i]==lig && val!=0 && cartasjug[jug][i].valor-val>1){
				int ii=0;
				int mov=0;
				while (true){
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
					if (ii>=i || mov==cartasjug[jug][i].valor-val-1){
						val=0;
						lig=0;
						break;
					}
				}
			}
			if (cartasjug[jug][i].valor!=-1){
				val=cartasjug[jug][i].valor;
				lig=ligada[jug][i];
			}
		}
	}

	/**
	 * Ends the drawing phase with a close by jug, or by the stock when fin is set. It redraws the
	 * piles, groups and sorts computer hands offline, and checks for a chinchón; otherwise laying
	 * down starts with the closer when it is a computer, else with the human.
	 */
	public void cerrar(int jug, boolean fin) {
		sumo=false;
		findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
		cerrfin=fin;
		jugcerr=jug;
		jugando=false;
		cerrado=true;
		psonido(R.raw.cerrar);
		// When the human closes with a stock card, that card is counted here, since finechar
		// returns before drawing.
		if (comon && !fin && jug==hjug){
			ncarta++;
			ncarq--;
		}
		dcarmon();
		dncartas();
		dcardes();
		pausado=false;
		int i;
		if (!online)
			for (i=0; i<njugs; i++)
				if (i!=hjug){
					ligcars(i);
					ordcars(i);
				}
		int ncom=0;
		for (i=0; i<ncarjug; i++)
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

	/**
	 * Takes the next stock card and redraws. When the stock runs out it reshuffles the first time
	 * and closes the hand the second time; true in either case, so callers skip their own dcardes.
	 */
	public boolean decmon(int jug) {
		boolean decmon=false;
		tcarta[] carta2=new tcarta[50];
		ncarta++;
		ncarq--;
		int ncom=0;
		if (pcomodines>1)
			ncom=pcomodines-1;
		if (ncarta>=nbars*pbaraja+ncom){
			// Deck exhausted: reshuffle once, the second time the hand ends
			if (!dvuel){
				dvuel=true;
				decmon=true;
				// The reshuffle keeps the hands at the front of carta: hand slots are pointed at
				// carta objects, which then receive the hand values saved in carta2, so baraja
				// from ncarta skips them.
				ncarta=njugs*ncarjug;
				int i;
				for (i=0; i<njugs; i++)
					for (int iii=0; iii<ncarjug; iii++){
						carta2[i*ncarjug+iii]=new tcarta(cartasjug[i][iii].valor,cartasjug[i][iii].palo);
						cartasjug[i][iii]=carta[i*ncarjug+iii];
					}
				// The current discard stays on top and takes the next slot, so the new stock
				// starts after it.
				if (descu){
					carta[ncarta].valor=cardes.valor;
					carta[ncarta].palo=cardes.palo;
					cardes=carta[ncarta];
					antcardes=cartacero;
					ncarta++;
				}
				for (i=0; i<njugs*ncarjug; i++){
					carta[i].valor=carta2[i].valor;
					carta[i].palo=carta2[i].palo;
				}
				baraja(nbars,ncarta);
				ncarq=nbars*pbaraja+ncom-ncarta;
				dcardes();
			}
			else{
				decmon=true;
				cardes=antcardes;
				cerrar(jug,true);
			}
		}
		dcarmon();
		dncartas();
		return decmon;
	}

	/**
	 * Lays the human's card onto the combination being laid off onto.
	 */
	private void jugpone(int car) {
		dsel2(hjug,car,defsep,defanc,coljug[jugpuso][combpuso],false);
		psonido(R.raw.comb);
		puesta[hjug][car].bol=true;
		puesta[hjug][car].jugpues=jugpuso;
		puesta[hjug][car].comb=combpuso+1;
	}

	/**
	 * Takes the card back; jugpesc returns to the human while any of their cards is still on that
	 * run.
	 */
	private void jugdespone(int car) {
		setBackgroundEmpty(Bcartas[car]);
		puesta[hjug][car].bol=false;
		puesta[hjug][car].jugpues=0;
		puesta[hjug][car].comb=0;
		jugpesc=-1;
		if (escpuso){
			for (int i=0; i<ncarjug; i++)
				if (puesta[hjug][i].jugpues==jugpuso && puesta[hjug][i].comb==combpuso+1)
					jugpesc=hjug;
			return;
		}
	}

	/**
	 * Finishes a turn where the human threw the stock card straight away. A requested close ends
	 * the turn with 2 when allowed; otherwise the card becomes the discard, the stock advances and
	 * the next seat plays.
	 */
	protected int finechar2() {
		boolean ent=true;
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
			if (comon)
				antcardes=cardes;
			cardes=carta[ncarta];
			if (!cerrado && jugando){
				if (!decmon(hjug))
					dcardes();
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

	/**
	 * Finishes a turn where the human discarded hand slot id. With dibcarta the drawn card is
	 * placed into the slot here; the animated path has already done it. The close and turn order
	 * follow finechar2.
	 */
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
				// Closing with the card taken from the discard puts the previous discard back on
				// top.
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


    /**
     * Handles every tap by view id; pausado or a finished match ignores them. During a close, taps
     * select hand cards into combination bcomb or lay them off onto jugpuso's combination. During
     * play, the first tap picks the stock or the discard or swaps two cards, and the second
     * discards.
     */
    protected int pulsa(int id) {
        if (pausado || !(jugando || cerrado)) return 0;

        if (!jugando) {
            if (id < ncarjug) {
                if (!puesta[hjug][id].bol) {

                    if (poniendo) {		//si poner cartas
                        if (!escpuso) { //Por combinaciones
                            int carval = 0;
                            for (int k = 0; k < ncarjug; k++) {
                                // carval is the value of the same-value combination being laid off
                                // onto.
                                if (ligada[jugpuso][k] == combpuso + 1) carval = cartasjug[jugpuso][k].valor;
                            }

                            if ((cartasjug[hjug][id].valor == carval) || (cartasjug[hjug][id].valor == -1))
                                jugpone(id);
                        } else { 			//Por la escala del otro jugador
                            if (cartasjug[hjug][id].palo == palpuso || cartasjug[hjug][id].valor == -1) {
                                if (cartasjug[hjug][id].valor == -1) jugpone(id);
                                else {
                                    if (cartasjug[hjug][id].valor == minpuso - 1) {
                                        jugpone(id);
                                        minpuso--;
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
                        if (!puesta[hjug][id].bol) psonido(R.raw.error);
                    } else {  			// selecionar cartas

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
                    // A laid-off card comes back only if it has the combination's value, or for a
                    // run only from an end, whose limit then moves back.
                    if (!escpuso) { //por combinaciones

                        int carval = 0;
                        for (int k = 0; k < ncarjug; k++) {
                            if (ligada[jugpuso][k] == combpuso + 1) carval = cartasjug[jugpuso][k].valor;
                        }
                        if (cartasjug[hjug][id].valor == carval) jugdespone(id);
                    } else {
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
            if (!echar) {
                if (id == Imontonsup.getId()) {
                    psonido(R.raw.monton);
                    comon = true;
                    echar = true;
                } else if ((id == Idescusup.getId()) && descu) {
                    comon = false;
                    echar = true;
                } else {
                    if (id < ncarjug) {
                        // Two taps on hand cards before drawing swap them.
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
                        // Returns 2 after the stock is chosen; the stock top then shows the drawn
                        // card.
                        dcarmon();
                        return 2;
                    }
                    else Idescusup.setBackgroundColor(coljug[hjug][0]);
                }
            } else {
                if (id < ncarjug) {
                    echar = false;
                    // First flight takes the drawn card to the slot, the second takes the old card
                    // to the discard pile; pfinanimacion moves from 100+id to 300+id so carga can
                    // finish either one.
                    if (animacion) {
                        pausado = true;
                        pfinanimacion = id + 100;

                        double sep;
                        if (cartashd) sep = 0.35714285714285715;
                        else sep = 0.25;
                        int l;
                        if (comon) {
                            l = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0)) + (Math.round((pbaraja * 2 - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round(ncarq / 3.0 - 1) * Math.round(sepm * anchoc / oancho)));
                            Ianim.setImageResource(getResources().getIdentifier(carta[ncarta].getbitmapname(), "drawable", getPackageName()));
                        } else {
                            l = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0 + Imonton.getLayoutParams().width + cpad * sep)) + (Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round(((ncarta - njugs * ncarjug + 1) / 3.0) - 1) * Math.round(sepm * anchoc / oancho)));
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
                        anim2.setDuration((long) (vel / 1.8));
                        anim2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                AnimationSet animset = new AnimationSet(true);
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

                                // aum counts the stock card that ncarta has not passed yet.
                                int l2 = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0 + Imonton.getLayoutParams().width + cpad * sep)) + (Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round((((ncarta - jnjugs() * ncarjug + 1 + aum) / 3.0) - 1)) * Math.round(sepm * anchoc / oancho)));
                                double y = getmontony();

                                if (pcerrar && (puedecerrar(hjug))) {
                                    RotateAnimation anim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    anim.setRepeatCount(0);
                                    anim.setDuration((long) (vel / 1.8));
                                    animset.addAnimation(anim);
                                    Ianim.setImageBitmap(rback);
                                } else {
                                    if (comon) antcardes = cardes;
                                    cardes = car;
                                    if (descu)
                                        Ianim.setImageResource(getResources().getIdentifier(car.getbitmapname(), "drawable", getPackageName()));
                                    else Ianim.setImageBitmap(rback);
                                }

                                Ianim.invalidate();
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
                        pfinanimacion = 200;
                        int l = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0)) + (Math.round((pbaraja * 2 - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round((ncarq / 3.0) - 1) * Math.round(sepm * anchoc / oancho)));
                        int l2 = (int) (((int) ((Width() - (Imonton.getLayoutParams().width * 2 + cpad * sep)) / 2.0 + Imonton.getLayoutParams().width + cpad * sep)) + (Math.round((pbaraja * nbars - 14) / 3.0) * Math.round(sepm * anchoc / oancho) - Math.round(((ncarta - jnjugs() * ncarjug + 2) / 3.0) - 1) * Math.round(sepm * anchoc / oancho)));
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
     * Every click goes through pulsa with the view id.
     */
    public void onClick(View v) {
        pulsa(v.getId());
    }

	/**
	 * Handles touches on the hand and the table. Multi-touch is ignored. A double tap within 300
	 * ms on the table sorts the hand and redraws its frames. A hand card can be dragged to another
	 * slot; a touch that never moves becomes a click, or a long click after 700 ms.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean r = false;

		if (event.getPointerCount() > 1)
			return true;

		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& v.getId() == R.id.LayoutC
				&& !(pausado && online)) {
			if ((event.getEventTime() - antt < 300)
					&& (pfinanimacion == 0 || pfinanimacion >= 200)) {
				ordcars(hjug);
				dcarjug();
				for (int ii = 0; ii < ncarjug; ii++) {
					boolean borde = false;
					for (int iii = 0; iii < 2; iii++) {
						if (sels[ii][iii]) {
							borde = true;
							dsel2(hjug, ii, defsep, defanc, coljug[hjug][iii], (jugpuso != hjug
									|| combpuso != iii)
									&& poniendo);
						}
						if (puesta[hjug][ii].bol
								&& puesta[hjug][ii].comb == iii + 1
								&& puesta[hjug][ii].jugpues != hjug) {
							borde = true;
							dsel2(hjug, ii, defsep, defanc,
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
				// Drag threshold about 0.03 inch, at least 3 pixels; at 320 dpi it is 0.03*320+1,
				// cut to 10.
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
				// The dragged card stays inside the bottom and right screen edges.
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
				if (v.getId() >= 0 && v.getId() < ncarjug) {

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
                    // A drop counts only near the hand row; npos becomes the last slot whose x
                    // range holds posx, or slot 0 when left of everything.
                    if (posy > oposy - altoc) {
                        for (int i = 0; i < ncarjug; i++) {
                            if ((!r
                                    && ((i != mov - 1
                                    && posx > posivx[i] && posx < posivx[i + 1]) || (i == 0 && posx < posivx[i]))))
                                npos = i;
                        }
                    }
                    if (npos != -1 && npos != mov) {
                        tcarta auxcarta = cartasjug[hjug][mov];
                        int auxligada = ligada[hjug][mov];
                        boolean[] auxsel = sels[mov];
                        tpuesta auxpuesta = puesta[hjug][mov];
                        int ai = -1;
                        r = true;
                        // Moving left shifts the cards in between one slot right, inserting before
                        // or after npos by posx; moving right shifts them left. Every parallel
                        // array moves together.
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
                            for (int ii = 0; ii < ncarjug; ii++) {
                                boolean borde = false;
                                for (int iii = 0; iii < 2; iii++) {
                                    if (sels[ii][iii]) {
                                        borde = true;
                                        dsel2(hjug, ii, defsep, defanc, coljug[hjug][iii], (jugpuso != hjug
                                                || combpuso != iii)
                                                && poniendo);
                                    }
                                    if (puesta[hjug][ii].bol
                                            && puesta[hjug][ii].comb == iii + 1
                                            && puesta[hjug][ii].jugpues != hjug) {
                                        borde = true;
                                        dsel2(hjug, ii, defsep, defanc,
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
            if (!r && !movida) {
                if ((event.getEventTime() - antt) > 700) {
                    v.performLongClick();
                } else {
                    v.performClick();}
                }
		}
		return true;
	}

	/**
	 * A long press on a hand card requests a close after a draw, otherwise switches bcomb, then
	 * acts as a tap. A long press on the discard pile requests a close and taps it.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean r;

		if (v.getId() < ncarjug) {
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
					bcomb = 0;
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

	/**
	 * Loads the display preferences; the game rules are read in onCreate.
	 */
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

	/**
	 * Restores the game saved by graba under prefix sjug: the empty prefix for explicit saves,
	 * "Root" for the autosave. It redraws everything and resumes any pending step through
	 * pfinanimacion. An ncartas value of 0 means no save exists.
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
						// pcomodines sizes these loops; the field takes it only near the end.
						if (settings.getInt(sjug+"pcomodines", 0)>1) ncom=settings.getInt(sjug+"pcomodines", 0)-1;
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
					for (i=0;i<pbaraja*nbars+ncom;i++)
					{
						carta[i].valor=settings.getInt(sjug+"cartavalor"+i, 0);
						carta[i].palo=settings.getInt(sjug+"cartapalo"+i, 0);
					}
					
					valor=settings.getInt(sjug+"cardesvalor", 0);
					palo=settings.getInt(sjug+"cardespalo", 0);
					// Saved cards are matched by value and suit so that cardes, antcardes and the
					// hands refer to carta objects; with several decks the last matching copy is
					// used.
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
						for (ii=0;ii<ncarjug;ii++)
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
						// The extra slot is always empty in a saved game.
						cartasjug[i][ncarjug]=cartacero;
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
							for (ii=0;ii<ncarjug;ii++)
							{
								for (int iii=0;iii<2;iii++)
								{
									if (sels[ii][iii]) dsel2(hjug, ii, defsep, defanc, coljug[hjug][iii], (jugpuso!=hjug||combpuso!=iii)&&poniendo);
									if (puesta[hjug][ii].bol&&puesta[hjug][ii].comb==iii+1&&puesta[hjug][ii].jugpues!=hjug) 
									{
										dsel2(hjug,ii,defsep,defanc,coljug[puesta[hjug][ii].jugpues][iii],!((puesta[hjug][ii].jugpues==jugpuso&&puesta[hjug][ii].comb==combpuso+1)&&poniendo));
									
									}
								}
							}
						}
						else
						{
							for (ii=0;ii<ncarjug;ii++)
							{
								for (int iii=0;iii<2;iii++)
								  	if (puesta[i][ii].bol&&puesta[i][ii].comb==iii+1) dsel2(i,ii,defsep,defanc,coljug[puesta[i][ii].jugpues][iii],!((puesta[i][ii].jugpues==jugpuso&&puesta[i][ii].comb==combpuso+1)&&poniendo));
							}
						}
						
						if (i!=hjug)
						{
							// Opponent hands show face up when the hand has just closed with
							// nothing in flight, or when a new hand is pending.
							if ((pausado && !online && cerrado && pfinanimacion==0) || pnuevamano) dcarord(i,false);
							else dcarord(i,true);
						}
					}


					dcarjug();
					dcardes();
					dcarmon();
					dmarcador();
			    	dncartas();
					// Resumes what was cut off: a pending discard flight, a new hand, or a
					// computer turn.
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

			        // A finished match shows only the final dialog.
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
									editor.putInt("Rootncartas", 0);
								// Commit the edits!
									editor.commit();
									salir=true;
									finish();
								}
							  });
						alertDialog=alertDialogBuilder.create();
						alertDialog.show();
						if (oland) alertDialog.getWindow().setLayout(Width()/3, (int)(Height()/3.15));

			        }
					


					}
					else
						Toast.makeText(getApplicationContext(), getString(R.string.nocarga), Toast.LENGTH_SHORT).show(); 
	}
	/**
	 * Leaves the game: offline the autosave is cleared, and salir keeps onPause from saving again.
	 */
	private void salir()
	{
		if (!online)
		{
			SharedPreferences settings = getSharedPreferences("Chinchon",MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("Rootncartas", 0);
		// Commit the edits!
			editor.commit();
		}
		salir=true;
		finish();
	}
    /**
     * One card: value 1 to 10 or 12, or -1 for a joker with a negative suit.
     */
    public class tcarta {
        int valor;
        int palo;
        public tcarta(int v,int p){
            this.valor=v; this.palo=p;
        }

        /**
         * Builds the drawable name: jokers use the suit 1 ace art with one joker, else the joker
         * art. Other cards use a suit prefix and a number, shifted by 2 above 7 with 40 cards, so
         * 8 maps to 10. HD adds a suffix.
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
                if (palo==1) notorig="oro";
                else if (palo==2) notorig="cop";
                else if (palo==3) notorig="esp";
                else              notorig="bas";
                if (valor>7 && pbaraja==40) notdest=notorig+Integer.toString(valor+2);
                else							 notdest=notorig+Integer.toString(valor);
                if (cartashd) notdest+="hd";
                nombrecarta=notdest;
            }
            return nombrecarta;
        }
    };

    /**
     * Writes every state field to the Chinchon preferences under prefix sjug; carga reads the same
     * keys, so both must change together.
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

        editor.putInt(sjug+"cardesvalor",cardes.valor);
        editor.putInt(sjug+"cardespalo",cardes.palo);
        editor.putInt(sjug+"antcardesvalor",antcardes.valor);
        editor.putInt(sjug+"antcardespalo",antcardes.palo);

        for (int i=0;i<njugs;i++)
        {
            editor.putInt(sjug+"nivel"+i,nivel[i]);
            editor.putString(sjug+"nombre"+i,nombres[i]);
            // Only the npunts recorded columns are written.
            for (int ii=0;ii<npunts;ii++)
            {
                editor.putInt(sjug+i+"puntuacionpunts"+ii,puntuacion[i].punts[ii]);
                editor.putBoolean(sjug+i+"puntuacionregan"+ii,puntuacion[i].regan[ii]);
                editor.putBoolean(sjug+i+"puntuacionchinchon"+ii,puntuacion[i].chinchon[ii]);
            }
        }
        // The full deck is pbaraja cards times nbars decks, plus pcomodines-1 extra jokers when
        // pcomodines>1.
        for (int i=0;i<pbaraja*nbars+(pcomodines>1?pcomodines-1:0);i++)
        {
            editor.putInt(sjug+"cartavalor"+i,carta[i].valor);
            editor.putInt(sjug+"cartapalo"+i,carta[i].palo);
        }


        for (int i=0;i<njugs;i++)
        {
            editor.putBoolean(sjug+"menos"+i,menos[i]);
            for (int ii=0;ii<ncarjug;ii++)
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

    /**
     * Leaves at once in demo or online, or when the match is over. It refuses while a computer
     * plays; otherwise it asks whether to save under the empty prefix.
     */
    @Override
    public void onBackPressed() {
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

    /**
     * Menu actions: leave, options (request 100), help (request 101), and sort, which re-sorts the
     * hand and redraws frames like a double tap.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.salir) {
            onBackPressed();
        } else if (id == R.id.opciones)
        {
            Intent intent = new Intent(Activity1.this, opciones1.class);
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
                for (int ii=0;ii<ncarjug;ii++)
                {
                    boolean borde=false;
                    for (int iii=0;iii<2;iii++)
                    {
                        if (sels[ii][iii]) {
                            borde=true;
                            dsel2(hjug, ii, defsep, defanc, coljug[hjug][iii], (jugpuso!=hjug || combpuso!=iii) && poniendo);
                        }
                        if (puesta[hjug][ii].bol && puesta[hjug][ii].comb==iii+1 && puesta[hjug][ii].jugpues!=hjug)
                        {
                            borde=true;
                            dsel2(hjug, ii, defsep, defanc, coljug[puesta[hjug][ii].jugpues][iii], puesta[hjug][ii].jugpues != jugpuso || puesta[hjug][ii].comb != combpuso + 1 || !poniendo);
                        }

                    }
                    if (!borde) setBackgroundEmpty(Bcartas[ii]);
                }
            }
            else
                Toast.makeText(getApplicationContext(),getString(R.string.esperaturno),Toast.LENGTH_SHORT).show();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * After the options screen, offline, a fresh game starts in a new activity with the current
     * size extras, and this one finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int	resultCode, Intent	intent) {
        super.onActivityResult(requestCode, resultCode, intent);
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

    /**
     * Puts back a dragged card, closes any dialog and drops the pending computer steps. Offline,
     * unless leaving, it saves under "Root"; pausado and pfinanimacion in that save let carga redo
     * the steps dropped here.
     */
    public void onPause() {
        super.onPause();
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
        if (alertDialog !=null && alertDialog.isShowing())
            alertDialog.dismiss();
        HandlerOrd.removeCallbacksAndMessages(null);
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


    /**
     * Builds the menu, with options offline only and cancel online only.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo){
        menu.clear();
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_partida, menu);
        menu.findItem(R.id.opciones).setVisible(!online);
        menu.findItem(R.id.cancelar).setVisible(online);
        omenu = menu;

    }

    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override  public boolean onOptionsItemSelected(MenuItem item) {

        onContextItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu key opens the context menu while the table is visible.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean dev = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            RelativeLayout ll=(RelativeLayout)findViewById(R.id.LayoutP);
            if (ll.getVisibility()==View.VISIBLE) openContextMenu(ll);dev=true;}else dev = super.onKeyDown(keyCode, event);
        return dev;
    }


    public void onConnectionSuspended(int arg0) {

        mGoogleApiClient.connect();
    }







    /**
     * Plays a sound only when sound is on and the ringer is normal; each call creates a player
     * that releases itself when done.
     */
    protected void psonido(int smp)
    {
        if (sonido && ((AudioManager)getSystemService(AUDIO_SERVICE)) .getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
        {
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
