/*
 * Turns typed text into a PNG handed over through the application object. onCreate clears the
 * shared bytes first, then wires both grids to update the typeface and colour fields and to
 * preview them in the input. Done renders with whatever those fields hold at that moment. The
 * defaults are the default typeface and black, so Done renders even when nothing was picked.
 */
package com.gardatix.birthdayphotoframes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

/**
 * The text screen of the editors (started with no extras, not for a result). The user types a text and
 * picks a font (FontAdapter) and a colour (ColorAdapter); Done renders the text in them to PNG bytes in
 * Global's image bytes, which the editor adds as a sticker on its next resume. Opening the screen clears
 * those bytes, so Cancel, Back or an empty text leave nothing to add, and an earlier text is not added again.
 */
public class TextActivity extends AppCompatActivity {
    private EditText textInput;
    /**
     * Stays the default until a font cell is tapped; both the input preview and renderText read
     * this field.
     */
    private Typeface typeface = Typeface.DEFAULT;
    /**
     * ARGB colour, black until a colour cell is tapped.
     */
    private int color = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        ((Global) getApplication()).setImageBytes(null);
        textInput = findViewById(R.id.textInput);
        final FontAdapter fontAdapter = new FontAdapter(this);
        final ColorAdapter colorAdapter = new ColorAdapter(this);
        GridView fontGrid = findViewById(R.id.fontGrid);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes FontAdapter.fontPaths, so the grid and that array must list
                // fonts in the same order; the asset is loaded again on every tap.
                typeface = Typeface.createFromAsset(getAssets(), FontAdapter.fontPaths[position]);
                textInput.setTypeface(typeface);
            }
        });
        GridView colorGrid = findViewById(R.id.colorGrid);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each entry must be a string Color.parseColor accepts, such as "#RRGGBB";
                // anything else throws IllegalArgumentException.
                color = Color.parseColor(colorAdapter.colors[position]);
                textInput.setTextColor(color);
            }
        });
        findViewById(R.id.textCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.textDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textInput.getText().toString();
                // Whitespace-only text counts as empty, so the bytes stay null as cleared in
                // onCreate.
                if (text.trim().length() > 0) {
                    ((Global) getApplication()).setImageBytes(renderText(text));
                }
                finish();
            }
        });
    }

    /** The text, line by line, in the chosen font and colour on a transparent PNG just large enough. */
    private byte[] renderText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(color);
        // 48 sp in pixels, e.g. 96 px at a scaled density of 2.0.
        paint.setTextSize(48 * getResources().getDisplayMetrics().scaledDensity);
        // split drops trailing empty strings, so trailing newlines add no blank lines; blank lines
        // between text keep their full height.
        String[] lines = text.split("\n");
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height, e.g. ascent -89 and
        // descent 23 give 112.
        float lineHeight = metrics.descent - metrics.ascent;
        // A quarter of the text size on every side, e.g. 24 px for 96 px text.
        int pad = (int) (paint.getTextSize() / 4);
        // Starts at 1 so the measured width is never zero.
        int width = 1;
        for (String line : lines) {
            width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
        }
        // Example: a widest line of 300 px, two lines of 112 px and a pad of 24 give a 348 by 272
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width + 2 * pad, (int) Math.ceil(lineHeight * lines.length) + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], pad, pad - metrics.ascent + i * lineHeight, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the transparent background; for PNG the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
