package com.game.chinchon;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Game screen. It sizes the cards from the screen and the preferences, lays out every player's
 * hand, the stock and the discard pile, and routes clicks, long clicks and touches to this
 * activity's handlers.
 */
public class Activity1 extends recordutils implements OnPreparedListener, OnClickListener, OnLongClickListener, OnTouchListener {
//varios
	int msel,oposy,sepm,nbars,reeng;
	int anchoc, altoc, cpad, ctapete, cdorso, valsalir, valcerr, pccierre, pbaraja,pfiguras,pcomodines,tmospar;
	boolean cerrado,mossel,cartashd,jugando,salir,ppcerrar,descu,pcerrar,primera,nofiligrana,online,demostracion,echar;
	boolean oland,sentidoreloj,tapete,pausado,cargar;
	Bitmap rback,monBmp,desBmp;
	Canvas monCan,desCan;
	double oancho,oalto;
	//vector jugadores
	int njugs,hjug,bcomb;
	String []nombres;
	tpunt []puntuacion;
	int []nivel;
	int [][]coljug; //indica el color de los jugadores
	int [][]bcoljug; //color de los botones por jugador
	//Puntuacion del jugador, incluyendo si se ha reganado y si tiene chinchon
	public class tpunt{
		int punts[]=new int[51];
		boolean regan[]=new boolean[51];
		boolean chinchon[]=new boolean[51];
	}
	tcarta []carta;
	tpuesta [][]puesta;
	//Puesta del jugador: indica si se puso y que jugador se puso
	public class tpuesta{
		int jugpues;
		int comb; //indica si se puso en la combinacion 0 o 1
		boolean bol;
	}
	ImageView []Bcartas;
	ImageView [][]Icartas;
	ImageView Bmover,Imover,Imontonsup,Idescusup;
	ImageView Imonton,Idescu,Ianim,Ianim2;
	Handler HandlerOrd;
	int posivx[];
	/**
	 * Filled only for opponents' cards; the local hand keeps its x positions in posivx.
	 */
	double [][]ordposx;	//posicion horizontal de las cartas
	double [][]ordposy;	//posicion vertical de las cartas
	TextView []Tjug;
	
	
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
		if(Build.VERSION.SDK_INT>=21){
			bcoljug[0][0]=coljug[0][0];
		}
			//CARTAS
		HandlerOrd=new Handler();
		msel=-1;
		SharedPreferences settings =getSharedPreferences("Chinchon",Context.MODE_PRIVATE);
		Bundle reicieveParams = getIntent().getExtras();
		String Tcarta= settings.getString("TCarta","Auto");
		int auxncartas= settings.getInt("Rootncartas", 0);
		// HD is used when chosen, or on Auto when the height is over 480. oalto and oancho are the
		// source card size (351x229 HD, 110x80 LD), and sepm is the stacking step used for the
		// stock width.
		if(settings.getString("CartasHD","Auto").equals("HD")|| (settings.getString("CartasHD","Auto").equals("Auto")&&Height()>480)){
			cartashd=true;
			oalto=351; oancho=229;
			sepm=6;
		}else{
			oalto=110; oancho=80;
			sepm=2;
		}
		boolean auxcargar = reicieveParams.getBoolean("Cargar",false);
		demostracion=reicieveParams.getBoolean("Demo", false);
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
				njugs= reicieveParams.getInt("Njugs",2); 
				for(int jug=0;jug<njugs;jug++){
					//asignar nombres provisionales 
					nombres[jug] = settings.getString("opcnombres"+jug, settings.getString("opcnombre"+(jug-1), ""));
					nivel[jug]=reicieveParams.getInt("Nivel",1);
					// Level 3 picks 1 or 2 at random: Math.random()*2+1 lies in [1,3) and the cast
					// truncates it.
					if(nivel[jug]==3) nivel[jug]=(int) (Math.random()*2+1);
				}
				if (online){
					nbars=1;
					// Online games ignore the stored rule preferences and always use these fixed
					// values.
					descu=true; reeng=0; valsalir=100; valcerr=5; pccierre=1; pbaraja=40; pfiguras=0; ppcerrar=true; pcomodines=0;
				}else{
					reeng = settings.getInt("Preenganches",0); descu = settings.getBoolean("Pdescu", true); valsalir= settings.getInt("Ppuntos",100);
					valcerr = settings.getInt("Pvcierre", 5); pccierre = settings.getInt("Pccierre", 1); pbaraja=settings.getInt("Pbaraja",40);
					pfiguras=settings.getInt("Pfiguras",0); ppcerrar=settings.getBoolean("Ppcerrar",true);
					pcomodines=settings.getInt("Pcomodines",0);
				}
					
