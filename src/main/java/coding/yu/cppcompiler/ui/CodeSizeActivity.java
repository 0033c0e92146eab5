/*
 * Lets the user choose the editor text size from four fixed options (10, 12, 14 and 16) and
 * previews the choice on a syntax-coloured C++ sample. Each choice is written to XApp preferences
 * under "KEY_CODE_SIZE", the key that MainActivity's preference listener watches, so an open
 * editor picks up the new size. The sample is tokenized by SyntaxHighlighter, and each token gets
 * a ForegroundColorSpan whose colour is chosen from its TokenType.
 */
package coding.yu.cppcompiler.ui;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import coding.yu.cppcompiler.R;
import coding.yu.cppcompiler.XApp;

import syntax.SyntaxHighlighter;
import syntax.Highlighter;
import syntax.Token;
import syntax.TokenType;

import java.util.ArrayList;
import java.util.List;

public class CodeSizeActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView sizeOption10View, sizeOption12View, sizeOption14View, sizeOption16View, sampleText;
    /**
     * These are filled from resources in onCreate before colorFor is first called, so every span
     * gets a resolved colour.
     */
    private int keywordTwoColor, keywordColor, typeColor, stringColor, commentColor, defaultColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_size);

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sizeOption10View = findViewById(R.id.text_size_small);
        sizeOption10View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCodeSize(10);
            }
        });

        sizeOption12View = findViewById(R.id.text_size_middle);
        sizeOption12View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCodeSize(12);
            }
        });

        sizeOption14View = findViewById(R.id.text_size_regular);
        sizeOption14View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCodeSize(14);
            }
        });

        sizeOption16View = findViewById(R.id.text_size_large);
        sizeOption16View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCodeSize(16);
            }
        });

        // 读原来选择的代码大小
        SharedPreferences prefs = XApp.getPreferences();
        // Uses 14 when no size has been stored yet.
        int codeSize = prefs.getInt("KEY_CODE_SIZE", 14);

        sampleText= findViewById(R.id.code_size_text);
        sampleText.setText("/*\n * This is an example code. \n * The sum of alpha,beta,gamma.\n */\n#include<iostream>\n" +
                "using namespace std;\n" +
                "\n" +
                "//The program runs from here.\n" +
                "int main()\n" +
                "{\n" +
                "    int alpha = 100;\n" +
                "    int beta = 200;\n" +
                "    int gamma = 300;\n" +
                "    int sum = alpha + beta + gamma;\n" +
                "    cout << \"sum =\" << sum;\n" +
                "\n" +
                "    return 0;\n" +
                "}");
        // A stored size other than 10, 12, 14 or 16 takes effect only through this line, because
        // applyCodeSize ignores such values and leaves every option unhighlighted.
        sampleText.setTextSize(codeSize);
        // Marks the stored option and writes the same value back under the same key.
        applyCodeSize(codeSize);

        Resources res = getResources();
        keywordTwoColor = res.getColor(R.color.__keyword2);
        keywordColor = res.getColor(R.color.__keyword);
        typeColor = res.getColor(R.color.__type);
        stringColor = res.getColor(R.color.__string);
        commentColor = res.getColor(R.color.__comment);
        defaultColor = res.getColor(R.color.__default);
        Highlighter highlighter = new SyntaxHighlighter();
        // The spans are built over this exact string, so token offsets from the tokenizer line up
        // with builder positions.
        String code = sampleText.getText().toString();
        // 为SpannableStringBuilder 设置代码高亮
        SpannableStringBuilder builder = new SpannableStringBuilder(code);
        List<Token> tokens = new ArrayList<>();
        // Any Throwable from tokenizing is swallowed. Tokens added before the failure are still
        // coloured, and the rest of the sample stays plain.
        try {
            highlighter.tokenize(sampleText.getText().toString(), tokens);
        } catch (Throwable e) {
        }
        for (int i = 0; i < tokens.size(); i++) {
            Token token = tokens.get(i);
            int color = colorFor(token.type);
            // Covers start to getEnd with an exclusive-exclusive span. For a token of type KEYWORD
            // at offsets 80..83, those three characters get keywordColor.
            builder.setSpan(new ForegroundColorSpan(color), token.start, token.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Replaces the plain sample with the coloured copy. The text size set earlier is kept.
        sampleText.setText(builder);
    }

    /**
     * Compares by reference against five types. Any other type, including null, falls through to
     * defaultColor.
     */
    private int colorFor(TokenType type) {
        if (type == TokenType.KEYWORD2) {
            return keywordTwoColor;
        } else if (type == TokenType.KEYWORD) {
            return keywordColor;
        } else if (type == TokenType.TYPE) {
            return typeColor;
        } else if (type == TokenType.STRING) {
            return stringColor;
        } else if (type == TokenType.COMMENT) {
            return commentColor;
        } else {
            return defaultColor;
        }
    }

    /**
     * All four options are cleared first, so at most one stays highlighted. For example, size 12
     * sets the sample to 12, stores 12, and bolds only sizeOption12View; a size such as 13 clears
     * all four and stores nothing.
     */
    private void applyCodeSize(int size) {
        clearHighlight(sizeOption10View);
        clearHighlight(sizeOption12View);
        clearHighlight(sizeOption14View);
        clearHighlight(sizeOption16View);
        if (size == 10) {
            sampleText.setTextSize(10);
            // apply() writes asynchronously. The change on this preferences object is what
            // MainActivity's CodeSizePrefListener reacts to.
            XApp.getPreferences().edit().putInt("KEY_CODE_SIZE", 10).apply();
            highlight(sizeOption10View);
        } else if (size == 12) {
            sampleText.setTextSize(12);
            XApp.getPreferences().edit().putInt("KEY_CODE_SIZE", 12).apply();
            highlight(sizeOption12View);
        } else if (size == 14) {
            sampleText.setTextSize(14);
            XApp.getPreferences().edit().putInt("KEY_CODE_SIZE", 14).apply();
            highlight(sizeOption14View);
        } else if (size == 16) {
            sampleText.setTextSize(16);
            XApp.getPreferences().edit().putInt("KEY_CODE_SIZE", 16).apply();
            highlight(sizeOption16View);
        }
    }

    /**
     * Resets colour, typeface and fake bold together, undoing everything highlight sets.
     */
    private void clearHighlight(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.text_color_primary));
        textView.setTypeface(null, Typeface.NORMAL);
        textView.getPaint().setFakeBoldText(false);
    }

    /**
     * Sets both a bold typeface and fake bold on the paint.
     */
    private void highlight(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.__highlight));
        textView.setTypeface(null, Typeface.BOLD);
        textView.getPaint().setFakeBoldText(true);
    }

}
