/*
 * Builds a radio list of languages from two parallel arrays indexed by the stored "sLangRdo"
 * number and checks the stored choice. On a new choice it hands the number and its tag to the
 * inherited saveInt and saveLanguage, then leaves for SettingActivity. Each button's view id
 * encodes its array index, so the listener recovers the number from the checked id alone.
 */
package altelix.app.battery.charge.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.battery.support.ThemedVibrateActivity;

/**
 * Lists the languages by the "sLangRdo" numbers SettingActivity names (0 is the system language,
 * 1 is unused). A choice saves the number and its language tag, then returns to the settings.
 */
public class LanguagePinkActivity extends ThemedVibrateActivity {
	/**
	 * Index 0 is null because its label comes from the cont_txt_6 string; entries must stay
	 * aligned with LANG_CODES, since both are read at the same index.
	 */
	public static final String[] LANG_NAMES = {null, null, "English(US)", "한국어", "日本語", "Italiano", "Deutsch",
			"Français", "中文 (简体)", "中文 (繁體)", "Tiếng Việt", "ภาษาไทย", "Bahasa Indonesia", "Español",
			"Português (Brasil)", "Português (Portugal)", "ພາສາລາວ", "ភាសាខ្មែរ", "Af-Soomaali", "Afrikaans",
			"Azərbaycan dili", "Bahasa Melayu", "Basa Jawa", "Bosanski", "Català", "Čeština", "Dansk", "Eesti",
			"Euskara", "Frysk", "Gaeilge", "Galego", "Hausa", "Hrvatski", "Íslenska", "Kiswahili", "Kreyòl Ayisyen",
			"Latviešu", "Lietuvių", "Magyar", "Malagasy", "Malti", "Nederlands", "Norsk (bokmål)", "O'zbek",
			"Polski", "Română", "Shqip", "Slovenčina", "Slovenščina", "Suomi", "Svenska", "Türkçe", "Ελληνικά",
			"Беларуская", "Български", "кыргызча", "Қазақша", "Македонски", "Монгол", "Русский", "Српски",
			"Українська", "ქართული", "Հայերեն", "‏עברית‏", "‏اردو‏", "‏العربية‏", "‏پښتو‏", "‏فارسی‏", "አማርኛ",
			"नेपाली", "मराठी", "हिन्दी", "বাংলা", "ગુજરાતી", "தமிழ்", "తెలుగు", "മലയാളം"};
	/**
	 * Index 0 carries the empty tag and is still listed; only a null entry makes onCreate skip an
	 * index, as happens for index 1.
	 */
	public static final String[] LANG_CODES = {"", null, "en-US", "ko", "ja", "it", "de", "fr", "zh-CN", "zh-TW",
			"vi", "th", "in", "es", "pt-BR", "pt-PT", "lo", "km", "so", "af", "az", "ms", "jv", "bs", "ca", "cs", "da",
			"et", "eu", "fy", "ga", "gl", "ha", "hr", "is", "sw", "ht", "lv", "lt", "hu", "mg", "mt", "nl", "nb", "uz",
			"pl", "ro", "sq", "sk", "sl", "fi", "sv", "tr", "el", "be", "bg", "ky", "kk", "mk", "mn", "ru", "sr", "uk",
			"ka", "hy", "iw", "ur", "ar", "ps", "fa", "am", "ne", "mr", "hi", "bn", "gu", "ta", "te", "ml"};
	public static final int ID_BASE = 1000;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pink_language);

		RadioGroup langGroup = (RadioGroup) findViewById(R.id.langGroup);
		for (int i = 0; i < LANG_CODES.length; i++) {
			if (LANG_CODES[i] == null) continue;
			RadioButton rb = new RadioButton(this);
			// Example: Japanese at index 4 gets id 1004, and the listener subtracts ID_BASE to get
			// 4 back; the stored number is checked the same way below.
			rb.setId(ID_BASE + i);
			rb.setText(i == 0 ? getResources().getString(R.string.cont_txt_6) : LANG_NAMES[i]);
			langGroup.addView(rb);
		}
		// With nothing stored, the default 0 checks the system-language button, id 1000.
		langGroup.check(ID_BASE + getSharedPreferences("PNK_PREF", MODE_PRIVATE).getInt("sLangRdo", 0));

		// Attached after the initial check, so restoring the selection writes nothing back.
		langGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public final void onCheckedChanged(RadioGroup group, int checkedId) {
				int langNo = checkedId - ID_BASE;
				saveInt("sLangRdo", langNo);
				// User choices come only from the buttons made above, so langNo always names a
				// listed entry here.
				saveLanguage(LANG_CODES[langNo]);
				// The group only fills the View parameter, which onBtnBackClicked ignores, so a
				// choice closes the list at once.
				onBtnBackClicked(group);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does not call the superclass, so the system back key also reopens SettingActivity
		// instead of only popping this screen.
		onBtnBackClicked(null);
	}

	public void onBtnBackClicked(View v) {
		// This screen is finished before a new SettingActivity is started with a plain intent,
		// both for back presses and for choices.
		finish();
		Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
		startActivity(intent);
	}
}