				// The deck count depends on the player count; four or more players read Pbarajas4,
				// which defaults to 2.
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
		if (njugs>2) factor =0.9433333333333334;
		else factor =0.96;
		// Any TCarta value other than Auto or Original is parsed as a percentage; a non-numeric
		// value makes parseInt throw.
		if(!Tcarta.equals("Auto")&&!Tcarta.equals("Original")){
			//tamano de carta en porcentaje
			IntTcarta=Integer.parseInt(Tcarta);
			if(!oland){
				// In portrait the usable height is split into njugs+1 rows. Example: 1800 px
				// usable, 2 players, 100% gives 1800/(1.2055*3) = 497.
				altoc=(int) ((Height()-getStatusBarHeight())/(1.2055*(njugs+1))*IntTcarta/100.0);
			}else{
				// In landscape the card takes the smaller of two heights: one limited by height,
				// one limited by fitting njugs+5 cards across the width, converted to a height
				// through oalto/oancho.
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
			// In LD a height of 107 to 120 is snapped to oalto (110), so the bitmap is drawn at
			// its native size.
			if(altoc>=107&&altoc<=120&&!cartashd&&!Tcarta.equals("Original")){
				altoc=(int) oalto;
			}
			if(altoc>250&&!cartashd&&!Tcarta.equals("Original")){
				altoc=250;
			}
		}
		// Original never enlarges a card beyond its source height.
		if(Tcarta.equals("Original")){
			if(altoc>oalto){
				altoc=(int) oalto;
			}
		}
		// Height() and getStatusBarHeight() are ints, so this is integer division: 1000 px gives
		// exactly 40.
		double TSize = (Height()-getStatusBarHeight())/25;
		// The width comes from the aspect ratio. The height is then recomputed from the truncated
		// width so both keep the ratio. Example HD, altoc 300: anchoc = 195, then altoc =
		// 195/229*351 = 298.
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
		// The overlay resource and the size passed with it depend on the card definition and, for
		// HD, on the final card height.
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
		// Scales the back to exactly anchoc x altoc, whatever the source size.
		matrix2.postScale((float)anchoc/back.getWidth(), (float)altoc/back.getHeight());
		rback = Bitmap.createBitmap(back, 0, 0, back.getWidth(), back.getHeight(), matrix2, true);
		
		int color;
		// Table colours 1 to 5; any other value, including 0, gives the default.
		if(ctapete==1) color=Color.rgb(190,190,190);
		else if(ctapete==2) color=Color.rgb(35,67,118);
		else if(ctapete==3) color=Color.rgb(55,100,67);
		else if(ctapete==4) color=Color.rgb(90,28,49);
		else if(ctapete==5) color=Color.rgb(92,34,33);
		else color=Color.rgb(0,128,128);
		((RelativeLayout)findViewById(R.id.LayoutP)).setBackgroundColor(color);
		((TextView)findViewById(R.id.textPartida)).setBackgroundColor(color);
		((TextView)findViewById(R.id.textViewPartida)).setBackgroundColor(color);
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
			// TSize is reduced only after the message size is set; every size below uses the
			// reduced value.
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
		((Button)findViewById(R.id.buttonCerrar)).getLayoutParams().height=(int) (TSize*2.6);
		((Button)findViewById(R.id.buttonCerrar)).getLayoutParams().width=(int) (TSize*7);
		((Button)findViewById(R.id.buttonComb0)).getLayoutParams().height=(int) (TSize*2.6);
		((Button)findViewById(R.id.buttonComb0)).getLayoutParams().width=(int) (TSize*6.4);
		((Button)findViewById(R.id.buttonComb1)).getLayoutParams().height=(int) (TSize*2.6);
		((Button)findViewById(R.id.buttonComb1)).getLayoutParams().width=(int) (TSize*6.4);
		((Button)findViewById(R.id.buttonOK)).getLayoutParams().height=(int) (TSize*2.6);
		((Button)findViewById(R.id.buttonOK)).getLayoutParams().width=(int) (TSize*2.6);
		RelativeLayout.LayoutParams lpGen = (RelativeLayout.LayoutParams)findViewById(R.id.buttonComb1).getLayoutParams();
		// With three players in landscape, the combination and OK buttons stack vertically;
		// otherwise they sit side by side 7.2*TSize apart.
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
		rimenu=(int) (Width());
		int firstX=cpad;
		
		int anjugs;
		int itncar=0,incar=0;
		double maryj,maryo;
		double fyj,fyo;
		// Landscape always uses two rows (anjugs=2). Players beyond two go in side columns, which
		// take itncar extra slots across, and incar shifts the local hand one slot right.
		if(oland){
			maryj=0.5; maryo=0.5; anjugs=2; fyj=1;fyo=1.2;
			if(njugs>=3){
				itncar=njugs-2;
				incar=1;
			}
		}else{
			maryj=0.5; maryo=1; anjugs=njugs; fyj=0.9525; fyo=1.3151; 
		}
		// Top of the local hand: the last of anjugs+1 rows, offset into that row by maryj of the
		// leftover space.
		oposy=(int) (((Height()-getStatusBarHeight())*fyj/(anjugs+1)*(anjugs)+(((Height()-getStatusBarHeight())*fyj/(anjugs+1)-(altoc+cpad*2))*maryj)));
		for (int ii=0;ii<njugs;ii++){ //jugadores
			for(int i=0;i<7;i++){ //cartas
				// In portrait, djug is the opponent's row, skipping the local player. It is
				// mirrored when play is not clockwise.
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
				// marx is the equal gap between the itncar+7 card slots. When it is not positive
				// the cards cannot fit with gaps and are spread to overlap evenly.
				int marx=(int) (Width() - (cpad*2)-(itncar+7)*(anchoc+cpad*2.0));
				marx= (int) ((marx)/((itncar+7+1)));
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
					// The column runs from the opponent's row height down toward the local hand,
					// in six equal steps for cards 0 to 6.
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
						cardX= (int) (((Width() - (anchoc+cpad*2))*(i+incar))/((itncar+7)-1));
					}
					cardY=((Height()-getStatusBarHeight())*1.2/((anjugs+1.0)*fyo)*(djug+1)-(altoc+cpad*2))*maryo;
				}
				// rimenu ends as the smallest gap left to the right of any card, used to place the
				// menu icons.
				rimenu=Math.min(rimenu, Width()-(anchoc+cardX+cpad*2));
				// Local hand: Bcartas is the padded frame behind each card, and Icartas sits inset
				// by cpad with no padding of its own.
				if(ii==hjug){
					Bcartas[i] = new ImageView(this);
					((RelativeLayout)findViewById(R.id.LayoutP)).addView(Bcartas[i]);
					Bcartas[i].getLayoutParams().width=anchoc+cpad*2;
					Bcartas[i].getLayoutParams().height=altoc+cpad*2;
					RelativeLayout.LayoutParams lpBack = (RelativeLayout.LayoutParams)Bcartas[i].getLayoutParams();
					lpBack.setMargins(cardX, oposy, 0, 0);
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
					// Left edge of each hand card; posivx[7] is set to Width() after the loop as
					// the right bound.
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
				// Labels are made at the last card so firstX, saved at card 0, already gives the
				// row start.
				if(i==6&&(njugs>2&&ii!=hjug||tmospar==1)){
					Tjug[ii] = new TextView(this);
					((RelativeLayout)findViewById(R.id.LayoutP)).addView(Tjug[ii]);
					Tjug[ii].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (2*TSize*0.6*25/36));
					Tjug[ii].setTextColor(coljug[ii][0]);
					Tjug[ii].setTypeface(Typeface.DEFAULT_BOLD);			// crea tjugs
					RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams)Tjug[ii].getLayoutParams();
					// Below 94% the label goes under the cards; at larger sizes it overlaps their
					// bottom edge and always gets a background.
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
					// These ids tell apart the views that share this activity's listeners: 0-6
					// hand cards, 100-106 frames, 1001 stock, 1002 discard.
					Icartas[ii][i].setId(i); //Icartas 0-6
					// In portrait only the first frame is clickable.
					if(oland||i==0){
						Bcartas[i].setOnClickListener(this);
						Bcartas[i].setId(i+100); //Bcartas 100-106
					}
				}
				if(ii==hjug){
					if(i==0){
						lmarc=(int) ((cardX)+cpad*2);
					}else if(i==6){
						rlayb=(int) (Width()-(anchoc+cardX)+cpad);
					}
				}
			}
		}
		posivx[7]=Width();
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
			// Bottom padding is half the space left under the hand, but never less than 1/250 of
			// the usable height.
			if(Height()-(getStatusBarHeight()+oposy+cpad*2+altoc)-(Height()-getStatusBarHeight())/20.0/2.0<(Height()-getStatusBarHeight())/250.0){
				aux=(int) ((Height()-getStatusBarHeight())/250.0);
			}else{
				aux=(int) (Height()-(getStatusBarHeight()+oposy+cpad*2+altoc)-(Height()-getStatusBarHeight())/20.0)/2;
			}
			findViewById(R.id.LayoutB).setPadding((int) (2*TSize), (int) ((Height()-getStatusBarHeight())/25),(int) (2*TSize), aux);
		}
		lpCard = (RelativeLayout.LayoutParams)findViewById(R.id.imenu).getLayoutParams();
		if (oland){
			if(rimenu==0) rimenu=rlayb;
			// When the cards leave under 48 px on the right, the menu icons are moved above them.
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
		double monY=(((Height()-getStatusBarHeight())*posm*3)*(anjugs-1)/(anjugs+1)+((Height()-getStatusBarHeight())*posm*3/(anjugs+1)-altoc)/2);
		Imonton=new ImageView(this); 
		((RelativeLayout)findViewById(R.id.LayoutP)).addView(Imonton);
		// The stock widens with deck size to show stacked edges. Example HD, pbaraja 40, anchoc
		// 195: round(66/3.0)=22 steps of round(6*195/229)=5 px, so 195+110+2*cpad.
		Imonton.getLayoutParams().width=(int) (anchoc+Math.round((pbaraja*2-14)/3.0)*Math.round(sepm*anchoc/oancho)+cpad*2); 
		Imonton.getLayoutParams().height=altoc+cpad*2;
		RelativeLayout.LayoutParams lpMonton = (RelativeLayout.LayoutParams)Imonton.getLayoutParams();
		// The stock and discard have equal widths and are centred as a pair, with a gap of
		// cpad*sep.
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

		// The drawing bitmaps exclude the padding, so they match the area inside each view.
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
		if(auxncartas!=0&&!online){
			cargar=true;
		}else{
			nuevo(auxcargar);
			if(auxcargar){
				carga("");
				// After a saved game is loaded, ncartas is reset to 0.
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
		// tmospar 2 shows per-player score tables in landscape and the two-line header in
		// portrait; 0 hides the header; 1 pins it to the bottom.
		if(tmospar==2){
			if(oland){
				findViewById(R.id.textViewPartida).setVisibility(View.GONE);
				TSize=(int) ((Height()-getStatusBarHeight())/40);
				for(int i=0;i<njugs;i++){
					double mL=0,mR=0;
					for(int ii=0;ii<=6;ii++){
						findViewById(getResources().getIdentifier("tableMarc"+i+"_"+ii,"id",getPackageName())).setPadding((int)(TSize/8), (int)(TSize/8),(int)(TSize/8), (int)(TSize/8));
					}
					((TextView) findViewById(getResources().getIdentifier("TM_Jug"+i,"id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) TSize); 
					((TextView) findViewById(getResources().getIdentifier("TM_Jug"+i,"id",getPackageName()))).setText(nombres[i]);
					for(int ii=0;ii<=11;ii++){
						((TextView) findViewById(getResources().getIdentifier("TM_"+i+"_"+ii,"id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) TSize);
						((TextView) findViewById(getResources().getIdentifier("TM_"+i+"_"+ii,"id",getPackageName()))).getLayoutParams().width=(int) (Width()*0.035);
					}
					RelativeLayout.LayoutParams lpMarc= (RelativeLayout.LayoutParams)findViewById(getResources().getIdentifier("tableMarc"+i,"id",getPackageName())).getLayoutParams();
					findViewById(getResources().getIdentifier("tableMarc"+i,"id",getPackageName())).getLayoutParams().width=(int) (Width()*0.07);
					// Tables on the left use mL and those on the right use mR, so a nonzero mR
					// aligns the table to the right edge.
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
		((ImageView)findViewById(R.id.imenu2)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				openContextMenu(findViewById(R.id.LayoutP));
			}
		});
		((ImageView)findViewById(R.id.imenu)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// While paused, the menu only shows a wait message.
				if(pausado){
					Toast.makeText(getApplicationContext(), getString(R.string.esperaturno), Toast.LENGTH_SHORT).show();
				}else{ 
					openContextMenu(findViewById(R.id.LayoutP));
				}
			}
		});
		findViewById(R.id.LayoutB).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Tapping the bottom area toggles closing only during play before the round
				// closes. When ppcerrar is false, toggling is allowed only when primera is false;
				// otherwise an error sound plays.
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
		// Same toggle as the bottom area, but without the jugando and cerrado checks.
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
				// bcomb picks the combination for laying cards; the chosen button takes the local
				// player's colour for it.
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

		findViewById(R.id.LayoutM).setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// A long press arms closing before the click, so a discard made by the click
				// happens with closing on. Returning true keeps the normal click from firing a
				// second time.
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
	
	
}
