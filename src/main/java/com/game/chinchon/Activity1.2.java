package com.game.chinchon;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

public class Activity1  extends recordutils implements MediaPlayer.OnPreparedListener,
																					 View.OnClickListener, 
																					 View.OnLongClickListener, 
																					 View.OnTouchListener  {
	
	tpunt puntuacion[];
		
	int pbaraja,   // Num. cards (40 or 48)
		pfiguras,  // Figure scoring: 1-> figures count 10,11,12 
				   // 2-> figures count 10.
		pccierre,  // 0-> close only with at most one loose card.
		pcomodines,
		nbars, // Num baraja.
		hjug,  
		njugs, // Num. players.
		ncarta;
	
	boolean descu, // Discard card available.
			primera, // 1st move.
			ppcerrar, // Closing allowed on the first move.
			besc;
	
	
	
	int valcerr,// Closing value.
		valsalir,// Value to go out.
		npunts,// Num rounds scored.
		izq,der,arr,abj,
		ncoms; // Num. combination.
	/**
	 * One row per combination. Each of the 8 slots holds 0 for loose, 1 for the first part, or 2
	 * for the second part.
	 */
	int comms[][]; 
	boolean comesc[][];
	
	int nivel[];
		
	tcarta cardes,cartacero;

		
	tcarta carta[];
	/**
	 * Slot 7 holds the discard card or cartacero.
	 */
	tcarta cartasjug[][]; // Cards in each player's hand.
	// Card image views.
	ImageView Icartas[][];

	
	public void dcarjug() {

		for (int i=0; i<=6; i++) {
			Icartas[0][i].setImageResource(getResources().
					  getIdentifier(cartasjug[hjug][i].getbitmapname(), "drawable", 
							  		getPackageName()));
		}
	}	
	
	private int vcarta(int valor) {

		// In a 40-card deck with figures 10,11,12, values 8,9,10 become 10,11,12. Example: 9
		// scores 11.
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
	     // Jokers (-1) skip both figure rules because -1 is never above 7 or 9.
	     if (valor == -1) // Joker.
	    	 valor=25; 
	     return valor;
									
	}
	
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
			// Lowers the closing limit so the leftover cannot carry the score to valsalir.
			// Example: valsalir 100, last score 95, valcerr 5 gives a limit of 4.
			if ((npunts>0) && ((valsalir-1-puntuacion[jug].punts[npunts-1])<valcerr))
				valorcerr=(valsalir-1)-puntuacion[jug].punts[npunts-1];
			if ((ncoms-1)>=0){
				newcoms(ncoms);
				for (i=0; i<ncoms; i++){
					val=0; nscomb=0;
					for (ii=0; ii<=6; ii++)
						if (comms[i][ii]==0){
							val=val+vcarta(cartasjug[jug][ii].valor);
							nscomb++;
						}
					// With pccierre 0, at most one loose card may remain. Only slots 0..6, the
					// hand, are counted.
					if ((val<=valorcerr) &&
						( (nscomb>1) && (pccierre!=0) || (nscomb<=1) )){
						return true;
					}
				}
			}
		}
			
		return z;
	}
	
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
				// Needs a value from 1 to 12. Jokers were filtered out above.
				cars[cartasjug[jug][i].valor-1]=true;
			  }
			}
		    // Seven linked cards all in one run: ch forces closing whatever the other rows decide.
		    if ((carslig==7) && (com1ok) && (!com2ok) &&
		    	(comesc[com][0])){	
				// if you have 7 ligatures in escalon.
		    	ch=true;  
		    }
		    if ((carslig==6) &&
		    	( ((com1ok)&&(comesc[com][0])) || (!com1ok) ) &&
		        ( ((com2ok)&&(comesc[com][1])) || (!com2ok) )){ 
				// 6 linked and in escalon wrap combinations.
		      if (((!com1ok) && (!com2ok)) ||
		    	  ((com1ok) && (com2ok))){ 
					// not 2 combinations or the 2.
		    	if (mpal){ // same suit.
			      cseg=0;
	      		  ok=true;
			      for (i=0; i<12; i++)
				    if (cars[i])
				      cseg++;	
				    else{
				      // cseg>0 is false at i=0, so cars[-1] is never read. One missing value
				      // inside the run is allowed. Two missing values in a row before six cards
				      // have been counted reject it.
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
		
		if (nivel[jug]==2){
			if (!quierecerrar){ // If you do not want to close ..
				valmin=1000;
				if ((ncoms-1)>=0){
					for (i=0; i<ncoms; i++){
						val=0;
						for (ii=0; ii<=6; ii++)
							if (comms[i][ii]==0)
								val=val+cartasjug[jug][ii].valor;	
						if (val<=valmin)
							valmin=val;
					}
				}
				
				if (valmin==0) // Do you have 7 linked.
					quierecerrar=true; 
				else 
				if (valmin+((ncarta-(njugs*7))*0.2)<6.5){
					
					if (npunts>0){ // If it is not the first round.
						menor=0;
						for (i=0; i<njugs; i++){
							if (puntuacion[i].punts[npunts-1]<(valsalir*0.6))
							  menor=menor+1;
						}	
						// Holds back when its own score is above 80% of valsalir while some player
						// is under 60%.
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
	
	private int ncars(int com1) {
		
		int nc=0;
		
		for (int i=0; i<=7; i++) // 8 slots.
			if (comms[com1][i]!=0)nc++;
		
	  return nc;
	}
	
	private void reinicializa(int com1) {
		
		int i;
		
		for (i=0; i<=7; i++)  // 8 slots (the 8th holds the discard card).
			comms[com1][i]=0;
		
	  comesc[com1][0]=false;
	  comesc[com1][1]=false;
	}
	
	
	private boolean comm(int jug, int a,int b,int c,int d,int e,int f,int g,int h) {
		
		boolean com1=true;
		int i,ii,val=0,pal=0,ncom=0,salto,
			i1,i2,i3,i4,i5,i6,i7,i8,
			sitcart2[]=new int[8],
			auxsit,
			ncar;
		tcarta aux;
		
		tcarta cart2[]=new tcarta[8],
			   carta20=new tcarta(20,0),
			   carta15=new tcarta(15,-1);
		
		besc=false;
		
		// val and pal come from the last non-joker card chosen. If every chosen card is a joker,
		// val stays 0, every value test is skipped, and the set passes as equal values.
		for (i=0; i<=7; i++)  // Jokers are counted apart.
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
		  // besc is set only when the same-value test failed and the one-suit run passed. So besc
		  // marks a run, not a group of equal values.
		  if (com1){ // It is in escalon.
		 		// Order the cards from lower to higher so you can check if they are linked.
			  for (i=0; i<=7; i++){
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
			  
			  for (i=1; i<=7; i++)
				for (ii=7; ii>=i; ii--)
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
			  i8=sitcart2[7];
			  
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
			                ncar=7;	
			  // salto sums the missing values between neighbouring real cards. A repeated value
			  // gives a negative gap and fails the run. Example: 3, 5 and one joker gives salto 1,
			  // which one joker covers.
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
	
	
	
	private void guarda(int a,int b,int c,int d,int e,int f,int g,int h) {
		
		// Must follow the comm call for the same slots, because besc holds only that call's
		// result.
		comesc[ncoms][0]=besc;
		
		comms[ncoms][a]=1;
		comms[ncoms][b]=1;
		comms[ncoms][c]=1;
		if (d!=-1) comms[ncoms][d]=1;
		if (e!=-1) comms[ncoms][e]=1;
		if (f!=-1) comms[ncoms][f]=1;
		if (g!=-1) comms[ncoms][g]=1;
		if (h!=-1) comms[ncoms][h]=1;
		
		// The count never passes 1999. reinicializa clears the row that the next combination will
		// be written to.
		if (ncoms<1999) ncoms++;
		reinicializa(ncoms);
	}
	
	private void combinaciones(int jug) {
	
		int a,b,c,d,e,f,g,h;
		
		// Tries every set of 3 to 8 of the eight slots in rising order: 56+70+56+28+8+1 = 219
		// sets.
		for (a=0; a<=7; a++)   // 8 slots.
		  for (b=a+1; b<=7; b++)
		    for (c=b+1; c<=7; c++){
			  if (comm(jug,a,b,c,-1,-1,-1,-1,-1)){
				guarda(a,b,c,-1,-1,-1,-1,-1);
			  }
			  for (d=c+1; d<=7; d++){
				if (comm(jug,a,b,c,d,-1,-1,-1,-1)){				
				  guarda(a,b,c,d,-1,-1,-1,-1);
				}
				for (e=d+1; e<=7; e++){
				  if (comm(jug,a,b,c,d,e,-1,-1,-1)){					
					guarda(a,b,c,d,e,-1,-1,-1);
				  }
				  for (f=e+1; f<=7; f++){
					if (comm(jug,a,b,c,d,e,f,-1,-1)){
						guarda(a,b,c,d,e,f,-1,-1);
					}
					for (g=f+1; g<=7; g++){
					  if (comm(jug,a,b,c,d,e,f,g,-1)){
						guarda(a,b,c,d,e,f,g,-1);
					  }
					  for (h=g+1; h<=7; h++){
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
	
	private boolean diferentes(int com1,int com2) {
		
		boolean z=true;
		
		for (int i=0; i<=7; i++)
			if ((comms[com1][i]!=0) && (comms[com2][i]!=0)){
				z=false;
				break;	
			}
	
	  return z;
	}
	
	private boolean compatibles (int com1,int com2) {
	
		boolean z=true;
		int tot=0;
	
		for (int i=0; i<=7; i++)
		  if ((comms[com1][i]!=0) || (comms[com2][i]!=0))
			tot++;
	
		// A pair that covers all eight slots is rejected.
		if (tot==8) z=false;
	
		return z;
	}
	
	private void newcoms(int ncms) {
	
		int i,ii,iii;
	
		// Only the first ncms rows are paired, so joined rows added here are never joined again.
		// Part one is marked 1 and part two 2. comesc[row][0] and [1] flag whether each part is a
		// run.
		for (i=0; i<ncms; i++)
		  for (ii=i+1; ii<ncms; ii++)
		    if (diferentes(i,ii))
		      if (compatibles(i,ii)){	
				/* Join two combinations with no card in common:
				 * 1 marks the cards of the first, 2 those of the second.
				 */
			    for (iii=0; iii<=7; iii++)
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
			// Runs from the last row, so joined rows are checked first. On equal value the lower
			// row wins. When numcars is below 8, a row with exactly numcars cards is taken even if
			// its value is higher.
			for (i=ncoms-1; i>=0; i--){
				coma=ncars(i);
				if (coma<=numcars){
					val=0;
					for (ii=0; ii<=7; ii++)   
						if (comms[i][ii]==0)
							val=val+vcarta(cartasjug[jug][ii].valor);
					if ((val<=valmin) || (((8-numcars)>0) && (coma==numcars)) ){
						valmin=val;
						commin=i;
					}
				}
			}	
			// With no combinations, row 0 was cleared by reinicializa, so 0 means no card is
			// linked.
			return commin;
		}
		else
			return 0;
	}
	
	private boolean recdes(int jug) {
		/* Check whether taking the discard card helps a combination.
		 */
		
		boolean recdes=false;
		
		if (descu){ // Discard card available.
			// The discard is placed in slot 7 only for this test. Slot 7 is set back to cartacero
			// before returning.
			cartasjug[jug][7]=cardes;
			int commin=mejorcomb(jug,7); 
			if (comms[commin][7]!=0) 
				recdes=true; 
			cartasjug[jug][7]=cartacero;
		}
				
		return recdes;
	}

	public void asiglugs() {

		// Our player is 0.
		abj=0; 
		arr=1;
		der=0;
		izq=0;

		// Player 0 is always abj. With two players only arr is set to 1.
		if ((njugs==3) || (njugs==4)) {
			izq=2; arr=3;
			if (njugs==4){ der=4;}
		}
	}	
	
	public void baraja(int nbarajas, int prin) {
		int ncom=0,ii,i,i3,i4,nvs,usadas=0,
			pos,count,palo;
		
		// pcomodines above 1 adds pcomodines-1 joker cards. The first has palo -1 and the rest -2.
		// A joker of a given palo is placed only if none is already in the deck.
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
				// Picks pos from 1 to the number of free places, then fills the pos-th empty card.
				// This assumes cards below prin are non-empty.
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
					// A value and suit is placed only while fewer than nbars copies exist,
					// including cards below prin. Example: pbaraja 40 gives values 1..10 in 4
					// suits.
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
		// With one joker, every ace of suit 1 becomes the joker; with nbars 2 that is two cards.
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
	
	public void redcarjug(int jug, boolean dor, boolean all) {
		// The hand of hjug is drawn through dcarjug; every other hand goes through dcarord.
		if (jug==hjug) 
			dcarjug();
		else {
			dcarord(jug, dor);
		}
	}	

}
