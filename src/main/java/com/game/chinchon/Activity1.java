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

public class Activity1 extends recordutils
	implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener,View.OnTouchListener
{
	public class tpuesta
	{
		boolean bol;
		int comb;
		int jugpues;
	}

	public class tpunt
	{
		/**
		 * Slots are indexed by round number, up to maxpun+1 rounds.
		 */
		int[] punts=new int[maxpun+1];
		boolean[] regan=new boolean[maxpun+1];
		boolean[] chinchon=new boolean[maxpun+1];
	}

	final int idm_arriba=91;
	
	int valcerr=5;
	int valsalir=100;
	int pbaraja=40;
	int pfiguras=0;
	int pccierre=1;
	boolean ppcerrar=true;

	boolean primera=true;
	int pcomodines=0;
	boolean cartashd=false;
	final double oaltold=110;
	final double oanchold=80;
	final double oaltohd=351;
	final double oanchohd=229; 
	final int sepmhd=6;
	final int sepmld=2;
	int ctapete=0;
	int cdorso=0;
	boolean nofiligrana=false;
	final int defsep=5;
	final int defanc=2;
	final int extsep=8;
	final int extanc=4;

	final static int maxjugs=4;
	int njugs;
	int ncoms;
	final static int ncarjug=7;
	final static int maxpun=50;
	int npunts;
	int hjug=0;
	int jugemp=0;
	int bcomb=0;
	boolean pcerrar=false;
	boolean ddorso=true;

	boolean pnuevamano=false;
	boolean jugando=false;
	boolean redib=false;
	boolean cerrado=false;
	boolean poniendo=false;
	String[] nombres = new String[maxjugs];
	tpunt[] puntuacion = new tpunt[maxjugs];
	boolean[][] puscomb = new boolean[maxjugs][2];
	tpuesta[][] puesta = new tpuesta[maxjugs][ncarjug];
	boolean[] menos = new boolean[maxjugs];
	boolean[][] sels = new boolean[ncarjug][2];
	boolean[][] esc=new boolean[maxjugs][2];
	int[][] ligada = new int[maxjugs][ncarjug];
	int[][] coljug={{Color.BLUE,Color.MAGENTA},
			        {Color.YELLOW,Color.RED},
					{Color.GREEN,Color.DKGRAY},
					{Color.CYAN,Color.BLACK}};
	int[][] bcoljug={{Color.CYAN,Color.MAGENTA},
	                {Color.YELLOW,Color.RED}};
	final int maxcoms=2000;
	int[][] comms = new int[maxcoms][8];
	boolean[][] comesc = new boolean[maxcoms][2];
	
	int arr=0,abj=0,der=0,izq=0; final double vulpen=1.25,punt1=(-2.25); 
	final int pigval=52,pigvallig=10,pigpal=50,pigpallig=12;
	tcarta carta[]=new tcarta[100];
	tcarta cartacero = new tcarta(0,0);
	tcarta[][] cartasjug = new tcarta[maxjugs][ncarjug+1];
	tcarta cardes;
    
    ImageView[][] Icartas=new ImageView[maxjugs][ncarjug];
    ImageView[] Bcartas=new ImageView[ncarjug];
    TextView[] Tjug=new TextView[maxjugs];
    ImageView Idescu,Imonton,Imover,Ianim,Ianim2,Idescusup,Imontonsup;
	ImageView Bmover;
	Handler HandlerOrd;
	int altoc,anchoc;
	double oancho,oalto;
	int sepm;
	int maxmm=0;
	int minmm=0;
	int nbars=0;
	boolean pus=false;
	Bitmap rback,desBmp,monBmp;
	Canvas desCan,monCan;
	tcarta antcardes;
	int reeng=0;

	boolean besc;
	boolean cerrfin;
	int combpuso;
	boolean comon;
	boolean descu;
	boolean dvuel;
	boolean echar;
	boolean escpuso;
	int jugcerr;
	int jugpesc;
	int jugpuso;
	int maxpuso;
	int minpuso;
	int msel;
	int ncarq;
	int ncarta;
	int newpos;
	int ojug;
	boolean oland;
	int oposy;
	int palmm;
	int palpuso;
	boolean pusohjug;
	
