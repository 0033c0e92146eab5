/*
 * Defines a fixed four-row, six-column table of code-helper keys that is filled once when the
 * class loads. Each key is built from a display label, the text to insert and a cursor offset.
 */
package coding.yu.cppcompiler.widget;

import android.widget.FrameLayout;

public class CodeHelperLayout extends FrameLayout {
    /**
     * The static block below fills every cell of the four rows of six, so no slot is left null.
     */
    private static KeyItem[][] keys = new KeyItem[4][6];

    static {
        int rows = keys.length;
        int columns = keys[0].length;
        // Tab inserts four spaces rather than a tab character.
        keys[0][0] = new KeyItem("Tab", "    ", 0);
        // Paired keys pass -1 as the offset, one character back from the end of their
        // two-character insert. Single keys pass 0.
        keys[0][1] = new KeyItem("{}", "{}", -1);
        keys[0][2] = new KeyItem("\u201c\u201d", "\"\"", -1);
        keys[0][3] = new KeyItem(";", ";", 0);
        keys[0][4] = new KeyItem("*", "*", 0);
        // This key has a symbol label but an empty insert string.
        keys[0][5] = new KeyItem("\u2609", "", 0);

        keys[1][0] = new KeyItem("=", "=", 0);
        keys[1][1] = new KeyItem("\\", "\\", 0);
        keys[1][2] = new KeyItem("&", "&", 0);
        keys[1][3] = new KeyItem(",", ",", 0);
        keys[1][4] = new KeyItem("_", "_", 0);
        keys[1][5] = new KeyItem("%", "%", 0);

        keys[2][0] = new KeyItem("+", "+", 0);
        keys[2][1] = new KeyItem("-", "-", 0);
        keys[2][2] = new KeyItem("!", "!", 0);
        keys[2][3] = new KeyItem("[]", "[]", -1);
        keys[2][4] = new KeyItem("\u2018\u2019", "''", -1);
        keys[2][5] = new KeyItem("()", "()", -1);


        keys[3][0] = new KeyItem("|", "|", 0);
        keys[3][1] = new KeyItem("^", "^", 0);
        keys[3][2] = new KeyItem(".", ".", 0);
        keys[3][3] = new KeyItem("#", "#", 0);
        keys[3][4] = new KeyItem("<", "<", 0);
        keys[3][5] = new KeyItem(">", ">", 0);
    }

    protected CodeHelperLayout() {
        super(null);
    }

    public void setOnCodeHelperClickListener(OnCodeHelperClickListener listener) {

    }


    public interface OnCodeHelperClickListener {
    }

    private static class KeyItem {
        public KeyItem(String label, String insertText, int cursorOffset) {

        }
    }
}
