/*
 * Shows the app's language choices as a one-column list and stores the one the user taps. Three
 * parallel arrays feed each row: the English name and the native name are displayed, and the code
 * at the same index is what gets saved. A tap writes that code and a selected flag to the
 * LangPrefs preferences and applies the locale through LocaleHelper. It then replaces the whole
 * task with Home. Splash reads the same flag to decide whether this screen is shown at all.
 */
package com.gardatix.birthdayphotoframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SelectLanguage extends Activity {
    RecyclerView recyclerView;

    /**
     * Row order of the list. names, codes and nativeNames are all read by the same index. An entry
     * added, removed or moved here must change at the same place in the other two arrays.
     */
    String[] names = {"English", "Afrikaans", "Arabic", "Bengali", "Bulgarian", "Catalan", "Chinese", "Croatian", "Czech", "Danish", "Dutch", "Filipino", "Finnish", "French", "German", "Greek", "Gujarati", "Hindi", "Hungarian", "Indonesian", "Italian", "Japanese", "Javanese", "Kannada", "Korean", "Latin", "Malayalam", "Marathi", "Nepali", "Norwegian", "Persian", "Polish", "Portuguese", "Punjabi", "Romanian", "Russian", "Serbian", "Spanish", "Swedish", "Tamil", "Telugu", "Thai", "Ukrainian", "Urdu", "Vietnamese"};
    /**
     * Codes that are saved to preferences and passed to LocaleHelper.setLocale. Index 0 pairs
     * "English" with "en", and index 2 pairs "Arabic" with "ar".
     */
    String[] codes = {"en", "af", "ar", "bn", "bg", "ca", "zh", "hr", "cs", "da", "nl", "fil", "fi", "fr", "de", "el", "gu", "hi", "hu", "id", "it", "ja", "jv", "kn", "ko", "la", "ml", "mr", "ne", "no", "fa", "pl", "pt", "pa", "ro", "ru", "sr", "es", "sv", "ta", "te", "th", "uk", "ur", "vi"};
    /**
     * Second line of each row, in the language's own script. It is read by the same index as
     * names.
     */
    String[] nativeNames = {"English", "Afrikaans", "عربي", "বাংলা", "български", "català", "中文", "Hrvatski", "čeština", "dansk", "Nederlands", "Filipino", "Suomalainen", "français", "Deutsch", "Ελληνικά", "ગુજરાતી", "हिंदी", "Magyar", "Bahasa Indonesia", "Italiana", "日本語", "basa jawa", "ಕನ್ನಡ", "한국어", "Latina", "മലയാളം", "मराठी", "नेपाली", "norsk", "فارسی", "Polskie", "português", "ਪੰਜਾਬੀ", "Română", "русский", "Српски", "Español", "svenska", "தமிழ்", "తెలుగు", "ไทย", "український", "اردو", "Tiếng Việt"};

    /**
     * Pads the root view by the system bar insets so the list is not drawn under the status or
     * navigation bar. It returns the insets unchanged so child views still receive them.
     */
    private static androidx.core.view.WindowInsetsCompat applyPadding(View v, androidx.core.view.WindowInsetsCompat insets) {
        androidx.core.graphics.Insets systemBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Installs the context returned by LocaleHelper.wrap before onCreate runs. Every resource this
     * activity loads is then resolved through that context.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_container), SelectLanguage::applyPadding);

        recyclerView = (RecyclerView) findViewById(R.id.languageListId);
        // A grid with one span lays items out as a plain vertical list, and the vertical
        // orientation set next matches that.
        LinearLayoutManager linearManager = new GridLayoutManager(getApplicationContext(), 1);
        linearManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearManager);
        LanguageAdapter adapter = new LanguageAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        public void onBindViewHolder(LanguageViewHolder viewHolder, int i) {
            viewHolder.nameText.setText(SelectLanguage.this.names[i]);
            viewHolder.nativeNameText.setText(SelectLanguage.this.nativeNames[i]);
        }

        public int getItemCount() {
            // The row count follows names alone. codes and nativeNames must therefore be at least
            // as long, or binding or tapping the last rows fails on a missing index.
            return names.length;
        }

        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with the parent so its layout parameters apply, but not attached, because
            // RecyclerView adds the view itself.
            View itemView = inflater.inflate(R.layout.language_list_item, parent, false);
            return new LanguageViewHolder(itemView);
        }


        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            TextView nameText, nativeNameText;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.nameTextId);
                nativeNameText = (TextView) itemView.findViewById(R.id.nativeNameTextId);

                card = (CardView) itemView.findViewById(R.id.cardId);
                // The listener is set once per holder. It reads getAdapterPosition at tap time, so
                // a recycled holder acts on the row it currently shows.
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences pref = getSharedPreferences("LangPrefs", MODE_PRIVATE);
                        // commit writes synchronously. The code and the isSelected flag are stored
                        // before the task is cleared and Home starts.
                        pref.edit()
                                .putString("code", SelectLanguage.this.codes[getAdapterPosition()])
                                .putBoolean("isSelected", true)
                                .commit();

                        SelectLanguage app = SelectLanguage.this;
                        // Applies the same code that was just saved, taken again from the tapped
                        // position.
                        LocaleHelper.setLocale(app, app.codes[getAdapterPosition()]);

                        Intent intent = new Intent(SelectLanguage.this, Home.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity already in the
                        // task, so Home starts as the only one. finish then ends this activity
                        // explicitly.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

            }
        }
    }

}
