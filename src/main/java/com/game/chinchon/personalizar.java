/*
 * Lets the player edit a set of game rule settings kept in the "Chinchon" shared preferences file.
 * onCreate reads each value with a default, shows it in radio groups, check boxes and text fields,
 * and then hooks up click listeners. Those listeners keep dependent controls consistent through
 * persvis and persvis2. onPause reads every control back into the same fields and commits all
 * keys, so edits are saved each time the screen leaves the foreground. The fields hold both the
 * loaded state and the fallback: when nothing in a group matches or a text field fails to parse,
 * the value loaded in onCreate is written back unchanged.
 */
package com.game.chinchon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

public class personalizar extends Activity {
	// PREFERENCIAS
	int pbaraja; // Que baraja se utiliza (40 o 48 cartas)
	int pfiguras; // Si se juega con figuras (0, 1 o 2)
	/**
	 * Three separate deck-count settings, each saved under its own key; onCreate defaults them to
	 * 1, 1 and 2.
	 */
	int pbarajas2; // Numero de barajas a jugar ahora (1 o 2)
	int pbarajas3; // Numero de barajas a jugar ahora (1 o 2)
	int pbarajas4; // Numero de barajas a jugar ahora (1 o 2)
	int pcomodines; // Numero de comodines (0, 1, 2 o 3)
	/**
	 * Encodes the reenganches radio group: 0 means pradio130, -1 means pradio132, and any other
	 * value means pradio131 with the number shown in ET_Reenganches.
	 */
	int preenganches; // Reenganches: 0, -1 o un numero entre 1 y 99
	boolean pdescu; // Si los descubiertos suman o restan puntos
	int pccierre; // Si se permite poner cartas al cerrar (0 o 1)
	/**
	 * onPause clamps this to the range 3 to 5; it defaults to 5.
	 */
	int pvcierre; // Que valores se permiten al cerrar
	int ppuntos; // Limite de puntos para perder (50, 70, 100 o 200)
	boolean ppcerrar; // Si se puede cerrar comodines

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalizar);

		// onPause uses the same file name and key strings, so a key spelled differently in either
		// place falls back to its default here.
		SharedPreferences settings = getSharedPreferences("Chinchon",
				MODE_PRIVATE);
		pbaraja = settings.getInt("Pbaraja", 40);
		pfiguras = settings.getInt("Pfiguras", 0);
		pbarajas2 = settings.getInt("Pbarajas2", 1);
		pbarajas3 = settings.getInt("Pbarajas3", 1);
		pbarajas4 = settings.getInt("Pbarajas4", 2);
		pcomodines = settings.getInt("Pcomodines", 0);
		preenganches = settings.getInt("Preenganches", 0);
		pdescu = settings.getBoolean("Pdescu", true);
		pccierre = settings.getInt("Pccierre", 1);
		pvcierre = settings.getInt("Pvcierre", 5);
		ppuntos = settings.getInt("Ppuntos", 100);
		ppcerrar = settings.getBoolean("Ppcerrar", true);
		// Any stored value other than 48 selects the 40-card radio, so bad or missing data shows
		// as 40.
		if (pbaraja == 48)
			((RadioGroup) findViewById(R.id.pradioGroup1))
					.check(R.id.pradio1);
		else
			((RadioGroup) findViewById(R.id.pradioGroup1))
					.check(R.id.pradio0);
		// Any value other than 0 or 1 falls through to the third option.
		if (pfiguras == 0)
			((RadioGroup) findViewById(R.id.pradioGroup11))
					.check(R.id.pradio110);
		else if (pfiguras == 1)
			((RadioGroup) findViewById(R.id.pradioGroup11))
					.check(R.id.pradio111);
		else
			((RadioGroup) findViewById(R.id.pradioGroup11))
					.check(R.id.pradio112);
		if (pbarajas2 == 1)
			((RadioGroup) findViewById(R.id.pradioGroup2))
					.check(R.id.pradio20);
		else
			((RadioGroup) findViewById(R.id.pradioGroup2))
					.check(R.id.pradio21);
		if (pbarajas3 == 1)
			((RadioGroup) findViewById(R.id.pradioGroup3))
					.check(R.id.pradio30);
		else
			((RadioGroup) findViewById(R.id.pradioGroup3))
					.check(R.id.pradio31);
		if (pbarajas4 == 1)
			((RadioGroup) findViewById(R.id.pradioGroup4))
					.check(R.id.pradio40);
		else
			((RadioGroup) findViewById(R.id.pradioGroup4))
					.check(R.id.pradio41);
		if (pcomodines == 0)
			((RadioGroup) findViewById(R.id.pradioGroup12))
					.check(R.id.pradio120);
		else if (pcomodines == 1)
			((RadioGroup) findViewById(R.id.pradioGroup12))
					.check(R.id.pradio121);
		else if (pcomodines == 2)
			((RadioGroup) findViewById(R.id.pradioGroup12))
					.check(R.id.pradio122);
		else
			((RadioGroup) findViewById(R.id.pradioGroup12))
					.check(R.id.pradio123);
		// Only custom counts fill the text field; a stored 5, for example, checks pradio131 and
		// puts "5" in ET_Reenganches.
		if (preenganches == 0)
			((RadioGroup) findViewById(R.id.pradioGroup13))
					.check(R.id.pradio130);
		else if (preenganches == -1)
			((RadioGroup) findViewById(R.id.pradioGroup13))
					.check(R.id.pradio132);
		else {
			((RadioGroup) findViewById(R.id.pradioGroup13))
					.check(R.id.pradio131);
			((EditText) findViewById(R.id.ET_Reenganches)).setText(Integer
					.toString(preenganches));
		}
		if (pccierre == 0)
			((RadioGroup) findViewById(R.id.pradioGroup14))
					.check(R.id.pradio140);
		else
			((RadioGroup) findViewById(R.id.pradioGroup14))
					.check(R.id.pradio141);
		// Any value other than 50, 70 or 100 selects the 200-point option.
		if (ppuntos == 50)
			((RadioGroup) findViewById(R.id.pradioGroup15))
					.check(R.id.pradio150);
		else if (ppuntos == 70)
			((RadioGroup) findViewById(R.id.pradioGroup15))
					.check(R.id.pradio151);
		else if (ppuntos == 100)
			((RadioGroup) findViewById(R.id.pradioGroup15))
					.check(R.id.pradio152);
		else
			((RadioGroup) findViewById(R.id.pradioGroup15))
					.check(R.id.pradio153);
		((CheckBox) findViewById(R.id.cB_pdescu)).setChecked(pdescu);
		((CheckBox) findViewById(R.id.cB_ppcerrar)).setChecked(ppcerrar);
		((EditText) findViewById(R.id.ET_TValor)).setText(Integer
				.toString(pvcierre));

		// These run after all groups are set, so the enabled and visible states match the loaded
		// values; false keeps the text field from taking focus when the screen opens.
		persvis();
		persvis2(false);
		// Only the deck radios and the reenganches radios get listeners, because only they change
		// other controls.
		findViewById(R.id.pradio0).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						persvis();
					}
				});
		findViewById(R.id.pradio1).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						persvis();
					}
				});
		findViewById(R.id.pradio130).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						persvis2(false);
					}
				});
		findViewById(R.id.pradio131).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						persvis2(true);
					}
				});
		findViewById(R.id.pradio132).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						persvis2(false);
					}
				});
	}

	/**
	 * Shows ET_Reenganches only while pradio131 is checked. The values 0 and 8 are View.VISIBLE
	 * and View.GONE, so the hidden field takes no space. Focus is requested only when the user
	 * taps pradio131 directly.
	 */
	protected void persvis2(boolean focus) {
		if (((RadioGroup) findViewById(R.id.pradioGroup13))
				.getCheckedRadioButtonId() == R.id.pradio131) {
			findViewById(R.id.ET_Reenganches).setVisibility(0);
			if (focus)
				findViewById(R.id.ET_Reenganches).requestFocus();
		} else
			findViewById(R.id.ET_Reenganches).setVisibility(8);
	}

	/**
	 * With the 48-card deck chosen, the first child of pradioGroup11 is disabled, and a pradio110
	 * selection moves to pradio111. With 40 cards it is enabled again. This relies on pradio110
	 * being that group's first child.
	 */
	protected void persvis() {
		if (((RadioGroup) findViewById(R.id.pradioGroup1))
				.getCheckedRadioButtonId() == R.id.pradio1) {
			if (((RadioGroup) findViewById(R.id.pradioGroup11))
					.getCheckedRadioButtonId() == R.id.pradio110)
				((RadioGroup) findViewById(R.id.pradioGroup11))
						.check(R.id.pradio111);
			((RadioGroup) findViewById(R.id.pradioGroup11)).getChildAt(0)
					.setEnabled(false);
		} else
			((RadioGroup) findViewById(R.id.pradioGroup11)).getChildAt(0)
					.setEnabled(true);
	}

	/**
	 * Runs on every pause, including before the activity is destroyed, so it is the only place
	 * settings are saved.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences settings = getSharedPreferences("Chinchon",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Uso de barajas y cartas --------------------------
		if (((RadioGroup) findViewById(R.id.pradioGroup1))
				.getCheckedRadioButtonId() == R.id.pradio0)
			pbaraja = 40;
		else if (((RadioGroup) findViewById(R.id.pradioGroup1))
				.getCheckedRadioButtonId() == R.id.pradio1)
			pbaraja = 48;
		// getCheckedRadioButtonId returns -1 when nothing is checked; then no branch matches and
		// the field keeps its loaded value.
		if (((RadioGroup) findViewById(R.id.pradioGroup11))
				.getCheckedRadioButtonId() == R.id.pradio110)
			pfiguras = 0;
		else if (((RadioGroup) findViewById(R.id.pradioGroup11))
				.getCheckedRadioButtonId() == R.id.pradio111)
			pfiguras = 1;
		else if (((RadioGroup) findViewById(R.id.pradioGroup11))
				.getCheckedRadioButtonId() == R.id.pradio112)
			pfiguras = 2;
		if (((RadioGroup) findViewById(R.id.pradioGroup2))
				.getCheckedRadioButtonId() == R.id.pradio20)
			pbarajas2 = 1;
		else if (((RadioGroup) findViewById(R.id.pradioGroup2))
				.getCheckedRadioButtonId() == R.id.pradio21)
			pbarajas2 = 2;
		if (((RadioGroup) findViewById(R.id.pradioGroup3))
				.getCheckedRadioButtonId() == R.id.pradio30)
			pbarajas3 = 1;
		else if (((RadioGroup) findViewById(R.id.pradioGroup3))
				.getCheckedRadioButtonId() == R.id.pradio31)
			pbarajas3 = 2;
		if (((RadioGroup) findViewById(R.id.pradioGroup4))
				.getCheckedRadioButtonId() == R.id.pradio40)
			pbarajas4 = 1;
		else if (((RadioGroup) findViewById(R.id.pradioGroup4))
				.getCheckedRadioButtonId() == R.id.pradio41)
			pbarajas4 = 2;
		if (((RadioGroup) findViewById(R.id.pradioGroup12))
				.getCheckedRadioButtonId() == R.id.pradio120)
			pcomodines = 0;
		else if (((RadioGroup) findViewById(R.id.pradioGroup12))
				.getCheckedRadioButtonId() == R.id.pradio121)
			pcomodines = 1;
		else if (((RadioGroup) findViewById(R.id.pradioGroup12))
				.getCheckedRadioButtonId() == R.id.pradio122)
			pcomodines = 2;
		else if (((RadioGroup) findViewById(R.id.pradioGroup12))
				.getCheckedRadioButtonId() == R.id.pradio123)
			pcomodines = 3;
		if (((RadioGroup) findViewById(R.id.pradioGroup13))
				.getCheckedRadioButtonId() == R.id.pradio130)
			preenganches = 0;
		else if (((RadioGroup) findViewById(R.id.pradioGroup13))
				.getCheckedRadioButtonId() == R.id.pradio131) {
			// Empty or non-numeric text throws NumberFormatException and leaves preenganches as it
			// was. If the user picked pradio131 but left the field empty, a loaded 0 or -1 is
			// saved, and the next launch shows that option instead.
			try {
				preenganches = Integer
						.parseInt(((EditText) findViewById(R.id.ET_Reenganches))
								.getText().toString());
				// Clamps to 1..99; for example, "0" is saved as 1 and "150" as 99.
				if (preenganches < 1)
					preenganches = 1;
				if (preenganches > 99)
					preenganches = 99;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (((RadioGroup) findViewById(R.id.pradioGroup13))
				.getCheckedRadioButtonId() == R.id.pradio132)
			preenganches = -1;
		if (((RadioGroup) findViewById(R.id.pradioGroup14))
				.getCheckedRadioButtonId() == R.id.pradio140)
			pccierre = 0;
		else if (((RadioGroup) findViewById(R.id.pradioGroup14))
				.getCheckedRadioButtonId() == R.id.pradio141)
			pccierre = 1;
		if (((RadioGroup) findViewById(R.id.pradioGroup15))
				.getCheckedRadioButtonId() == R.id.pradio150)
			ppuntos = 50;
		else if (((RadioGroup) findViewById(R.id.pradioGroup15))
				.getCheckedRadioButtonId() == R.id.pradio151)
			ppuntos = 70;
		else if (((RadioGroup) findViewById(R.id.pradioGroup15))
				.getCheckedRadioButtonId() == R.id.pradio152)
			ppuntos = 100;
		else if (((RadioGroup) findViewById(R.id.pradioGroup15))
				.getCheckedRadioButtonId() == R.id.pradio153)
			ppuntos = 200;
		pdescu = ((CheckBox) findViewById(R.id.cB_pdescu)).isChecked();
		ppcerrar = ((CheckBox) findViewById(R.id.cB_ppcerrar)).isChecked();
		// Parse failure keeps the loaded value; otherwise the number is clamped to 3..5, so "7"
		// becomes 5 and "2" becomes 3.
		try {
			pvcierre = Integer.parseInt(((EditText) findViewById(R.id.ET_TValor))
					.getText().toString());
			if (pvcierre < 3)
				pvcierre = 3;
			if (pvcierre > 5)
				pvcierre = 5;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Salvamos
		editor.putInt("Ppuntos", ppuntos);
		editor.putInt("Pvcierre", pvcierre);
		editor.putInt("Pccierre", pccierre);
		editor.putBoolean("Pdescu", pdescu);
		editor.putBoolean("Ppcerrar", ppcerrar);
		editor.putInt("Preenganches", preenganches);
		editor.putInt("Pcomodines", pcomodines);
		editor.putInt("Pbarajas2", pbarajas2);
		editor.putInt("Pbarajas3", pbarajas3);
		editor.putInt("Pbarajas4", pbarajas4);
		// The key strings must match those read in onCreate exactly.
		editor.putInt("Pbaraja", pbaraja);
		editor.putInt("Pfiguras", pfiguras);
		// commit writes the changes synchronously before onPause returns.
		editor.commit();
	}
}
