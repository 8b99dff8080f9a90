/*
 * Edits the game's options against the shared preferences file "Chinchon". onCreate reads each
 * stored setting, with a default when it is absent, and shows it in the matching radio group,
 * checkbox or text field. onPause reads the widgets back into the same fields and writes every
 * key, so leaving the screen is what saves. persvis shows the custom card-size field only while
 * its radio button is chosen; it runs once after loading and again on each click of the size
 * radios.
 */
package com.game.chinchon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

public class opciones1 extends Activity {
	/**
	 * Fields cache each setting between onCreate and onPause. For several radio groups, when no
	 * known button is checked, onPause writes back the value loaded here.
	 */
	boolean mossel, tapete, advertencia, ordenar, sonido, animacion,
			nofiligrana;
	String Tcarta, Rcarta;
	int tmospar, mosncartas, seleccion, ctapete, cdorso;
	boolean sentidoreloj;
	/**
	 * Number of player-name fields, eT_n1 to eT_n4, which are read and written by index.
	 */
	static final int maxjugs = 4;
	String[] nombres = new String[maxjugs];
	int vel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opciones);
		// Mode 0 is Context.MODE_PRIVATE. onPause opens the same file name, so both sides must use
		// the same name.
		SharedPreferences settings = getSharedPreferences("Chinchon", 0);
		vel = settings.getInt("vel", 1000);
		((EditText) findViewById(R.id.editText1)).setText(Integer.toString(vel));

		// TCarta holds "Auto", "Original" or a custom size as digits. Any other string selects the
		// custom radio and is shown in the text field.
		Tcarta = settings.getString("TCarta", "Auto");
		if (Tcarta.equals("Auto"))
			((RadioGroup) findViewById(R.id.radioGroup1)).check(R.id.radio0);
		else if (Tcarta.equals("Original"))
			((RadioGroup) findViewById(R.id.radioGroup1)).check(R.id.radio1);
		else {
			((RadioGroup) findViewById(R.id.radioGroup1)).check(R.id.radio2);
			((EditText) findViewById(R.id.ET_TCarta)).setText(Tcarta);
		}

		// Any stored value other than "Auto" or "HD" selects radio22; onPause writes "LD" for that
		// button.
		Rcarta = settings.getString("CartasHD", "Auto");
		if (Rcarta.equals("Auto"))
			((RadioGroup) findViewById(R.id.radioGroup2)).check(R.id.radio20);
		else if (Rcarta.equals("HD"))
			((RadioGroup) findViewById(R.id.radioGroup2)).check(R.id.radio21);
		else
			((RadioGroup) findViewById(R.id.radioGroup2)).check(R.id.radio22);

		mosncartas = settings.getInt("mosncartas", 1);
		if (mosncartas == 0)
			((RadioGroup) findViewById(R.id.radioGroup3)).check(R.id.radio30);
		else if (mosncartas == 1)
			((RadioGroup) findViewById(R.id.radioGroup3)).check(R.id.radio31);
		else
			((RadioGroup) findViewById(R.id.radioGroup3)).check(R.id.radio32);

		// Stored 1 and 2 map to sradio0 and sradio1. 0 or any other value selects sradio2, which
		// matches the else branch in onPause that writes 0.
		seleccion = settings.getInt("Seleccion", 0);
		if (seleccion == 1)
			((RadioGroup) findViewById(R.id.sradioGroup)).check(R.id.sradio0);
		else if (seleccion == 2)
			((RadioGroup) findViewById(R.id.sradioGroup)).check(R.id.sradio1);
		else
			((RadioGroup) findViewById(R.id.sradioGroup)).check(R.id.sradio2);
		// -1 marks a missing tmospar key, since the values written by onPause are 0 to 2.
		tmospar = settings.getInt("tmospar", -1);
		if (tmospar == -1) {
			// Migrate the old boolean "mospar" setting; differing defaults mean the key is absent
			boolean mospartrue, mosparfalse;
			mospartrue = settings.getBoolean("mospar", true);
			mosparfalse = settings.getBoolean("mospar", false);
			// An absent mospar key yields 2, a stored true also yields 2, and only a stored false
			// yields 0; e.g. mospar=false becomes tmospar 0.
			if (mospartrue != mosparfalse)
				tmospar = 2;
			else if (settings.getBoolean("mospar", true))
				tmospar = 2;
			else
				tmospar = 0;

		}
		if (tmospar == 0)
			((RadioGroup) findViewById(R.id.radioGroup4)).check(R.id.radio40);
		else if (tmospar == 1)
			((RadioGroup) findViewById(R.id.radioGroup4)).check(R.id.radio41);
		else
			((RadioGroup) findViewById(R.id.radioGroup4)).check(R.id.radio42);

		mossel = settings.getBoolean("mossel", true);
		((CheckBox) findViewById(R.id.cB_Selectores)).setChecked(mossel);
		tapete = settings.getBoolean("tapete", false);
		((CheckBox) findViewById(R.id.cB_Tapete)).setChecked(tapete);
		advertencia = settings.getBoolean("advertencia", true);
		((CheckBox) findViewById(R.id.cB_Advertencia)).setChecked(advertencia);
		ordenar = settings.getBoolean("ordenar", false);
		((CheckBox) findViewById(R.id.cB_Ordenar)).setChecked(ordenar);
		sonido = settings.getBoolean("sonido", true);
		((CheckBox) findViewById(R.id.cB_Sonido)).setChecked(sonido);
		animacion = settings.getBoolean("animacion", true);
		((CheckBox) findViewById(R.id.cB_animacion)).setChecked(animacion);
		for (int i = 0; i < maxjugs; i++) {
			// Each name falls back to an older key whose index is one lower, then to empty. For i
			// = 2 it tries opcnombres2, then opcnombre1, then "".
			nombres[i] = settings.getString("opcnombres" + i,
					settings.getString("opcnombre" + (i - 1), ""));
			// The id name eT_n1 to eT_n4 is built at run time, so renaming these ids in the layout
			// breaks this loop and its twin in onPause.
			EditText et = (EditText) findViewById(getResources().getIdentifier(
					"eT_n" + (i + 1), "id", getPackageName()));
			et.setText(nombres[i]);
		}
		// Values 1 to 5 pick radio61 to radio65. 0 or any out-of-range value falls to radio60,
		// which onPause then saves as 0.
		ctapete = settings.getInt("ctapete", 0);
		if (ctapete == 1)
			((RadioGroup) findViewById(R.id.radioGroup6)).check(R.id.radio61);
		else if (ctapete == 2)
			((RadioGroup) findViewById(R.id.radioGroup6)).check(R.id.radio62);
		else if (ctapete == 3)
			((RadioGroup) findViewById(R.id.radioGroup6)).check(R.id.radio63);
		else if (ctapete == 4)
			((RadioGroup) findViewById(R.id.radioGroup6)).check(R.id.radio64);
		else if (ctapete == 5)
			((RadioGroup) findViewById(R.id.radioGroup6)).check(R.id.radio65);
		else
			((RadioGroup) findViewById(R.id.radioGroup6)).check(R.id.radio60);

		// Same scheme as ctapete with six alternatives: 1 to 6 pick radio51 to radio56, and
		// anything else picks radio50.
		cdorso = settings.getInt("cdorso", 0);
		if (cdorso == 1)
			((RadioGroup) findViewById(R.id.radioGroup5)).check(R.id.radio51);
		else if (cdorso == 2)
			((RadioGroup) findViewById(R.id.radioGroup5)).check(R.id.radio52);
		else if (cdorso == 3)
			((RadioGroup) findViewById(R.id.radioGroup5)).check(R.id.radio53);
		else if (cdorso == 4)
			((RadioGroup) findViewById(R.id.radioGroup5)).check(R.id.radio54);
		else if (cdorso == 5)
			((RadioGroup) findViewById(R.id.radioGroup5)).check(R.id.radio55);
		else if (cdorso == 6)
			((RadioGroup) findViewById(R.id.radioGroup5)).check(R.id.radio56);
		else
			((RadioGroup) findViewById(R.id.radioGroup5)).check(R.id.radio50);

		nofiligrana = settings.getBoolean("nofiligrana", false);
		((CheckBox) findViewById(R.id.nofiligrana)).setChecked(nofiligrana);

		sentidoreloj = settings.getBoolean("PSentidoreloj", true);
		((CheckBox) findViewById(R.id.cB_psentidoreloj)).setChecked(sentidoreloj);
		// Runs once here so the custom size field matches the restored radio choice before any
		// click.
		persvis();
		// Only the three size radios get listeners, because persvis depends only on radioGroup1.
		findViewById(R.id.radio0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				persvis();
			}
		});
		findViewById(R.id.radio1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				persvis();
			}
		});
		findViewById(R.id.radio2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				persvis();
			}
		});
		// Opens the personalizar activity. This activity's onPause runs as it leaves, so the
		// current choices are saved first.
		findViewById(R.id.opersonalizar)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(opciones1.this, personalizar.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Shows the custom size text field and its label only while radio2 is checked. GONE rather
	 * than INVISIBLE lets the layout close up the space.
	 */
	protected void persvis() {
		if (((RadioGroup) findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio2) {
			findViewById(R.id.ET_TCarta).setVisibility(View.VISIBLE);
			findViewById(R.id.TextView03).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ET_TCarta).setVisibility(View.GONE);
			findViewById(R.id.TextView03).setVisibility(View.GONE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences settings = getSharedPreferences("Chinchon", 0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			// Non-numeric or empty input keeps the previous vel, loaded in onCreate, instead of
			// stopping the save.
			vel = Integer.parseInt(((EditText) findViewById(R.id.editText1)).getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		editor.putInt("vel", vel);

		if (((RadioGroup) findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio0)
			Tcarta = "Auto";
		else if (((RadioGroup) findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio1)
			Tcarta = "Original";
		else if (((RadioGroup) findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio2) {
			Tcarta = ((EditText) findViewById(R.id.ET_TCarta)).getText().toString();
			// Custom sizes are clamped to 10..100, and unparsable text becomes 100: "150" saves
			// "100", "5" saves "10", "abc" saves "100".
			int IntTcarta = 100;
			try {
				IntTcarta = Integer.parseInt(Tcarta);
				if (IntTcarta > 100)
					IntTcarta = 100;
				if (IntTcarta < 10)
					IntTcarta = 10;
			} catch (Exception e) {
			}
			Tcarta = Integer.toString(IntTcarta);
		}// ET_TCarta
		// With no radio checked in this group the loaded mosncartas is kept. The same holds for
		// the card size, resolution, tmospar, ctapete and cdorso groups.
		if (((RadioGroup) findViewById(R.id.radioGroup3)).getCheckedRadioButtonId() == R.id.radio30)
			mosncartas = 0;
		else if (((RadioGroup) findViewById(R.id.radioGroup3)).getCheckedRadioButtonId() == R.id.radio31)
			mosncartas = 1;
		else if (((RadioGroup) findViewById(R.id.radioGroup3)).getCheckedRadioButtonId() == R.id.radio32)
			mosncartas = 2;

		editor.putInt("mosncartas", mosncartas);
		// Unlike the groups around it, this one has an else branch, so an unchecked group writes
		// 0.
		if (((RadioGroup) findViewById(R.id.sradioGroup)).getCheckedRadioButtonId() == R.id.sradio0)
			seleccion = 1;
		else if (((RadioGroup) findViewById(R.id.sradioGroup)).getCheckedRadioButtonId() == R.id.sradio1)
			seleccion = 2;
		else
			seleccion = 0;
		editor.putInt("Seleccion", seleccion);

		editor.putString("TCarta", Tcarta);
		if (((RadioGroup) findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio20)
			Rcarta = "Auto";
		else if (((RadioGroup) findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio21)
			Rcarta = "HD";
		else if (((RadioGroup) findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio22)
			Rcarta = "LD";
		editor.putString("CartasHD", Rcarta);

		if (((RadioGroup) findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio40)
			tmospar = 0;
		else if (((RadioGroup) findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio41)
			tmospar = 1;
		else if (((RadioGroup) findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio42)
			tmospar = 2;
		editor.putInt("tmospar", tmospar);

		mossel = ((CheckBox) findViewById(R.id.cB_Selectores)).isChecked();
		editor.putBoolean("mossel", mossel);

		tapete = ((CheckBox) findViewById(R.id.cB_Tapete)).isChecked();
		editor.putBoolean("tapete", tapete);

		advertencia = ((CheckBox) findViewById(R.id.cB_Advertencia)).isChecked();
		editor.putBoolean("advertencia", advertencia);

		ordenar = ((CheckBox) findViewById(R.id.cB_Ordenar)).isChecked();
		editor.putBoolean("ordenar", ordenar);

		sonido = ((CheckBox) findViewById(R.id.cB_Sonido)).isChecked();
		editor.putBoolean("sonido", sonido);

		animacion = ((CheckBox) findViewById(R.id.cB_animacion)).isChecked();
		editor.putBoolean("animacion", animacion);

		for (int i = 0; i < maxjugs; i++) {
			EditText et = (EditText) findViewById(getResources().getIdentifier(
					"eT_n" + (i + 1), "id", getPackageName()));
			nombres[i] = et.getText().toString();
			// Names are cut to at most 14 characters, e.g. a 20-character name keeps its first 14.
			if (nombres[i].length() > 14)
				nombres[i] = nombres[i].substring(0, 14);
			// Written under the newer opcnombres key, so after one save all four of these keys
			// exist and the older fallback keys are no longer read.
			editor.putString("opcnombres" + i, nombres[i]);
		}

		if (((RadioGroup) findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio60)
			ctapete = 0;
		else if (((RadioGroup) findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio61)
			ctapete = 1;
		else if (((RadioGroup) findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio62)
			ctapete = 2;
		else if (((RadioGroup) findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio63)
			ctapete = 3;
		else if (((RadioGroup) findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio64)
			ctapete = 4;
		else if (((RadioGroup) findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio65)
			ctapete = 5;
		editor.putInt("ctapete", ctapete);

		if (((RadioGroup) findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio50)
			cdorso = 0;
		else if (((RadioGroup) findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio51)
			cdorso = 1;
		else if (((RadioGroup) findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio52)
			cdorso = 2;
		else if (((RadioGroup) findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio53)
			cdorso = 3;
		else if (((RadioGroup) findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio54)
			cdorso = 4;
		else if (((RadioGroup) findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio55)
			cdorso = 5;
		else if (((RadioGroup) findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio56)
			cdorso = 6;
		editor.putInt("cdorso", cdorso);
		nofiligrana = ((CheckBox) findViewById(R.id.nofiligrana)).isChecked();
		editor.putBoolean("nofiligrana", nofiligrana);
		
		sentidoreloj =((CheckBox) findViewById(R.id.cB_psentidoreloj)).isChecked();
		editor.putBoolean("PSentidoreloj", sentidoreloj);

		// The editor batches every put above, and none reaches the file until this commit, which
		// writes synchronously.
		editor.commit();

	}
}