	int vel=1000;
	boolean animacion=true;
    int mosncartas=1;
    boolean sonido=true;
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
	int pfinanimacion=0;
	boolean sentidoreloj=true;
	int cpad=15;
	int[] nivel=new int[maxjugs];
	AlertDialog alertDialog=null;

	boolean sumo=false;
	float antx=0,anty=0;
	int[] posivx=new int[ncarjug+1];
	int mov=-1;
	double[][] ordposy=new double[maxjugs][ncarjug];
	double[][] ordposx=new double[maxjugs][ncarjug];
	float posx=0,posy=0;
	long antt=0;
	boolean movida=false;
	Menu omenu=null;
	
	public int getStatusBarHeight()
	{
		Bundle hparams=getIntent().getExtras();
		return hparams.getInt("StatusBar", 0);
	}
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
			Bundle reicieveParams = getIntent().getExtras();
		    int Height = reicieveParams.getInt("Height", mDisplayMetrics.heightPixels);
		    int Width = reicieveParams.getInt("Width", mDisplayMetrics.widthPixels);
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			// Below API 21 the current orientation decides whether the larger or the smaller of
			// the passed dimensions is the height.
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
			Bundle reicieveParams = getIntent().getExtras();
		    int Height = reicieveParams.getInt("Height", mDisplayMetrics.heightPixels);
		    int Width = reicieveParams.getInt("Width", mDisplayMetrics.widthPixels);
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
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)@SuppressWarnings("deprecation")
	public void setBackgroundEmpty(ImageView v)
	{
		// setBackground exists from API 16; older devices need the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT>=16)
		{
			v.setBackground(null);
		}
		else
		{
			v.setBackgroundDrawable(null);
		}
	}

	public void dncartas()
	{
		int ncom=0;if(pcomodines>1){ncom=pcomodines-1;}
		// The stock holds pbaraja*nbars cards plus pcomodines-1 extra jokers when pcomodines>1.
		// With mosncartas 0 the counter always shows; with 1 it shows only when dvuel is set and
		// at most maxjugs+1 cards remain. For example, 40*1+1=41 total with ncarta=37 shows 4.
		if((ncarta<pbaraja*nbars+ncom)&&((mosncartas==0)||((mosncartas==1)&&dvuel&&(pbaraja*nbars+ncom-ncarta<=(maxjugs+1)))))
		{
				((TextView)findViewById(R.id.TV_NCartas)).setText(Integer.toString(pbaraja*nbars+ncom-ncarta));
				if(dvuel)
				{
				    ((TextView)findViewById(R.id.TV_NCartas)).setBackgroundColor(Color.YELLOW);
				}
				else
				{
				    ((TextView)findViewById(R.id.TV_NCartas)).setBackgroundColor(Color.GREEN);
				}
				findViewById(R.id.TV_NCartas).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.TV_NCartas).setVisibility(View.GONE);
		}
	}
	
	protected double getmontony()
	{
		int inext;double dext;
		if(oland){dext=0.31;inext=2;}else{dext=0.3;inext=njugs;}
		// Landscape lays out as two bands with factor 0.31; portrait uses one band per player. For
		// example, 1000 px usable in portrait with 4 players gives 1000*0.9*3/5=540, plus
		// (180-altoc)/2 to centre the card in its band.
		return (Height()-getStatusBarHeight())*dext*3*(inext-1)/(inext+1)+
		(((Height()-getStatusBarHeight())*dext*3/(inext+1)-altoc)/2);
	}
	
	public void posdescu(int ncarq,boolean dorso)
	{
		double sep=0.25;
		if(cartashd)
		{
			// HD cards widen the gap factor by 5/3.5, so 0.25 becomes about 0.357.
			sep=5*sep/3.5;
		}
		Bitmap bmp;
		// The stock's top card is shown face up only while comon and echar are set, tinted with
		// the current player's colour.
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
		// This centres the two piles with their gap, then moves left by one sepm step per three
		// cards so the top card sits on the end of the fanned backs. With pbaraja=40 the full fan
		// is round(66/3)=22 steps.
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
	public void dcarmon()
	{
		// The canvas is cleared first, otherwise backs from a larger pile would remain.
		monCan.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		// This draws one back per three cards under the top one. ncarq of 0 or 1 rounds to 0 and
		// draws nothing.
		for(int i=0;i<Math.round((ncarq-1)/3.0);i++)
		{
			monCan.drawBitmap(rback, (int) (Math.round((pbaraja*2-7*2)/3.0)*Math.round(sepm*(anchoc)/oancho)-
				i*Math.round(sepm*(anchoc)/oancho)), 0, null);
		}
		Imonton.invalidate();
		posdescu(ncarq,false);
	}
	
	protected int jnjugs()
	{
		int jnjugs;
		if(npunts==0){jnjugs=njugs;}
		else
		{
			jnjugs=0;
			for(int i=0;i<njugs;i++)
			{
				// A player is active while their last recorded total is below valsalir. With no
				// rounds recorded, all njugs players count.
				if(puntuacion[i].punts[npunts-1]<valsalir){jnjugs++;}
			}
		}
		return jnjugs;
	}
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
		// A card with valor 0 counts as no card. While playing, the previous discard takes
		// precedence over the current one.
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
		// One layer is drawn for every three cards beyond the hands dealt to active players. For
		// example, ncarta=30 with 3 active players gives round(9/3)=3 layers.
		long fin=Math.round((ncarta-jnjugs()*7)/3.0);
		for(int i=0;i<fin;i++)
		{
			desCan.drawBitmap(bmp, (int) (Math.round(((pbaraja)*nbars-7*2)/3.0)*Math.round(sepm*(anchoc)/oancho)-
					i*Math.round(sepm*(anchoc)/oancho)), 0, null);
		}
					
		Idescu.invalidate();

		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) Idescusup.getLayoutParams();
		l=(int) (l+Math.round(((pbaraja)*nbars-7*2)/3.0)*Math.round(sepm*(anchoc)/oancho)-
				Math.round((ncarta-jnjugs()*7+1)/3.0-1)*Math.round(sepm*(anchoc)/oancho));
		if(!jugando)
		{
			// face-down pile, drawn rotated and clipped at the screen edge
			Bitmap obmp=rback;w=Imontonsup.getLayoutParams().height;aw=obmp.getHeight();auxcpad=cpad;
			// If the sideways card would pass the right edge, it is cut to the screen width and
			// loses its right padding. aw, the source rows kept, is capped at the bitmap height.
			if(l-(int)(((oalto-oancho)/2)*(altoc)/oalto)+Imontonsup.getLayoutParams().height>Width())
			{
				w=(int) (Width()-(l-(int)(((oalto-oancho)/2)*(altoc)/oalto)));auxcpad=0;
				aw=(int) Math.round((w-cpad)*oalto/(altoc));
				if(aw>obmp.getHeight()){aw=obmp.getHeight();}
			}
			Idescusup.getLayoutParams().width=w;
			Idescusup.getLayoutParams().height=Imontonsup.getLayoutParams().width;

			// The rotated card is shifted by half the height-width difference, scaled to altoc, so
			// it is centred where an upright card would be.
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
			// Same edge cropping for an upright card, with aw capped at the bitmap width.
			if(Imontonsup.getLayoutParams().width+l>Width())
			{
				w=(int) (Width()-l);auxcpad=0;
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


		if(echar&&!comon)
		{
			Idescusup.setBackgroundColor(coljug[hjug][0]);
		}
		else
		{
			setBackgroundEmpty(Idescusup);
		}
		// The top discard is hidden when no card lies beyond the dealt hands.
		if(ncarta-jnjugs()*7>0)
		{
			Idescusup.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			Idescusup.setVisibility(ImageView.GONE);
		}
	}
	
	public void dcarord(int jug,boolean dor)
	{
		int ijug;boolean juega=true;boolean chin=false;int nsal=0;
		if(jug<hjug){ijug=jug+1;}else{ijug=jug;}
		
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
			if((nsal<(njugs-1))&&!chin)
			{if(puntuacion[jug].punts[npunts-1]>=valsalir){juega=false;}}
			else
			{
				// The npunts>1 test keeps the index at npunts-2 from going below zero.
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
				// A laid-down card is shown face up once its meld is put down, or when it went
				// onto another player's meld. comb is 1-based and indexes puscomb[jug][comb-1].
				if(puesta[jug][i].bol)
				{
					if(puscomb[jug][puesta[jug][i].comb-1]||puesta[jug][i].jugpues!=jug)
					{
						aux=true;
					}
				}
				// Cards not revealed are drawn with the back bitmap only when dor is set.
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
}
